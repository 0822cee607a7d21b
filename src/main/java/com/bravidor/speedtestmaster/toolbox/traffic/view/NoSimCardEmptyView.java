/*
 * Reuses the inherited no-WiFi empty layout and restyles it for a missing SIM: a white background,
 * a no-SIM image, a hidden open control and an unknown-SIM message in the text_black_c2 colour.
 * Each constructor applies this after the superclass constructor has built the views.
 */
package com.bravidor.speedtestmaster.toolbox.traffic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.R;
import com.bravidor.speedtestmaster.toolbox.base.NoWiFiEmptyView;

public class NoSimCardEmptyView extends NoWiFiEmptyView {

    public NoSimCardEmptyView(Context context) {
        super(context);
        setupViews();
    }

    private void setupViews() {
        // Resources.getColor(int) reads the colour without applying the theme.
        findViewById(com.bravidor.speedtestmaster.R.id.empty_view).setBackgroundColor(getContext().getResources().getColor(com.bravidor.speedtestmaster.R.color.white));
        ((ImageView)findViewById(R.id.image)).setImageResource(com.bravidor.speedtestmaster.R.drawable.ic_no_sim);
        findViewById(com.bravidor.speedtestmaster.R.id.open).setVisibility(GONE);
        TextView textView = findViewById(com.bravidor.speedtestmaster.R.id.text);
        textView.setTextColor(getContext().getResources().getColor(com.bravidor.speedtestmaster.R.color.text_black_c2));
        textView.setText(com.bravidor.speedtestmaster.R.string.unknow_sim_card);
    }

    public NoSimCardEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public NoSimCardEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }
}
