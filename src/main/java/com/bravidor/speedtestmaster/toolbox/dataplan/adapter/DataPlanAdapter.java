/*
 * Shows a list of strings in a RecyclerView, one row per string, each inflated from the simple
 * list item layout with the string in its text1 view. setData replaces the whole list and redraws
 * every row. A tap passes the row's current adapter position to the listener set by
 * setOnItemClickListener, and the owner can turn that position back into its string with getItem.
 */
package com.bravidor.speedtestmaster.toolbox.dataplan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell per data plan size; a tap reports the cell's position.
 */
public class DataPlanAdapter extends RecyclerView.Adapter<DataPlanAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<String> data = new ArrayList<>();
    private OnItemClickListener listener;

    public DataPlanAdapter(Context context) {
        this.context = context;
    }

    /**
     * The values are copied into the adapter's own list, so later changes to the caller's list
     * show only after another setData call.
     */
    public void setData(List<String> values) {
        data.clear();
        data.addAll(values);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public String getItem(int position) {
        return data.get(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.simple_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(data.get(position));
        // The position is read when the row is tapped, not at bind time, so it matches the row's
        // current place in the list.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
