/*
 * Shows a horizontal row of three equal-width stat cells titled loss, transmitted and received.
 * Each cell is built by createStatItem, and its value TextView is kept for later updates. The row
 * starts invisible but keeps its space. bindResult makes it visible and copies the packet-loss and
 * packet-count figures from a PingResult into the three value views.
 */
package com.bravidor.speedtestmaster.toolbox.ping.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.vo.PingResult;

public class PingStatsView extends LinearLayout {

    private TextView lossView;
    private TextView transmittedView;
    private TextView receivedView;

    public PingStatsView(Context context) {
        super(context);
        initViews(context);
    }

    private View createStatItem(Context context, @StringRes int titleId) {
        // The item is inflated with no parent, so its layout params are assigned explicitly on the
        // next line.
        View item = LayoutInflater.from(context).inflate(R.layout.item_subtitle_value, null);
        // Every cell gets weight 1, so the three cells split the row width into equal thirds.
        item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
        TextView titleView = item.findViewById(R.id.title);
        titleView.setText(titleId);
        return item;
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        // The 18 dp top margin is converted to pixels so it looks the same on every screen
        // density.
        params.setMargins(0, DensityUtil.dip2px(getContext(), 18f), 0, 0);
        setLayoutParams(params);

        View lossItem = createStatItem(context, R.string.loss);
        lossView = lossItem.findViewById(R.id.value);
        addView(lossItem);

        View transmittedItem = createStatItem(context, R.string.transmitted);
        transmittedView = transmittedItem.findViewById(R.id.value);
        addView(transmittedItem);

        View receivedItem = createStatItem(context, R.string.received);
        receivedView = receivedItem.findViewById(R.id.value);
        addView(receivedItem);

        // INVISIBLE rather than GONE reserves the row's height, so the surrounding layout does not
        // jump when results arrive.
        setVisibility(INVISIBLE);
    }

    public void bindResult(PingResult result) {
        // The row is made visible before filling it, so any bound result reveals the stats.
        setVisibility(VISIBLE);
        lossView.setText(result.getPacketLoss());
        transmittedView.setText(result.getPacketsTransmitted());
        receivedView.setText(result.getPacketsReceived());
    }
}
