/*
 * Shows an access point row just like ChannelViewHolder, but an unchecked row gets the bg_f5 color
 * instead of white and the checked state is not logged.
 */
package com.bravidor.speedtestmaster.toolbox.channel.holder;

import android.view.View;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.toolbox.wifichannel.type.listener.ChannelResultListener;
import com.bravidor.speedtestmaster.vo.ChannelResult;

public class DinkViewHolder extends ChannelViewHolder {
    public DinkViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Checked rows still use the shared highlight, so only unchecked rows look different from
     * plain child rows.
     */
    @Override
    public void bind(ChannelResult result, ChannelResultListener listener) {
        super.bindResult(result);
        if (result.isChecked()) {
            itemView.setBackgroundResource(R.drawable.check_item_bg);
        } else {
            itemView.setBackgroundColor(context.getResources().getColor(R.color.bg_f5));
        }
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onResult(result);
            }
        });
    }
}
