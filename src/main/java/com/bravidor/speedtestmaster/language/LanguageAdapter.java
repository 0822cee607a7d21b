/*
 * Lists the display names held as keys in LocaleManager's locale map, in the map's insertion
 * order, and marks one as selected. The selection starts as LocaleManager's current language name.
 * A tap on a different row moves the selection, rebinds every row and passes the name to the
 * listener set by the activity.
 */
package com.bravidor.speedtestmaster.language;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.view.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    /**
     * Filled once in the constructor by copying the map's keys, so later changes to the map do not
     * show up here.
     */
    private List<String> items = new ArrayList<>();
    private String selectedItem;
    private ItemClickListener<String> onItemClickListener;
    private Context context;

    public LanguageAdapter(Context context) {
        this.context = context;
        items.addAll(LocaleManager.getInstance().locales.keySet());
        // This can be empty or null when no name is saved and no entry matches the device
        // language; binding then falls back to row 0.
        selectedItem = LocaleManager.getInstance().getCurrentLanguageName();
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
        String item = items.get(position);
        if (!TextUtils.isEmpty(item)) {
            holder.title.setText(item);
        }
        // A row is highlighted when nothing is selected and it is the first row, or when its name
        // equals the selection. In the first case the selection is set to that name. So with no
        // saved language and an unmatched device locale, "English" (row 0) becomes selected on
        // first bind.
        if ((TextUtils.isEmpty(selectedItem) && position == 0) || (!TextUtils.isEmpty(selectedItem) && TextUtils.equals(selectedItem, item))) {
            selectedItem = item;
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.text_main));
            holder.check.setVisibility(View.GONE);
        }
        // Hides the divider under the last row only.
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener((v) -> {
            if (!TextUtils.equals(selectedItem, item)) {
                selectedItem = item;
                // A full rebind is needed because the previously checked row, wherever it sits,
                // must lose its highlight.
                this.notifyDataSetChanged();
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(item);
                }
            }
        });
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.itemview_language_items, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(ItemClickListener<String> listener) {
        this.onItemClickListener = listener;
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder{

        private TextView title;
        private ImageView check;
        private View divider;

        private LanguageViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            check = itemView.findViewById(R.id.item_check);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
