/*
 * Shows hot-resource names in a grid of simple list items and reports the tapped HotResource to
 * the listener passed to setOnItemClickListener.
 */
package com.bravidor.speedtestmaster.toolbox.ping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.toolbox.ping.vo.HotResource;
import com.bravidor.speedtestmaster.view.recycler.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class HotResourceAdapter extends RecyclerView.Adapter<HotResourceAdapter.Holder>{

    private Context context;
    private List<HotResource> resourceList = new ArrayList<>();
    private OnItemClickListener<HotResource> listener;

    /**
     * The given entries are copied into the adapter's own list, so later changes to the caller's
     * list are not shown.
     */
    public HotResourceAdapter(Context context, List<HotResource> data) {
        this.context = context;
        resourceList.clear();
        resourceList.addAll(data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.simple_list_item, parent, false);
        return new HotResourceAdapter.Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // A null entry leaves the recycled row's text unchanged, but its tap still reaches the
        // listener with null, which callers must tolerate.
        HotResource resource = resourceList.get(position);
        if (resource != null) {
            holder.text.setText(resource.getName());
        }
        // The listener field is read at tap time, so a listener set after binding still receives
        // taps.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(resource);
            }
        });
    }

    @Override
    public int getItemCount() {
        return resourceList.size();
    }

    public class Holder extends RecyclerView.ViewHolder{
        private TextView text;
        private Holder(View itemView) {
            super(itemView);
            // The simple_list_item layout must contain a TextView with the id android.R.id.text1.
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
