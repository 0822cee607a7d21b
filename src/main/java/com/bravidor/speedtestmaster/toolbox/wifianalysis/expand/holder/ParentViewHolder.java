/*
 * Group row holder that reuses the child fill, then hides the interference tip, shows an expand or
 * fold icon beside the SSID and replaces the BSSID text with the group's access point count. Its
 * click toggles the group through the adapter's group listener.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis.expand.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.expand.listener.OnGroupItemClickListener;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.vo.ChannelResult;
import com.bravidor.speedtestmaster.utils.DensityUtil;

import java.util.List;

public class ParentViewHolder extends ChildViewHolder {

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final ChannelResult channelResult, final OnGroupItemClickListener listener) {
        // The shared fill already returns early on a null result, so it runs before this check
        // without effect.
        super.bind(channelResult);
        if (channelResult == null) {
            return;
        }

        this.tipsLinearLayout.setVisibility(View.GONE);

        setSsidDrawable(channelResult.isExpand());

        List<ChannelResult> childList = channelResult.getChildList();
        if (!CollectionUtils.isEmpty(childList)) {
            String str = context.getString(R.string.access_point) + " ";
            bssid.setText(str + childList.size());
        }
        this.itemView.setOnClickListener(view -> {
            AppUtil.logEvent("Page_WifiChannel_ClickAp");

            // The icon flips first. The expand flag changes only after the listener has inserted
            // or removed the children, and only when a listener is present.
            setSsidDrawable(!channelResult.isExpand());
            if (listener != null) {
                if (channelResult.isExpand()) {
                    listener.onCollapse(channelResult);
                    channelResult.setExpand(false);
                } else {
                    listener.onExpand(channelResult);
                    channelResult.setExpand(true);
                }
            }
        });
    }

    private synchronized void setSsidDrawable(boolean isExpand) {
        Drawable imgDrawable;
        if (isExpand) {
            imgDrawable = context.getResources().getDrawable(R.mipmap.ic_expand);
        } else {
            imgDrawable = context.getResources().getDrawable(R.mipmap.ic_fold);
        }
        // Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // does not size the drawable itself.
        imgDrawable.setBounds(0, 0, imgDrawable.getMinimumWidth(), imgDrawable.getMinimumHeight());
        ssid.setCompoundDrawables(null, null, imgDrawable, null);
        ssid.setCompoundDrawablePadding(DensityUtil.dip2px(context, 4f));
    }
}
