/*
 * Holder for DINK rows: filled like a child row but with a white instead of light gray background
 * when unchecked, and clicks go to the child click listener.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis.expand.holder;

import android.view.View;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.expand.listener.OnChildItemClickListener;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.vo.ChannelResult;

public class DinkViewHolder extends ChildViewHolder {

    public DinkViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final ChannelResult channelResult, final OnChildItemClickListener listener) {
        // Calls the shared fill directly, skipping the child version's background and logging,
        // which this method replaces.
        super.bind(channelResult);

        if (channelResult.isChecked()) {
            this.itemView.setBackgroundResource(R.drawable.bg_channel_item_checked);
        } else {
            this.itemView.setBackgroundColor(context.getResources().getColor(R.color.solid_white));
        }

        this.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(channelResult);
            }
        });
    }
}
