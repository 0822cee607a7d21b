/*
 * Fills one list row from a ChannelResult wrapping a Wi-Fi ScanResult: name, BSSID, channel badge,
 * encryption label, lock or open signal icon and signal value. bind(ChannelResult) does the shared
 * filling that the DINK and group holders reuse, and bind with a listener adds the checked
 * background and the row click. A tips area appears for networks on a channel close to the
 * connected Wi-Fi. Tapping it shows a popup that a Handler dismisses three seconds after the
 * latest tap.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis.expand.holder;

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
import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.toolbox.base.WifiLevelType;
import com.bravidor.speedtestmaster.toolbox.spy.base.NetworkUtil;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.expand.listener.OnChildItemClickListener;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.vo.ChannelResult;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

public class ChildViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "ChildViewHolder";
    protected Context context;
    protected ImageView signalLevel;
    protected TextView channelValue;
    protected TextView encryptionMode;
    protected TextView ssid;
    protected TextView bssid;
    protected TextView signalValue;
    protected LinearLayout tipsLinearLayout;
    private ImageView tipsImageView;
    private PopupWindow tipsPopupWindow;

    /**
     * Created with the constructing thread's looper, so the delayed dismiss runs on that thread.
     */
    private Handler popupHandler;
    private Runnable popupRunnable = () -> dismissTipsPopupWindow();

    public ChildViewHolder(View itemView) {
        super(itemView);

        this.context = itemView.getContext();
        this.signalLevel = itemView.findViewById(R.id.iv_signal_level);
        this.channelValue = itemView.findViewById(R.id.tv_channel_value);
        this.encryptionMode = itemView.findViewById(R.id.tv_encryption_mode);
        this.ssid = itemView.findViewById(R.id.tv_ssid);
        this.bssid = itemView.findViewById(R.id.tv_bssid);
        this.signalValue = itemView.findViewById(R.id.tv_signal_value);
        this.tipsLinearLayout = itemView.findViewById(R.id.ll_tips);
        this.tipsImageView = itemView.findViewById(R.id.iv_tips);
        this.popupHandler = new Handler();

        tipsLinearLayout.setOnClickListener(view -> {
            AppUtil.logEvent("Page_WifiChannel_Tips_Click");

            if(popupHandler != null){
                // Cancelling before reposting makes repeated taps restart the 3 second timer
                // instead of stacking dismissals.
                popupHandler.removeCallbacks(popupRunnable);
                popupHandler.postDelayed(popupRunnable, 3000L);
            }

            showTipsPopupWindow();
        });
    }

    public void bind(final ChannelResult channelResult, final OnChildItemClickListener listener) {
        bind(channelResult);

        // This runs even if the fill above returned early, so the background and click handler are
        // always set.
        if (channelResult.isChecked()) {
            LogUtil.d(TAG, channelResult.getSsid() + " $checked");
            this.itemView.setBackgroundResource(R.drawable.bg_channel_item_checked);
        } else {
            LogUtil.d(TAG, channelResult.getSsid() + " $unChecked");
            this.itemView.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        }

        this.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(channelResult);
            }
        });
    }

    protected void bind(ChannelResult channelResult) {
        // Returning early leaves the recycled views showing the previous row's values.
        if (context == null || channelResult == null
                || channelResult.getScanResult() == null) {
            return;
        }
        ScanResult scanResult = channelResult.getScanResult();
        if (!TextUtils.isEmpty(scanResult.SSID)) {
            ssid.setText(scanResult.SSID);
        } else {
            ssid.setText(R.string.unknown);
        }
        bssid.setText(scanResult.BSSID);
        int channel = NetworkOperate.getChannel(scanResult.frequency);
        channelValue.setText(String.valueOf(channel));

        // The badge background must be a GradientDrawable or this cast throws; its color comes
        // from the result's paint color.
        GradientDrawable gradientDrawable = (GradientDrawable) channelValue.getBackground();
        gradientDrawable.setColor(channelResult.getPaintColor());
        boolean isLocked = false;

        if (!TextUtils.isEmpty(scanResult.capabilities)) {
            // WPA is tested before WEP, so capabilities containing both show the WPA2 label.
            // Either match selects the locked icon below.
            if (scanResult.capabilities.contains("WPA") || scanResult.capabilities.contains("wpa")) {
                encryptionMode.setText("WPA2");
                isLocked = true;
            } else if (scanResult.capabilities.contains("WEP") || scanResult.capabilities.contains("wep")) {
                encryptionMode.setText("WEP");
                isLocked = true;
            } else {
                encryptionMode.setText("");
                isLocked = false;
            }
        } else {
            encryptionMode.setText("");
            isLocked = false;
        }

        WifiInfo wifiInfo = NetworkUtil.getWifiInfo(App.getApp());
        // Stays 0 without Wi-Fi info or below Lollipop, where WifiInfo.getFrequency is
        // unavailable, and 0 turns the tip off.
        int currentWifiChannel = 0;
        if (wifiInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int frequency = wifiInfo.getFrequency();
            currentWifiChannel = NetworkOperate.getChannel(frequency);
        }

        // Show the interference tip when another network sits within 4 channels of the current one
        if (!TextUtils.equals(channelResult.getSsid(), SpeedTestUtils.getSSID())
        && currentWifiChannel > 0 && channel < currentWifiChannel + 4){
            // Together with the test above, this keeps only channels strictly within 4 of the
            // current one. With current channel 6, channels 3 through 9 show the tip, while 2 and
            // 10 do not. The connected SSID itself never shows it.
            currentWifiChannel -= 4;
            if (channel > currentWifiChannel) {
                tipsLinearLayout.setVisibility(View.VISIBLE);
            } else {
                tipsLinearLayout.setVisibility(View.GONE);
            }
        } else {
            tipsLinearLayout.setVisibility(View.GONE);
        }

        // A null level type leaves the previous icon in place.
        WifiLevelType wifiLevelType = AppUtil.getWifiLevelTypeByRssi(scanResult.level);
        if (wifiLevelType != null) {
            if (isLocked) {
                signalLevel.setImageResource(wifiLevelType.getLockDrawableResId());
            } else {
                signalLevel.setImageResource(wifiLevelType.getUnlockDrawableResId());
            }
        }

        int endLevel = (int) channelResult.getEndLevel();
        // The level is truncated to int first, and exactly -100 is shown as a dash placeholder
        // rather than a number.
        if (endLevel == -100) {
            signalValue.setText("--- " + context.getResources().getString(R.string.dBm));
        } else {
            signalValue.setText(endLevel + context.getResources().getString(R.string.dBm));
        }
    }

    /**
     * Any open popup is closed first, so each row shows at most one.
     */
    private void showTipsPopupWindow() {
        dismissTipsPopupWindow();
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_character_popup, null);
        TextView tipsTextView = contentView.findViewById(R.id.tv_message);
        tipsTextView.setText(R.string.channel_interference);
        tipsPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // The content is measured before showing so its width is known. xOff shifts the popup left
        // by that width plus an 8dp margin, and yOff lifts it by the icon's height. This places it
        // to the left of the icon and level with its top, instead of below it.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int marginPx = DensityUtil.dip2px(context, 8f);
        int xOff = -(contentView.getMeasuredWidth() + marginPx);

        int yOff = -(tipsImageView.getMeasuredHeight());
        tipsPopupWindow.showAsDropDown(tipsImageView, xOff, yOff);
    }

    private void dismissTipsPopupWindow() {
        // The reference is cleared only when the popup is still showing; a popup closed any other
        // way keeps its reference until the next one replaces it.
        if (tipsPopupWindow != null && tipsPopupWindow.isShowing()) {
            tipsPopupWindow.dismiss();
            tipsPopupWindow = null;
        }
    }
}
