/*
 * Shows every test mode as a row in a RecyclerView and marks the mode that SpeedTestState
 * currently reports as selected. Rows come from TestModeRouter's constants in declaration order.
 * Each bind reads the row's icon and label from its constant and compares that constant with the
 * current mode. A click passes the constant to the registered listener and then rebinds all rows,
 * so any mode change the listener made shows up as a moved marker.
 */
package com.bravidor.speedtestmaster.base.testmode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.core.fastcom.SpeedTestState;
import com.bravidor.speedtestmaster.view.listener.ItemClickListener;

import java.util.Arrays;
import java.util.List;

public class TestModeAdapter extends RecyclerView.Adapter<TestModeAdapter.Holder> {

    private Context context;
    /**
     * A fixed list in enum declaration order, so adapter position n is the n-th constant.
     */
    private List<TestModeRouter> testModeRouters = Arrays.asList(TestModeRouter.values());
    private ItemClickListener<TestModeRouter> onItemClickListener;

    public TestModeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The list is built from the enum's constants, so in practice this returns the number of
        // constants.
        return CollectionUtils.isEmpty(testModeRouters) ? 0 : testModeRouters.size();
    }

    public void setOnItemClickListener(ItemClickListener<TestModeRouter> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TestModeRouter testModeRouter = testModeRouters.get(position);
        if (testModeRouter != null) {
            holder.icon.setImageResource(testModeRouter.getIconResId());
            holder.text.setText(testModeRouter.getTextResId());
            // The current mode is read from SpeedTestState on every bind, not stored in the
            // adapter. The else branch clears the image because holders are recycled and would
            // otherwise keep the marker from an earlier row.
            if (testModeRouter.equals(SpeedTestState.getInstance().getMode())) {
                holder.select.setImageResource(R.drawable.mode_selected_icon_2);
            } else {
                holder.select.setImageBitmap(null);
            }

            // With two modes, position 1 is the last row, so its divider is hidden and row 0 keeps
            // a visible one. Both branches set visibility so that recycled holders are reset.
            if (position == testModeRouters.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(testModeRouter);
                }
                // Runs after the listener, so the rebind sees any mode the listener has just set.
                notifyDataSetChanged();
            });
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_mode, parent, false);
        return new Holder(view);
    }

    static class Holder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView text;
        ImageView select;
        View divider;

        private Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_icon);
            text = view.findViewById(R.id.tv_text);
            select = view.findViewById(R.id.iv_select);
            divider = view.findViewById(R.id.divider);
        }
    }

}
