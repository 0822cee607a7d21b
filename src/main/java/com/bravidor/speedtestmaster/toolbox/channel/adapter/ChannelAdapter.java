/*
 * Shows Wi-Fi channel scan results in a RecyclerView as one flat list, where each expanded parent
 * row is followed by its child rows. The parent holder calls the selection listener to insert or
 * remove those children in place. setItems swaps in a fresh list and re-opens the parents that
 * were open before. Row kinds map to holders through the view type enum's ordinal, clicks on child
 * and dink rows go to the click listener, and the level listener is asked to scroll after a group
 * opens or closes.
 */
package com.bravidor.speedtestmaster.toolbox.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.toolbox.wifichannel.ChannelResultUtil;
import com.bravidor.speedtestmaster.toolbox.channel.type.ChannelViewType;
import com.bravidor.speedtestmaster.toolbox.channel.holder.ChannelViewHolder;
import com.bravidor.speedtestmaster.toolbox.channel.holder.DinkViewHolder;
import com.bravidor.speedtestmaster.toolbox.channel.holder.ParentViewHolder;
import com.bravidor.speedtestmaster.toolbox.wifichannel.type.listener.ChannelResultListener;
import com.bravidor.speedtestmaster.toolbox.wifichannel.type.listener.ChannelSelectionListener;
import com.bravidor.speedtestmaster.toolbox.wifichannel.type.listener.LevelListener;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.vo.ChannelResult;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Visible rows in display order; the children of an expanded parent sit right after it, so
     * adapter positions equal indexes here.
     */
    private List<ChannelResult> items = new ArrayList<>();
    private Context context;

    private ChannelResultListener itemClickListener;
    private LevelListener positionListener;


    public ChannelAdapter(Context context) {
        this.context = context;
    }

    /**
     * Inserts or removes a parent's child rows just below the parent's current index and reports
     * that exact range, so the list animates instead of rebinding everything; an empty or null
     * child list changes nothing.
     */
    private ChannelSelectionListener expandListener = new ChannelSelectionListener() {
        @Override
        public void onDeselected(ChannelResult detected) {
            int position = indexOf(detected);
            List<ChannelResult> childList = detected.getChildList();
            if (CollectionUtils.isEmpty(childList)) {
                return;
            }
            // Children are removed by element equality; the reported range starts at the row after
            // the parent and spans the child count.
            items.removeAll(childList);
            notifyItemRangeRemoved(position + 1, childList.size());
            if (positionListener != null) {
                positionListener.onScrollTo(position);
            }
        }

        @Override
        public void onSelected(ChannelResult detected) {
            int position = indexOf(detected);
            List<ChannelResult> childList = detected.getChildList();
            if (CollectionUtils.isEmpty(childList)) {
                return;
            }
            items.addAll(position + 1, childList);
            notifyItemRangeInserted(position + 1, childList.size());
            // Scrolls only when the parent was the last row before the insert: with 5 rows, a
            // parent at index 4 and 3 children, the count becomes 8, 4 == 8 - 1 - 3 holds, and the
            // list scrolls to row 7.
            if (position == getItemCount() - 1 - childList.size() && positionListener != null) {
                positionListener.onScrollTo(getItemCount() - 1);
            }
        }
    };

    /**
     * Finds the first row on the same channel as the old parent, marks it expanded and puts its
     * children right after it; the loop stops at that first match even if it has no children. No
     * notify call is made, since setItems refreshes the whole list afterwards.
     */
    private void expandChildren(ChannelResult parent) {
        for (int i = 0; i < items.size(); i++) {
            ChannelResult result = items.get(i);
            if (!ChannelResultUtil.isSameChannel(parent, result)) {
                continue;
            }
            if (!CollectionUtils.isEmpty(result.getChildList())) {
                List<ChannelResult> childList = result.getChildList();
                result.setExpand(true);
                //add it into items.
                items.addAll(i + 1, childList);
            }
            //break for of loop
            break;
        }
    }

    /**
     * Walks the rows shown before a reset and re-opens, in the new list, each parent that was
     * expanded there, so open groups stay open after a rescan.
     */
    private void expandAll(List<ChannelResult> oldItems) {
        for (int i = 0; i < oldItems.size(); i++) {
            ChannelResult result = oldItems.get(i);
            if (result.getViewType() == ChannelViewType.PARENT && result.isExpand()) {
                expandChildren(result);
            }
        }
    }

    /**
     * Returns the first index whose id matches ignoring case, or -1 for a null channel or no
     * match.
     */
    protected int indexOf(ChannelResult channel) {
        if (channel == null) return -1;

        for (int i = 0; i < items.size(); i++) {
            ChannelResult result = items.get(i);
            if (result != null && channel.getId().equalsIgnoreCase(result.getId())) {
                return i;
            }
        }
        return -1;
    }

    public void setItems(List<ChannelResult> allDetected) {
        LogUtil.d("NetSpotAdapter", "" + items.size());
        // The old rows are copied before clearing, because expandAll still needs their expand
        // flags after items holds the new data.
        List<ChannelResult> oldItems = new ArrayList<>(items);
        items.clear();
        items.addAll(allDetected);
        expandAll(oldItems);
        notifyDataSetChanged();
    }

    public void setItemClickListener(ChannelResultListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is the view type, and onCreateViewHolder maps it back to a holder
        // class.
        return items.get(position).getViewType().ordinal();
    }

    public void setPositionListener(LevelListener positionListener) {
        this.positionListener = positionListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChannelResult detected = items.get(position);
        if (detected == null) {
            return;
        }
        int viewType = getItemViewType(position);
        if (viewType == ChannelViewType.PARENT.ordinal()) {
            ((ParentViewHolder) holder).bindParent(detected, expandListener);
        } else if (viewType == ChannelViewType.DINK.ordinal()) {
            DinkViewHolder dinkViewHolder = (DinkViewHolder) holder;
            dinkViewHolder.bind(detected, itemClickListener);
        } else if (viewType == ChannelViewType.CHILD.ordinal()) {
            ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
            viewHolder.bind(detected, itemClickListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every row kind inflates the same layout; only the holder class, and so the binding,
        // differs.
        View view = LayoutInflater.from(context).inflate(R.layout.quic_item_master_channel, viewGroup, false);
        if (viewType == ChannelViewType.PARENT.ordinal()) {
            return new ParentViewHolder(view);
        } else if (viewType == ChannelViewType.DINK.ordinal()) {
            return new DinkViewHolder(view);
        } else if (viewType == ChannelViewType.CHILD.ordinal()) {
            return new ChannelViewHolder(view);
        }
        // Fallback for unknown view types
        return new ChannelViewHolder(view);
    }
}
