/*
 * Shows ping times as histogram bars in a RecyclerView. addValue appends a value and either
 * inserts a single bar or, when the maximum changes, rebinds every bar so that all of them scale
 * against the new maximum.
 */
package com.bravidor.speedtestmaster.toolbox.ping.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.toolbox.ping.view.PingHistogramView;
import com.bravidor.speedtestmaster.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ping bars, each drawn against currentMax, the largest value added so far.
 */
public class HistogramAdapter extends RecyclerView.Adapter<HistogramAdapter.HistogramHolder> {

    private Context context;
    private List<Integer> values;
    private AtomicInteger currentMax;

    public HistogramAdapter(Context context) {
        this.context = context;
        values = new ArrayList<>();
        currentMax = new AtomicInteger();
    }

    @NonNull
    @Override
    public HistogramHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_ping_histogram_child, parent, false);
        return new HistogramHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistogramHolder holder, int position) {
        ViewGroup.LayoutParams params = holder.histogramView.getLayoutParams();
        // Fits ten bars across the screen after taking 8dp per bar off the width. On a 1080px
        // screen where 8dp is 24px, this gives (1080 - 240) / 10 = 84px per bar. The context must
        // be an Activity, or this cast fails.
        params.width = DensityUtil.getExactScreenWidth((Activity) context) - DensityUtil.dip2px(context, 8.0F) * 10;
        params.width /= 10;
        holder.histogramView.setLayoutParams(params);
        holder.histogramView.setValues(values.get(position), currentMax.get());
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public class HistogramHolder extends RecyclerView.ViewHolder {

        private PingHistogramView histogramView;

        private HistogramHolder(View itemView) {
            super(itemView);

            histogramView = itemView.findViewById(R.id.histogram);
        }
    }

    public void addValue(int value) {
        values.add(value);
        // The maximum is recomputed over all values. If it is unchanged, only the new bar is
        // inserted: [20, 30] plus 10 keeps 30. Adding 50 raises it, so every bar is rebound
        // against 50.
        Integer maxValue = Collections.max(values);
        if (maxValue.equals(currentMax.get())) {
            notifyItemInserted(values.size() - 1);
        }
        else {
            currentMax.set(maxValue);
            notifyDataSetChanged();

        }
    }

    /**
     * Only empties the list. currentMax keeps its value and no change is notified here.
     */
    public void clear() {
        values.clear();
    }
}
