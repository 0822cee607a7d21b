/*
 * Binds each ping Result to a row that shows its value, an optional unit and a title taken from a
 * string resource, using a list copied at construction.
 */
package com.bravidor.speedtestmaster.toolbox.ping.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.vo.Result;

import java.util.ArrayList;
import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.Holder> {

    private Context context;
    private List<Result> results = new ArrayList<>();

    public ResultAdapter(Context context, List<Result> data) {
        this.context = context;
        results.clear();
        // Copies the given entries, so this adapter does not follow later changes to the caller's
        // list.
        results.addAll(data);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_ping_result_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Result result = results.get(position);
        if (result != null) {
            holder.result.setText(result.getResult());
            // Visibility is set in both branches because rows are recycled. Without this, a unit
            // shown for one result would stay visible on a row that has none.
            if (!TextUtils.isEmpty(result.getUnit())) {
                holder.unit.setVisibility(View.VISIBLE);
                holder.unit.setText(result.getUnit());
            }
            else {
                holder.unit.setVisibility(View.GONE);
            }
            // getTitleResid is used as a string resource id, so it must name an existing resource.
            holder.title.setText(result.getTitleResid());
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public class Holder extends RecyclerView.ViewHolder{
        private TextView result;
        private TextView unit;
        private TextView title;

        private Holder(View itemView) {
            super(itemView);
            // The row layout must provide views with the ids result, unit and title.
            result = itemView.findViewById(R.id.result);
            unit = itemView.findViewById(R.id.unit);
            title = itemView.findViewById(R.id.title);
        }
    }
}
