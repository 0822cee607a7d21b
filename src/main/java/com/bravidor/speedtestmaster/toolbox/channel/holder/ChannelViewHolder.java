/*
 * Binds one scanned access point to a row: SSID or a hidden label, BSSID, channel number on a
 * colored badge, security type, signal icon and level in dBm. It also decides whether to show a
 * tips marker for other networks on a channel near the one the device is connected to. Tapping
 * that marker opens a popup beside the arrow, and the popup closes itself after three seconds.
 * Subclasses reuse bindResult and add their own background and click handling.
 */
package com.bravidor.speedtestmaster.toolbox.channel.holder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.NetworkUtil;
import com.bravidor.speedtestmaster.toolbox.base.SignalLevel;
import com.bravidor.speedtestmaster.toolbox.wifichannel.type.listener.ChannelResultListener;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.vo.ChannelResult;

public class ChannelViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "ChannelViewHolder";
    protected Context context;
    protected ImageView signalIcon;
    protected TextView channelText;
    protected TextView securityText;
    protected TextView ssidText;
    protected TextView bssidText;
    protected TextView levelText;
    protected LinearLayout tipsLayout;
    private ImageView anchorIcon;
    private Handler handler;
    private Runnable dismissTask;

    public ChannelViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        signalIcon = itemView.findViewById(R.id.ch01_item_signal_icon);
        channelText = itemView.findViewById(R.id.ch01_item_channel);
        securityText = itemView.findViewById(R.id.ch01_item_security);
        ssidText = itemView.findViewById(R.id.ch01_item_ssid);
        bssidText = itemView.findViewById(R.id.ch01_item_bssid);
        levelText = itemView.findViewById(R.id.ch01_item_level);
        tipsLayout = itemView.findViewById(R.id.ch01_item_tips);
        anchorIcon = itemView.findViewById(R.id.ch01_tips_arrow);

        // Handler() binds to the Looper of the thread that builds the holder, so dismissTask runs
        // on that thread.
        handler = new Handler();
        dismissTask = () -> dismissPopup();

        tipsLayout.setOnClickListener(view -> {
            AppUtil.logEvent("Page_WifiChannel_Tips_Click");
            if (handler != null) {
                // Clearing the pending task first restarts the three-second timer on each tap, so
                // an earlier tap cannot close a newer popup early.
                handler.removeCallbacks(dismissTask);
                handler.postDelayed(dismissTask, 3000);
            }
            showTips();
        });
    }

    /**
     * The field is cleared only when the popup was showing, so showTips can call this every time
     * before building a new one.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private PopupWindow popupWindow;

    private void showTips() {
        dismissPopup();
        View view = LayoutInflater.from(context).inflate(R.layout.quic_item_spot_tips, null);
        TextView textView = view.findViewById(R.id.ch01_tips_text);
        textView.setText(R.string.wifi_channel_optimize_tips);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural width before
        // it is shown, and the offset below needs that width.
        view.measure(0, 0);

        // Shifts the popup left by its own width plus 8 dp and up by the arrow's height, so it
        // sits to the left of the arrow, level with its top, instead of dropping below it.
        int offsetX = -(view.getMeasuredWidth() + DensityUtil.dip2px(context, 8));
        int offsetY = -anchorIcon.getMeasuredHeight();
        popupWindow.showAsDropDown(anchorIcon, offsetX, offsetY);
    }

    /**
     * Returns early without touching the views when the context, result or scan result is null.
     */
    protected void bindResult(ChannelResult result) {
        if (context == null || result == null) {
            return;
        }
        ScanResult scanResult = result.getScanResult();
        if (scanResult == null) {
            return;
        }
        if (!TextUtils.isEmpty(scanResult.SSID)) {
            ssidText.setText(scanResult.SSID);
        } else {
            ssidText.setText(R.string.ssid_hidden);
        }
        bssidText.setText(scanResult.BSSID);
        int channel = SpeedTestUtils.getChannel(scanResult.frequency);
        channelText.setText(String.valueOf(channel));
        ((GradientDrawable) channelText.getBackground()).setColor(result.getPaintColor());

        // Nonzero when the network is secured; it chooses the icon set further down.
        int flag = 0;

        if (!TextUtils.isEmpty(scanResult.capabilities)) {
            // WPA is tested before WEP, so capabilities that name both show WPA2, and any WPA
            // variant is labeled WPA2.
            if (scanResult.capabilities.contains("WPA") || scanResult.capabilities.contains("wpa")) {
                flag = 1;
                securityText.setText("WPA2");
            } else if (scanResult.capabilities.contains("WEP") || scanResult.capabilities.contains("wep")) {
                flag = 1;
                securityText.setText("WEP");
            } else {
                securityText.setText("");
            }
        } else {
            securityText.setText("");
        }

        // Stays 0 when there is no Wi-Fi info or the SDK is below Lollipop, and a 0 here keeps the
        // tips marker hidden.
        int connectedChannel = 0;

        WifiInfo wifiInfo = NetworkUtil.getWifiInfo();
        if (wifiInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectedChannel = SpeedTestUtils.getChannel(wifiInfo.getFrequency());
        }

        // The marker shows only for other networks whose channel is within 3 of the connected one:
        // when connected on 6, channels 3 to 9 qualify, since 6 - 4 < channel < 6 + 4.
        if (!TextUtils.equals(result.getSsid(), SpeedTestUtils.getSSID())) {
            if (connectedChannel > 0 && channel < connectedChannel + 4) {
                if (channel > connectedChannel - 4) {
                    tipsLayout.setVisibility(View.VISIBLE);
                } else {
                    tipsLayout.setVisibility(View.GONE);
                }
            } else {
                tipsLayout.setVisibility(View.GONE);
            }
        } else {
            tipsLayout.setVisibility(View.GONE);
        }

        SignalLevel signalLevel = AppUtil.getWifiLevelTypeByRssi(scanResult.level);
        if (signalLevel != null) {
            // Secured networks use the regular icon and open ones use the large icon of the same
            // signal level.
            if (flag != 0) {
                signalIcon.setImageResource(signalLevel.getIconRes());
            } else {
                signalIcon.setImageResource(signalLevel.getLargeIconRes());
            }
        }
        int level = (int) result.getEndLevel();
        // -100 means no level and is shown as dashes; the end level is cast to int, so any
        // fraction is dropped.
        if (level == -100) {
            levelText.setText("--- " + context.getResources().getString(R.string.dbm));
        } else {
            levelText.setText(level + context.getResources().getString(R.string.dbm));
        }
    }

    /**
     * Fills the row, then gives checked results a highlight background and others white, and sends
     * clicks on the whole row to the listener with this result. result must be non-null here,
     * because isChecked is called on it.
     */
    public void bind(ChannelResult result, ChannelResultListener listener) {
        bindResult(result);
        if (result.isChecked()) {
            LogUtil.d(TAG, result.getSsid() + " $checked");
            itemView.setBackgroundResource(R.drawable.check_item_bg);
        } else {
            LogUtil.d(TAG, result.getSsid() + " $unChecked");
            itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onResult(result);
            }
        });
    }
}
