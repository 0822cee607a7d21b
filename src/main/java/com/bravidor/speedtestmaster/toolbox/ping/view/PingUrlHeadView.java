/*
 * Header showing the ping target URL, starting from the app default, with get and set for the text
 * and an edit icon that dims when disabled.
 */
package com.bravidor.speedtestmaster.toolbox.ping.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;

public class PingUrlHeadView extends LinearLayout {
    private TextView content;
    private ImageView edit;

    public PingUrlHeadView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.layout_ping_url, this);
        edit = findViewById(R.id.iv_edit);
        content = findViewById(R.id.tv_content);
        content.setText(AppUtil.getDefaultPingUrl());
    }

    public void setTextColor(@ColorInt int color) {
        content.setTextColor(color);
    }

    public void setText(String url) {
        content.setText(url);
    }

    public String getText() {
        // Returns the shown text, whether the default or a set one.
        return content.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // 255 is fully opaque and 153 is 60% of 255, the disabled look; only the icon and this
        // view change, not the text's enabled state.
        if (enabled) {
            edit.setImageAlpha(255);
        } else {
            edit.setImageAlpha(153);
        }
    }
}
