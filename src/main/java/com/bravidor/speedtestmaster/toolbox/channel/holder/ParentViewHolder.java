/*
 * Binds a group row that heads the access points on one channel. It reuses the shared binding,
 * hides the tips marker, replaces the BSSID with an access point count, and shows an arrow that
 * points down when the group is open and right when it is closed. Tapping the row flips the arrow
 * and asks the selection listener to insert or remove the children.
 */
package com.bravidor.speedtestmaster.toolbox.channel.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.toolbox.wifichannel.type.listener.ChannelSelectionListener;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.vo.ChannelResult;

public class ParentViewHolder extends ChannelViewHolder {
    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    private synchronized void updateExpandIcon(boolean expand) {
        Drawable drawable;
        if (expand) {
            drawable = context.getResources().getDrawable(R.mipmap.base_ic_arrow_down);
        } else {
            drawable = context.getResources().getDrawable(R.mipmap.base_ic_arrow_right);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here first or
        // the arrow would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ssidText.setCompoundDrawables(null, null, drawable, null);
        ssidText.setCompoundDrawablePadding(DensityUtil.dip2px(context, 4));
    }

    public void bindParent(ChannelResult result, ChannelSelectionListener listener) {
        super.bindResult(result);
        if (result == null) {
            return;
        }
        tipsLayout.setVisibility(View.GONE);
        updateExpandIcon(result.isExpand());

        if (!CollectionUtils.isEmpty(result.getChildList())) {
            bssidText.setText(context.getString(R.string.spot_ap) + " " + result.getChildList().size());
        }

        // The listener runs before the expand flag flips, so the adapter acts on the row's state
        // from before the tap, and the flag is updated afterwards.
        itemView.setOnClickListener(v -> {
            AppUtil.logEvent("Page_WifiChannel_ClickAp");
            updateExpandIcon(!result.isExpand());
            if (listener != null) {
                if (result.isExpand()) {
                    listener.onDeselected(result);
                    result.setExpand(false);
                } else {
                    listener.onSelected(result);
                    result.setExpand(true);
                }
            }
        });
    }
}
