/*
 * Shows a growing list of integer readings in a RecyclerView, one row per reading. Each row is
 * titled by its 1-based position and shows its value through a format string resource. Callers
 * append rows with addValue and empty the list with clear; both change the same list that
 * getItemCount and onBindViewHolder read.
 */
package com.bravidor.speedtestmaster.toolbox.wifisignal.adapter;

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
import java.util.Locale;

public class WifiSignalRecordAdapter extends RecyclerView.Adapter<WifiSignalRecordAdapter.Holder> {

    private Context context;
    /**
     * Backing list in insertion order; the index of a value is its adapter position.
     */
    private List<Integer> values;

    public WifiSignalRecordAdapter(Context context) {
        this.context = context;
        this.values = new ArrayList<>();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_wifi_signal_record, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The title uses position + 1, so the first row, at position 0, is labelled 1.
        holder.title.setText(String.format(Locale.US, context.getString(R.string.location), position + 1));
        holder.detail.setText(String.format(Locale.US, context.getString(R.string.record_result_format), values.get(position)));
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public void addValue(int value) {
        this.values.add(value);
        // After add, the new value sits at size - 1, so only that one row is reported as inserted
        // instead of rebinding every row.
        notifyItemInserted(values.size() - 1);
    }

    public void clear() {
        this.values.clear();
        // Every row goes at once here, so a full data-set change is reported.
        notifyDataSetChanged();
    }

    public class Holder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView detail;

        private Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            detail = itemView.findViewById(R.id.detail);
        }
    }
}
