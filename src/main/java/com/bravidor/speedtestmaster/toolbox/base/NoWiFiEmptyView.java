/*
 * Placeholder shown when there is no Wi-Fi. It reads a background colour, message, text colour and
 * icon from XML attributes, inflates layout_no_wifi_empty into itself and applies them. Its button
 * logs an optional analytics event, then calls SpeedTestUtils.openWifi. The only constructor takes
 * an AttributeSet, so it is built from layouts.
 */
package com.bravidor.speedtestmaster.toolbox.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

public class NoWiFiEmptyView extends LinearLayout {
    private TextView turnOnWifiButton;

    private int backgroundColor;
    private String message;
    private int textColor;
    private int iconRes;
    private String turnOnWifiEvent;

    public NoWiFiEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Reads the NoWiFiEmptyView styleable by raw positions 0 to 3, taken as background, message,
     * text colour and icon. Missing values fall back to tool_bar_bg, no message, tool_empty_text
     * and ic_no_wifi. The TypedArray is recycled before the views are built.
     */
    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NoWiFiEmptyView);
        backgroundColor = typedArray.getColor(0, context.getResources().getColor(R.color.tool_bar_bg));
        message = typedArray.getString(1);
        textColor = typedArray.getColor(2, SpeedTestUtils.getColor(R.color.tool_empty_text));
        iconRes = typedArray.getResourceId(3, R.mipmap.ic_no_wifi);
        typedArray.recycle();

        setupViews(context);
    }

    private void setupViews(Context context) {
        inflate(context, R.layout.layout_no_wifi_empty, this);
        findViewById(R.id.linear_parent).setBackgroundColor(backgroundColor);
        ImageView icon = findViewById(R.id.image);
        icon.setImageResource(iconRes);

        TextView text = findViewById(R.id.message);
        // A missing or empty message attribute leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            text.setText(message);
        }
        text.setTextColor(textColor);

        turnOnWifiButton = findViewById(R.id.turn_on_wifi_button);
        // The event name is read at click time, so setTurnOnWifiClickEvent works at any point
        // before the click; without it only openWifi runs.
        turnOnWifiButton.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(turnOnWifiEvent)) {
                AppUtil.logEvent(turnOnWifiEvent);
            }

            SpeedTestUtils.openWifi(getContext());
        });
    }

    public void setTurnOnWifiClickEvent(String event) {
        this.turnOnWifiEvent = event;
    }
}
