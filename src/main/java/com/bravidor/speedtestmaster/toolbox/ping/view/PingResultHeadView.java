/*
 * Row of three equal-width cells showing a ping result's packet loss, sent and received counts.
 * Each cell comes from one layout with its title set, and its detail text is kept so updateUI can
 * fill it. The row stays invisible, still taking its space, until the first updateUI.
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
import com.bravidor.speedtestmaster.vo.PingResult;
import com.bravidor.speedtestmaster.utils.DensityUtil;

public class PingResultHeadView extends LinearLayout {
    private TextView packetSentDetailView;
    private TextView packetReceivedDetailView;
    private TextView packetLossDetailView;

    public PingResultHeadView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        // Full width, content height, with an 18 dp top margin converted to pixels.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DensityUtil.dip2px(getContext(), 18.0F), 0, 0);
        setLayoutParams(params);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 子元素结构相同放在一起初始化
        View child = getChildView(inflater, R.string.packet_loss);
        // Cells are added in the order loss, sent, received, which sets their order from left to
        // right.
        packetLossDetailView = child.findViewById(R.id.detail);
        addView(child);
        child = getChildView(inflater, R.string.packet_sent);
        packetSentDetailView = child.findViewById(R.id.detail);
        addView(child);
        child = getChildView(inflater, R.string.packet_received);
        packetReceivedDetailView = child.findViewById(R.id.detail);
        addView(child);
        // 初始化是INVISIBLE
        setVisibility(INVISIBLE);
    }

    private View getChildView(LayoutInflater inflater, @StringRes int titleId) {
        // Inflated with no parent, so the weighted params below are set by hand; MATCH_PARENT
        // width with weight 1 gives each of the three cells a third of the row.
        View root = inflater.inflate(R.layout.layout_ping_result_child_view, null);
        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        TextView titleView = root.findViewById(R.id.title);
        titleView.setText(titleId);
        return root;
    }

    public void updateUI(PingResult result) {
        // Makes the row visible first; the texts are set exactly as the result holds them.
        setVisibility(VISIBLE);
        packetLossDetailView.setText(result.getPacketLoss());
        packetSentDetailView.setText(result.getPacketsTransmitted());
        packetReceivedDetailView.setText(result.getPacketsReceived());
    }

}
