/*
 * Backs a RecyclerView of Wi-Fi channel results whose group rows expand to show their child rows
 * inline. channelList is one flat list, and expanding or collapsing a group splices its children
 * directly after it, then sends range notifications. setChannelList replaces all rows but reopens
 * each group that was expanded before. Group rows get the inner group listener, while child and
 * DINK rows get the listener from setChildItemClickListener, which is captured when the row binds.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.WifiAnalyzeUtil;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.expand.ViewType;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.expand.holder.ChildViewHolder;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.expand.holder.DinkViewHolder;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.expand.holder.ParentViewHolder;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.expand.listener.OnChildItemClickListener;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.expand.listener.OnExpandScrollListener;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.expand.listener.OnGroupItemClickListener;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.vo.ChannelResult;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class NetSpotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Flat list of every visible row: groups, each followed by its children while expanded.
     * Indexes here are adapter positions.
     */
    private List<ChannelResult> channelList;
    private Context context;
    private OnChildItemClickListener childItemClickListener;
    private OnExpandScrollListener scrollListener;

    public NetSpotAdapter(Context context) {
        this.channelList = new ArrayList<>();
        this.context = context;
    }

    public void setChildItemClickListener(OnChildItemClickListener childItemClickListener) {
        this.childItemClickListener = childItemClickListener;
    }

    /**
     * The old rows are kept only to learn which groups were expanded. A group that was expanded
     * stays expanded if a matching new group has children, and then the whole list is redrawn.
     */
    public void setChannelList(List<ChannelResult> list) {
        LogUtil.d("NetSpotAdapter", "" + channelList.size());
        List<ChannelResult> originalList = new ArrayList<>(this.channelList);
        this.channelList.clear();
        channelList.addAll(list);

        modifyChannelList(originalList);

        notifyDataSetChanged();
    }

    /**
     * Walks the previous rows and reopens the counterpart of each group flagged expanded in the
     * new list; child rows are ignored.
     */
    private void modifyChannelList(List<ChannelResult> originalList) {
        for (int i = 0; i < originalList.size(); i++) {
            ChannelResult preResult = originalList.get(i);
            if (preResult.getViewType() == ViewType.PARENT
                    && preResult.isExpand()) {
                addExpandChannel(preResult);
            }
        }
    }

    /**
     * Reopens only the first new row that WifiAnalyzeUtil.equals matches. A match with no children
     * stays collapsed, and no match leaves the list unchanged.
     */
    private void addExpandChannel(ChannelResult preResult) {
        for (int j = 0; j < channelList.size(); j++) {
            ChannelResult newResult = channelList.get(j);
            if (!WifiAnalyzeUtil.equals(preResult, newResult)) {
                continue;
            }
            List<ChannelResult> childList = newResult.getChildList();
            if (!CollectionUtils.isEmpty(childList)) {
                newResult.setExpand(true);
                channelList.addAll(j + 1, childList);
            }
            break;
        }
    }

    public void setScrollListener(OnExpandScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Shared by all group rows. It edits channelList in place, so every row after the group shifts
     * by the child count.
     */
    private OnGroupItemClickListener onGroupItemClickListener = new OnGroupItemClickListener() {

        @Override
        public void onExpand(ChannelResult result) {
            int currentPos = getCurrentPosition(result);

            List<ChannelResult> childList = result.getChildList();
            if (CollectionUtils.isEmpty(childList)) {
                return;
            }
            channelList.addAll(currentPos + 1, childList);
            notifyItemRangeInserted(currentPos + 1, childList.size());
            // True when the group was the last row before the insert. For example, 5 rows with the
            // group at 4 and 3 children gives 8 rows, and 4 == 8 - 3 - 1, so the list scrolls to
            // row 7 to bring the new children into view.
            if (currentPos == getItemCount() - childList.size() - 1
                    && scrollListener != null) {
                scrollListener.scrollToPosition(getItemCount() - 1);
            }
        }

        @Override
        public void onCollapse(ChannelResult result) {
            int currentPos = getCurrentPosition(result);

            List<ChannelResult> childList = result.getChildList();
            if (CollectionUtils.isEmpty(childList)) {
                return;
            }
            // Removes every row equal to a child, while the notification assumes those children
            // were the contiguous rows right after the group.
            channelList.removeAll(childList);
            notifyItemRangeRemoved(currentPos + 1, childList.size());
            if (scrollListener != null) {
                scrollListener.scrollToPosition(currentPos);
            }
        }
    };

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row type uses the same layout and the holder class decides how it is filled; an
        // unknown type falls back to a child holder.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_net_spot_item,
                parent, false);
        if (viewType == ViewType.PARENT.ordinal()) {
            return new ParentViewHolder(view);
        } else if (viewType == ViewType.DINK.ordinal()) {
            return new DinkViewHolder(view);
        } else if (viewType == ViewType.CHILD.ordinal()) {
            return new ChildViewHolder(view);
        }
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null row leaves the recycled holder unbound, still showing its previous content.
        final ChannelResult channelResult = this.channelList.get(position);
        if (channelResult == null) {
            return;
        }
        int viewType = getItemViewType(position);
        if (viewType == ViewType.PARENT.ordinal()) {
            ((ParentViewHolder) holder).bind(channelResult, onGroupItemClickListener);
        } else if (viewType == ViewType.DINK.ordinal()) {
            ((DinkViewHolder) holder).bind(channelResult, childItemClickListener);
        } else if (viewType == ViewType.CHILD.ordinal()) {
            ((ChildViewHolder) holder).bind(channelResult, childItemClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return this.channelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ViewType ordinal serves as the view type int, matching the checks in
        // onCreateViewHolder and onBindViewHolder.
        return this.channelList.get(position).getViewType().ordinal();
    }

    /**
     * Finds the first row whose id equals the result's id, ignoring case. Returns -1 for a null
     * result or when no row matches.
     */
    protected int getCurrentPosition(ChannelResult result) {
        if (null == result) {
            return -1;
        }
        for (int i = 0; i < channelList.size(); i++) {
            ChannelResult channelResult = channelList.get(i);
            if (null != channelResult) {
                if (result.getId().equalsIgnoreCase(channelResult.getId())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
