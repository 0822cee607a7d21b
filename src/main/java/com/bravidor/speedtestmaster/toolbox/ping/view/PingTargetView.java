/*
 * Shows the ping target address next to an icon. The address starts as AppUtil's default ping URL
 * and can be read or replaced as plain text. Disabling the view also dims the icon.
 */
package com.bravidor.speedtestmaster.toolbox.ping.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;

public class PingTargetView extends LinearLayout {

    private TextView urlView;
    private ImageView iconView;

    public PingTargetView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_ping_target, this);
        iconView = findViewById(R.id.icon_view);
        urlView = findViewById(R.id.target_url);
        // The default address is filled in at construction, so getText returns it until setText
        // replaces it.
        urlView.setText(AppUtil.getDefaultPingUrl());
    }

    public String getText() {
        return urlView.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha 255 is fully opaque. 153 out of 255 is 60 percent opacity, which marks the
        // disabled state.
        if (enabled) {
            iconView.setImageAlpha(255);
        } else {
            iconView.setImageAlpha(153);
        }
    }

    public void setText(String text) {
        urlView.setText(text);
    }

    public void setTextColor(@ColorInt int color) {
        urlView.setTextColor(color);
    }
}
