/*
 * Shows scanned channel results as a scrolling list. The RecyclerView in the inflated layout is
 * backed by a ChannelAdapter, whose position callback scrolls the list to a given item. Callers
 * supply items through setChannelList and receive item clicks through a listener passed to the
 * adapter.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.toolbox.channel.adapter.ChannelAdapter;
import com.bravidor.speedtestmaster.toolbox.wifichannel.type.listener.ChannelResultListener;
import com.bravidor.speedtestmaster.vo.ChannelResult;

import java.util.List;

public class NetSpotView extends RelativeLayout {
    private RecyclerView recyclerView;
    private ChannelAdapter adapter;
    private boolean hasReportedScroll;

    public NetSpotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_net_spot_view, this);
        recyclerView = view.findViewById(R.id.list_channel);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ChannelAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setPositionListener(position -> recyclerView.scrollToPosition(position));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the first downward scroll of each view instance is logged, because the flag
                // is never reset.
                if (dy > 0 && !hasReportedScroll) {
                    hasReportedScroll = true;
                    AppUtil.logEvent("Page_WifiChannel_Slide_Bottom");
                }
            }
        });
    }

    /**
     * Counts laid-out child views rather than adapter items, so it stays true until rows are
     * attached; it returns false if the RecyclerView was never set.
     */
    public boolean isListEmpty() {
        if (recyclerView != null) {
            return recyclerView.getChildCount() == 0;
        }
        return false;
    }

    public void setChannelList(List<ChannelResult> chanlist) {
        // A null or empty list is ignored, leaving the adapter's previous items in place.
        if (!CollectionUtils.isEmpty(chanlist)) {
            adapter.setItems(chanlist);
        }
    }

    public void setChildItemClickListener(ChannelResultListener listener) {
        adapter.setItemClickListener(listener);
    }
}
