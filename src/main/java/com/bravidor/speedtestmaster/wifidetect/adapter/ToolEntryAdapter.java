/*
 * Shows a single fixed entry row that leads to the premium screen; it binds no data, and the row's
 * only behaviour is its click handler.
 */
package com.bravidor.speedtestmaster.wifidetect.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.premium.PremiumActivity;
import com.bravidor.speedtestmaster.premium.PremiumSource;

public class ToolEntryAdapter extends RecyclerView.Adapter<ToolEntryAdapter.ToolEntryViewHolder> {
    @Override
    public void onBindViewHolder(@NonNull ToolEntryViewHolder holder, int position) {
        // A tap on the row opens PremiumActivity and passes the TOOL_DETECTER source value; the
        // listener is set again on each bind.
        holder.itemView.setOnClickListener(v -> PremiumActivity.start(holder.itemView.getContext(), PremiumSource.TOOL_DETECTER.getValue()));
    }

    @NonNull
    @Override
    public ToolEntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the VIP entry layout without attaching it, since RecyclerView attaches the row
        // itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_device_detect_vip_entry, parent, false);
        return new ToolEntryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, whatever the data.
        return 1;
    }

    public static class ToolEntryViewHolder extends RecyclerView.ViewHolder {
        public ToolEntryViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
