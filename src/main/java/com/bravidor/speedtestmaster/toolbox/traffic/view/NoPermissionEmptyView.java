/*
 * Builds an empty-state panel from the no_permission_item layout that shows a permission message,
 * a settings control and an underlined refresh control. Each constructor runs setupViews after the
 * superclass constructor, so the child views exist before any setter is called. The two listener
 * setters wrap the given listener, so passing null leaves a control clickable but doing nothing.
 */
package com.bravidor.speedtestmaster.toolbox.traffic.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.bravidor.speedtestmaster.R;

/**
 * 无权限的Fragment的View
 */
public class NoPermissionEmptyView extends LinearLayout {

    private TextView emptyTextView;
    private TextView settingButton;
    private TextView refreshButton;

    public NoPermissionEmptyView(Context context) {
        super(context);
        setupViews(context);
    }

    private void setupViews(Context context) {
        inflate(context, R.layout.no_permission_item, this);
        emptyTextView = findViewById(R.id.empty_text);
        settingButton = findViewById(R.id.setting);
        // The view with id progress_text acts as the refresh control.
        refreshButton = findViewById(R.id.progress_text);
        // Forces the settings container visible whatever the layout's default is.
        findViewById(R.id.setting_layout).setVisibility(VISIBLE);
        emptyTextView.setText(R.string.app_need_pass_permission);
        // The two strings are joined directly, with no separator.
        String settingText = getContext().getString(R.string.setting).concat(getContext().getString(R.string.start_scan));
        refreshButton.setText(settingText);
        // setFlags replaces every paint flag with UNDERLINE_TEXT_FLAG alone rather than adding it
        // to the existing ones.
        refreshButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Replaces the default message set in setupViews.
     */
    public void setEmptyText(@StringRes int resId) {
        emptyTextView.setText(resId);
    }

    /**
     * Each call replaces the control's previous listener.
     */
    public void setRefreshOnClickListener(@Nullable View.OnClickListener clickListener) {
        refreshButton.setOnClickListener(view -> {
            if (null != clickListener) {
                clickListener.onClick(view);
            }
        });
    }

    public void setSettingOnClickListener(@Nullable View.OnClickListener clickListener) {
        settingButton.setOnClickListener(view -> {
            if (null != clickListener) {
                clickListener.onClick(view);
            }
        });
    }

    public NoPermissionEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public NoPermissionEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }
}
