/*
 * Lays out a mixed list of ping entries in a RecyclerView: each entry flagged as a section header
 * gets a header row with its category, and every other entry gets a target row. getItemViewType
 * picks the row type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it from the same shared items list. setItems replaces the list wholesale, while updateItem
 * redraws only the row whose entry changed, so a caller can refresh one target in place after
 * changing its fields.
 */
package com.bravidor.speedtestmaster.toolbox.ping.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.toolbox.ping.PingActivity;
import com.bravidor.speedtestmaster.vo.PingItemVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Ping targets grouped under section headers. A target row shows its name and its last minimum
 * RTT, or a progress bar while it is loading; tapping it opens PingActivity for that target.
 */
public class PingItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;
    private List<PingItemVO> items = new ArrayList<>();

    public PingItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * The items are copied; updateItem finds a changed item among them by identity.
     */
    public void setItems(List<PingItemVO> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Callers change the item's fields first and then call this; an item not in the list gives -1
     * and is ignored, so nothing is redrawn.
     */
    public void updateItem(PingItemVO item) {
        int position = items.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header entries map to TYPE_SECTION (0) and all others to TYPE_ITEM (1);
        // onCreateViewHolder and onBindViewHolder both rely on this split.
        return items.get(position).isSectionHeader() ? TYPE_SECTION : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION) {
            return new SectionHolder(LayoutInflater.from(context).inflate(R.layout.layout_ping_section_item, parent, false));
        }
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.layout_ping_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PingItemVO item = items.get(position);
        // Header rows get only their text and no click listener.
        if (holder instanceof SectionHolder) {
            ((SectionHolder) holder).category.setText(item.getCategory());
            return;
        }
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.name.setText(item.getName());
        // The customized row has no target of its own, so it shows neither RTT nor progress.
        if (item.isCustomizedItem()) {
            itemHolder.progress.setVisibility(View.GONE);
            itemHolder.rtt.setVisibility(View.GONE);
        } else if (item.isLoading()) {
            itemHolder.progress.setVisibility(View.VISIBLE);
            itemHolder.rtt.setVisibility(View.GONE);
        } else {
            itemHolder.progress.setVisibility(View.GONE);
            itemHolder.rtt.setVisibility(View.VISIBLE);
            // A failed ping leaves minRTT at -1.
            itemHolder.rtt.setText(item.getMinRTT() >= 0 ? item.getMinRTT() + "ms" : "--");
        }
        // The listener is set again on every bind, replacing the one for the row's previous entry.
        // It logs the item's event name only when one is set, then passes the whole item to
        // PingActivity under the ping_item_args extra, which needs PingItemVO to be Parcelable or
        // Serializable.
        holder.itemView.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(item.getLogEvent())) {
                AppUtil.logEvent(item.getLogEvent());
            }
            Intent intent = new Intent(context, PingActivity.class);
            intent.putExtra("ping_item_args", item);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static class SectionHolder extends RecyclerView.ViewHolder {
        private TextView category;

        private SectionHolder(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.tv_ping_section);
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView rtt;
        private View progress;

        private ItemHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_ping_name);
            rtt = itemView.findViewById(R.id.tv_ping_rtt);
            progress = itemView.findViewById(R.id.pb_ping_loading);
        }
    }
}
