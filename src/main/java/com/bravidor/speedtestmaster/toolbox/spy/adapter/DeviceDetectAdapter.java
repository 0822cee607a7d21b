/*
 * Binds scanned DeviceInfo entries into list rows showing an icon, a name and an IP, with a
 * favorite checkbox per row. The phone's own IP is read once when the adapter is built and is used
 * to label the local device. Favorites are a list of IP strings loaded from and written back to
 * shared preferences under one key, so a mark survives new scans and restarts.
 */
package com.bravidor.speedtestmaster.toolbox.spy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.toolbox.spy.base.NetworkUtil;
import com.bravidor.speedtestmaster.toolbox.spy.bean.DeviceInfo;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceDetectAdapter extends RecyclerView.Adapter<DeviceDetectAdapter.DeviceHolder> {
    private Context context;
    private List<DeviceInfo> deviceInfos;
    private String localIp;
    private List<String> favoriteMacList;


    public DeviceDetectAdapter(Context context) {
        this.context = context;
        this.deviceInfos = new ArrayList<>();
        this.localIp = NetworkUtil.getLocalIp();
        favoriteMacList = BaseSharedPreferencesUtil.getList("favorite_mac_list");
    }

    /**
     * Keeps the caller's list itself rather than a copy, so a later clear() empties that same
     * list.
     */
    public void setDeviceInfos(List<DeviceInfo> deviceInfos) {
        this.deviceInfos = deviceInfos;
        this.notifyDataSetChanged();
    }

    public void clear() {
        deviceInfos.clear();
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_deivce_detect_item, parent, false);
        return new DeviceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceHolder holder, int position) {
        DeviceInfo deviceInfo = deviceInfos.get(position);
        // Rows with no entry or no IP are cleared and return early, so a recycled holder does
        // not keep its previous contents.
        if (deviceInfo == null || deviceInfo.getIp() == null) {
            holder.deviceName.setText(R.string.unknown_device);
            holder.deviceIp.setText("");
            holder.icon.setImageDrawable(null);
            holder.favorite.setChecked(false);
            holder.favorite.setOnClickListener(null);
            return;
        }

        if (deviceInfo.getIp().equals(localIp)) {
            String format = String.format(Locale.US, context.getString(R.string.my_device), deviceInfo.getDeviceName());
            holder.deviceName.setText(format);
        } else {
            if (TextUtils.isEmpty(deviceInfo.getDeviceName())) {
                holder.deviceName.setText(R.string.unknown_device);
            } else {
                holder.deviceName.setText(deviceInfo.getDeviceName());
            }
        }
        holder.deviceIp.setText(deviceInfo.getIp());
        holder.icon.setImageResource(AppUtil.getDeviceResId(deviceInfo));

        // Favorites are matched by IP; a null or empty stored list leaves every box unchecked.
        if (!CollectionUtils.isEmpty(favoriteMacList) && favoriteMacList.contains(deviceInfo.getIp())) {
            holder.favorite.setChecked(true);
        } else {
            holder.favorite.setChecked(false);
        }

        // A new listener is set on each bind, so a recycled holder toggles the device it now
        // shows, not the one it held before.
        holder.favorite.setOnClickListener(v -> {
            AppUtil.logEvent("Page_WifiSquat_Click_Mark");
            String ip = deviceInfo.getIp();
            if (TextUtils.isEmpty(ip)) {
                return;
            }

            // CheckBox flips its checked state before the click listener runs, so isChecked here
            // is the new state: checked adds the IP, unchecked removes it, and the whole list is
            // then saved.
            if (holder.favorite.isChecked()) {
                favoriteMacList.add(deviceInfo.getIp());
            } else {
                favoriteMacList.remove(deviceInfo.getIp());
            }
            BaseSharedPreferencesUtil.setList("favorite_mac_list", favoriteMacList);
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null or empty.
        if (!CollectionUtils.isEmpty(deviceInfos)) {
            return deviceInfos.size();
        }

        return 0;
    }

    /**
     * Looks up the row's views once so binding does not search the layout each time.
     */
    public class DeviceHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView deviceName;
        private TextView deviceIp;
        private CheckBox favorite;

        public DeviceHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            deviceName = itemView.findViewById(R.id.device_name);
            deviceIp = itemView.findViewById(R.id.device_ip);
            favorite = itemView.findViewById(R.id.favorite);
        }
    }
}
