/*
 * Backs the speed-test history list: it holds a copy of the records, and each row shows a network
 * icon, the network name, the time, the latency, and the download and upload speeds. Callers push
 * data in with updateRecords. After a unit change they call refreshFormatter so rows are formatted
 * again. Rows are recycled through a ViewHolder kept in each row view's tag.
 */
package com.bravidor.speedtestmaster.history;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.testmode.TestModeRouter;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.utils.FormatterUtils;
import com.bravidor.speedtestmaster.utils.SignalIconRepository;
import com.bravidor.speedtestmaster.base.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.utils.speedformatter.SpeedFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistoryAdapter extends BaseAdapter {

    private List<Record> records = new ArrayList<>();
    private Context context;
    /**
     * Captured once from the current unit state, so a unit change only shows after
     * refreshFormatter replaces it.
     */
    private SpeedFormatter speedFormatter;
    private SimpleDateFormat timeFormat;

    public HistoryAdapter(Context context) {
        this.context = context;
        this.speedFormatter = UnitStateFactory.getUnitState().getSpeedFormatter();
        // The single space in this pattern is what getView swaps for a line break, so the row
        // shows "MM-dd" above "HH:mm".
        timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    }

    /**
     * setCompoundDrawables draws a drawable only within bounds that are already set, so the bounds
     * are first sized to the drawable's minimum size.
     */
    private void setTopIcon(@NonNull TextView textView, @DrawableRes int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    public Record getItem(int position) {
        return this.records.get(position);
    }

    /**
     * Returns the live internal list, so changing it directly bypasses notifyDataSetChanged.
     */
    public List<Record> getRecords() {
        return this.records;
    }

    /**
     * Returns the numeric value of the last record's time as a string, or null when there are no
     * records or the last entry is null.
     */
    public String getLastRecordTime() {
        if (CollectionUtils.isEmpty(records)) {
            return null;
        }
        Record lastRecord = records.get(records.size() - 1);
        if (lastRecord != null) {
            return String.valueOf(lastRecord.getTime().getTime());
        }
        return null;
    }

    /**
     * Copies the given records into the adapter's own list, so later changes to the caller's list
     * are not seen.
     */
    public void updateRecords(List<Record> records) {
        this.records.clear();
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    public void refreshFormatter() {
        speedFormatter = UnitStateFactory.getUnitState().getSpeedFormatter();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    /**
     * The id is just the position, so ids do not stay stable when the list is replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only newly inflated rows look up their views; recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_history_item, null);
            viewHolder = new ViewHolder();
            viewHolder.netTypeView = convertView.findViewById(R.id.net_type_view);
            viewHolder.timeView = convertView.findViewById(R.id.time_view);
            viewHolder.latencyView = convertView.findViewById(R.id.latency_view);
            viewHolder.downloadView = convertView.findViewById(R.id.download_view);
            viewHolder.uploadView = convertView.findViewById(R.id.upload_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Record record = records.get(position);
        if (record == null) {
            return null;
        }
        Long downloadSpeed = record.getDownloadSpeed();
        Long uploadSpeed = record.getUploadSpeed();
        Map<String, String> download = null;
        // A null download speed or -1 is shown as a formatted zero, not as a placeholder.
        if (downloadSpeed != null && downloadSpeed != -1) {
            download = speedFormatter.formatTrafficForMap(downloadSpeed);
        } else {
            download = speedFormatter.formatTrafficForMap(0L);
        }
        Map<String, String> upload = null;

        boolean isUpSuccess = false;
        if (uploadSpeed != null && uploadSpeed != -1) {
            upload = speedFormatter.formatTrafficForMap(uploadSpeed);
            // Upload counts as successful only when it is positive; for example, 0 or -1 both end
            // up showing "— —" below.
            isUpSuccess = uploadSpeed.intValue() > 0;
        } else {
            upload = speedFormatter.formatTrafficForMap(0L);
        }

        // Netflix-scene records always use the Netflix icon. Other records pick an icon by signal
        // strength, and net type 1 is mobile.
        int iconID = R.mipmap.ic_netflix;
        if (record.getTestScene() != TestModeRouter.NETFLIX.ordinal()) {
            boolean isMobile = record.getNetType() == Constant.NET_MOBILE;
            // The second argument is true for every net type except mobile.
            iconID = SignalIconRepository.INSTANCE.getIconByStrengthLevel(record.getSignalStrength(), !isMobile);
        }
        setTopIcon(viewHolder.netTypeView, iconID);
        viewHolder.netTypeView.setText(record.getNetTypeName());
        final String time = timeFormat.format(record.getTime().getTime());
        if (!TextUtils.isEmpty(time)) {
            // Show date and time on separate lines
            viewHolder.timeView.setText(time.replace(" ", "\n"));
        }
        // A latency of zero or less shows the "— —" placeholder.
        viewHolder.latencyView.setText(record.getLatency() > 0 ? FormatterUtils.formatInt(record.getLatency()) : "— —");
        // Only the "data" entry of the formatter's map is shown.
        viewHolder.downloadView.setText(FormatterUtils.formatFloat(download.get("data")));
        if (isUpSuccess) {
            viewHolder.uploadView.setText(FormatterUtils.formatFloat(upload.get("data")));
        } else {
            viewHolder.uploadView.setText("— —");
        }
        return convertView;
    }

    /**
     * Caches the five row TextViews so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView netTypeView;
        public TextView timeView;
        public TextView latencyView;
        public TextView downloadView;
        public TextView uploadView;
    }
}
