/*
 * Binds scanned devices to rows that show an IP, a name, an icon and a favorite checkbox. The
 * local IP and the saved favorite list are read once, when the adapter is created. Ticking or
 * unticking a row edits that in-memory list and writes it back under the "favorite_mac_list" key,
 * which holds IP strings. setDevices keeps the caller's list itself rather than a copy, so
 * clearDevices empties that same list object.
 */
package com.bravidor.speedtestmaster.wifidetect.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.NetworkUtil;
import com.bravidor.speedtestmaster.toolbox.spy.bean.DeviceInfo;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.wifidetect.detect.DeviceClassifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
    private List<DeviceInfo> devices = new ArrayList<>();
    private String localIp = NetworkUtil.getLocalIp();
    /**
     * Holds device IPs despite the key name, and is shared by every row's checkbox listener.
     */
    private List<String> favoriteIps = BaseSharedPreferencesUtil.getList("favorite_mac_list");

    public void clearDevices() {
        devices.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        DeviceInfo device = devices.get(position);
        // Rows with a null device or an empty IP are cleared, so a recycled row keeps nothing of
        // its previous device.
        if (device != null && !TextUtils.isEmpty(device.getIp())) {
            holder.ipView.setText(device.getIp());

            // The row matching this phone's IP is labelled through the my_device_format string;
            // Locale.US keeps the formatting independent of the user's locale.
            if (device.getIp().equals(localIp)) {
                String name = String.format(Locale.US, holder.itemView.getContext().getString(R.string.my_device_format), device.getDeviceName());
                holder.nameView.setText(name);
            } else if (TextUtils.isEmpty(device.getDeviceName())) {
                // An empty name falls back to the value from
                // DeviceClassifier.getManufactureIconRes.
                holder.nameView.setText(DeviceClassifier.getManufactureIconRes(device));
            } else {
                holder.nameView.setText(device.getDeviceName());
            }

            holder.iconView.setImageResource(DeviceClassifier.getDeviceIconRes(device));

            // A null or empty saved list counts as no favorites.
            if (!CollectionUtils.isEmpty(favoriteIps) && favoriteIps.contains(device.getIp())) {
                holder.favoriteCheck.setChecked(true);
            } else {
                holder.favoriteCheck.setChecked(false);
            }

            // The listener is set on every bind so a recycled row acts on its current device; by
            // the time it runs the CheckBox has already toggled, so isChecked gives the new state.
            holder.favoriteCheck.setOnClickListener((v) -> {
                AppUtil.logEvent("Page_WifiSquat_Click_Mark");
                if (TextUtils.isEmpty(device.getIp())) return;
                if (holder.favoriteCheck.isChecked()) {
                    // Checked adds the IP, unchecked removes one occurrence of it, and the whole
                    // list is saved after each tap.
                    favoriteIps.add(device.getIp());
                } else {
                    favoriteIps.remove(device.getIp());
                }
                BaseSharedPreferencesUtil.setList("favorite_mac_list", favoriteIps);
            });
        } else {
            // Also removes the click listener, so a blank row cannot change favorites.
            holder.ipView.setText("");
            holder.nameView.setText("");
            holder.iconView.setImageResource(DeviceClassifier.getDeviceIconRes(device));
            holder.favoriteCheck.setChecked(false);
            holder.favoriteCheck.setOnClickListener(null);
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_device_detect_item, parent, false);
        return new DeviceViewHolder(itemView);
    }

    public void setDevices(List<DeviceInfo> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView ipView;
        private CheckBox favoriteCheck;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.device_name);
            ipView = itemView.findViewById(R.id.device_ip);
            favoriteCheck = itemView.findViewById(R.id.favorite_check);
        }
    }

}
