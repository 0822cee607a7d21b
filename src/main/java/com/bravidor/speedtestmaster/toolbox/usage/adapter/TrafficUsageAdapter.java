/*
 * Shows one row per day of data usage in a RecyclerView, with the date and the mobile amount
 * followed by its unit. setItems replaces the rows and redraws them, and getItems returns the live
 * backing list rather than a copy, so an owner that sorts or edits it must call
 * notifyDataSetChanged itself for the change to appear.
 */
package com.bravidor.speedtestmaster.toolbox.usage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.vo.TrafficDataUsageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the plan month's days: the day and its mobile data. getItems is the list shown, sorted in
 * place by the owner.
 */
public class TrafficUsageAdapter extends RecyclerView.Adapter<TrafficUsageAdapter.Holder> {
    private final Context context;
    private final List<TrafficDataUsageItem> items = new ArrayList<>();

    public TrafficUsageAdapter(Context context) {
        this.context = context;
    }

    public List<TrafficDataUsageItem> getItems() {
        return items;
    }

    public void setItems(List<TrafficDataUsageItem> list) {
        items.clear();
        // A null list just clears the rows, leaving an empty adapter instead of throwing.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_traffic_usage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TrafficDataUsageItem item = items.get(position);
        // The row flagged as today shows the localized today label in place of its date string.
        holder.date.setText(item.isToday() ? context.getString(R.string.today) : item.getDate());
        // The number and its unit are joined with no space between them.
        holder.mobileData.setText(item.getMobileData() + item.getMobileDataUnit());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView mobileData;

        Holder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.tv_date);
            mobileData = itemView.findViewById(R.id.tv_mobile_data);
        }
    }
}
