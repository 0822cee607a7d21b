/*
 * Shows a list of Record objects as history rows that alternate between an even and an odd layout.
 * getItemViewType picks the layout by position parity, and getViewTypeCount reports the two types,
 * so the list only recycles a row into a position of the same type. getView inflates a row once
 * and keeps its child views in a RowViewHolder tag. It then fills the row with the record's date
 * and time, download and upload speeds split into number and unit text by RecordFormatter, a
 * network icon and the latency.
 */
package com.bravidor.speedtest.gui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravidor.speedtest.R;
import com.bravidor.speedtest.bean.Record;
import com.bravidor.speedtest.gui.activity.setting.AccountManager;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.util.ConverterProvider;
import com.bravidor.util.RecordFormatter;
import com.bravidor.util.TimeFormatter;

import java.util.List;
import java.util.Map;

public class HistoryAdapter extends BaseAdapter {

	/**
	 * Raw list whose elements are cast to Record in getItemId and getView; a null list is treated
	 * as empty.
	 */
	private List mList = null;

	private Context mContext = null;

	/**
	 * View type ids must run from 0 to getViewTypeCount() - 1, which these two values and
	 * TypeCount keep.
	 */
	private final int rowEven = 0;
	private final int rowOdd = 1;
	private final int TypeCount = 2;

	public HistoryAdapter(Context context, List list) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (mList != null) {
			return mList.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		// Unboxes the record's id, so a null element or a null id throws instead of yielding 0.
		return mList != null ? ((Record) mList.get(position)).getId().longValue() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 gives rowEven and position 3 gives rowOdd.
		return position % 2 == 0 ? rowEven : rowOdd;
	}

	@Override
	public int getViewTypeCount() {
		return TypeCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowViewHolder rowViewHolder = null;
		// A non-null convertView already carries a RowViewHolder tag and the right layout, because
		// recycling follows getItemViewType.
		if (convertView == null) {
			rowViewHolder = new RowViewHolder();
			View contentView = null;

			if (getItemViewType(position) == rowEven) {
				contentView = LayoutInflater.from(mContext).inflate(R.layout.history_even_item, null);
			} else {
				contentView = LayoutInflater.from(mContext).inflate(R.layout.history_odd_item, null);
			}
			rowViewHolder.netImage = contentView.findViewById(R.id.activity_history_net);
			rowViewHolder.timeText = contentView.findViewById(R.id.activity_history_time);
			rowViewHolder.dateText = contentView.findViewById(R.id.activity_history_date);
			rowViewHolder.downDataText = contentView.findViewById(R.id.activity_history_downData);
			rowViewHolder.downUnitText = contentView.findViewById(R.id.activity_history_downUnit);
			rowViewHolder.upDataText = contentView.findViewById(R.id.activity_history_upData);
			rowViewHolder.upUnitText = contentView.findViewById(R.id.activity_history_upUnit);
			rowViewHolder.pingText = contentView.findViewById(R.id.activity_history_pingData);
			rowViewHolder.bgLayout = contentView.findViewById(R.id.bg_layout);

			// Storing the holder lets recycled rows skip the findViewById lookups.
			contentView.setTag(rowViewHolder);

			convertView = contentView;
		} else {
			rowViewHolder = (RowViewHolder) convertView.getTag();
		}

		if (mList != null) {
			Record record = (Record) mList.get(position);

			// A null record leaves a recycled row showing the previous record's values.
			if (record != null) {
				TimeFormatter timeFormatter = AccountManager.getInstance(mContext).getTimeFormatter();
				RecordFormatter recordFormatter = ConverterProvider.getInstance().getRecordFormatter(mContext);

				Float downSpeed = record.getDownloadSpeed();
				Float upSpeed = record.getUploadSpeed();

				Map<String, String> downSpeedMap = null;
				Map<String, String> upSpeedMap = null;
				// A missing speed or the -1 value is shown as speed 0; other speeds are truncated,
				// so 12345.7 becomes 12345.
				if (downSpeed == null || downSpeed == -1) {
					downSpeedMap = recordFormatter.getSpeedMap(0);
				} else {
					downSpeedMap = recordFormatter.getSpeedMap(downSpeed.intValue());
				}

				if (upSpeed == null || upSpeed == -1) {
					upSpeedMap = recordFormatter.getSpeedMap(0);
				} else {
					upSpeedMap = recordFormatter.getSpeedMap(upSpeed.intValue());
				}

				// getTime2() must be non-null, since both date and time are formatted from its
				// millisecond value.
				rowViewHolder.dateText.setText(timeFormatter.formatDate(record.getTime2().getTime()));
				rowViewHolder.timeText.setText(timeFormatter.formatTime(record.getTime2().getTime()));
				rowViewHolder.downDataText.setText(downSpeedMap.get("data"));
				rowViewHolder.downUnitText.setText(downSpeedMap.get("unit"));
				rowViewHolder.upDataText.setText(upSpeedMap.get("data"));
				rowViewHolder.upUnitText.setText(upSpeedMap.get("unit"));
				// net type 2 (Wi-Fi, as NetworkOperate reports it) shows the Wi-Fi icon
				rowViewHolder.netImage
						.setImageResource(record.getNetType().shortValue() == Constant.NET_WIFI ? R.drawable.rect_item_wifi
								: R.drawable.rect_item_2g_or3g);
				// Latency is shown through string concatenation, so a null value appears as the
				// text "null".
				rowViewHolder.pingText.setText(record.getLatency() + "");
			}
		}
		return convertView;
	}

	class RowViewHolder {
		LinearLayout bgLayout;

		ImageView netImage;
		TextView timeText;
		TextView dateText;
		TextView downDataText;
		TextView downUnitText;
		TextView upDataText;
		TextView upUnitText;
		TextView pingText;
	}
}
