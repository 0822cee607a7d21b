/*
 * Lists recorded RSSI readings in the order they were taken. Each addLevel appends one reading and
 * notifies only the inserted row. Row n shows the location label with n counted from 1, next to
 * its reading formatted with record_result_format.
 */
package com.bravidor.speedtestmaster.toolbox.signal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.bravidor.speedtestmaster.R;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SignalHistoryAdapter extends RecyclerView.Adapter<SignalHistoryAdapter.ItemViewHolder> {
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView valueView;

        private ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            valueView = itemView.findViewById(R.id.detail);
        }
    }

    private Context context;
    /**
     * Readings in the order they were recorded; the list only grows.
     */
    private List<Integer> levels;

    public SignalHistoryAdapter(Context context) {
        this.context = context;
        levels = new ArrayList<>();
    }

    public void addLevel(int rssi) {
        levels.add(rssi);
        // The new row is at the last index, e.g. the third reading added is notified at position
        // 2.
        notifyItemInserted(levels.size() - 1);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Locale.US keeps the digits in ASCII whatever the device locale is, and position + 1
        // makes the labels start at 1.
        holder.titleView.setText(String.format(Locale.US, context.getString(R.string.location), position + 1));
        holder.valueView.setText(String.format(Locale.US ,context.getString(R.string.record_result_format), levels.get(position)));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_wifi_signal_record, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return levels.size();
    }
}
