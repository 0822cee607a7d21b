/*
 * Shows purchasable products in a RecyclerView with a single highlighted selection. setProducts
 * replaces the list and selects the default item. onBindViewHolder draws each row and installs a
 * click handler that moves the selection, redraws every row and reports the chosen product.
 * getSelectedProduct reads back the current choice.
 */
package com.bravidor.speedtestmaster.premium.guide;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.view.listener.ItemClickListener;
import com.bravidor.speedtestmaster.vo.ProductVO;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

    private Context context;
    /**
     * Owned by the adapter; getProducts returns this live list, so edits made through it are not
     * shown until the adapter is notified.
     */
    private List<ProductVO> products = new ArrayList<>();
    private ItemClickListener<ProductVO> itemClickListener;
    /**
     * Index into products of the highlighted row; starts at 0.
     */
    private int selectedIndex;

    public ProductAdapter(Context context) {
        this.context = context;
    }

    /**
     * Picks the first product marked default; if none is marked, selectedIndex keeps its previous
     * value, which is 0 on a fresh adapter.
     */
    private void selectDefault() {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).isDefaultSelected()) {
                selectedIndex = i;
                break;
            }
        }
    }

    public List<ProductVO> getProducts() {
        return products;
    }

    public ProductVO getSelectedProduct() {
        if (!CollectionUtils.isEmpty(products)) {
            return products.get(selectedIndex);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProductVO product = products.get(position);
        // A null entry returns early, so the recycled row keeps whatever it last showed.
        if (product == null) return;
        holder.periodText.setText(product.getPeriodText(context));
        holder.priceText.setText(product.getPrice());
        if (position == selectedIndex) {
            holder.layout.setBackgroundResource(R.drawable.line_box_accent);
        } else {
            holder.layout.setBackgroundResource(R.drawable.line_box_unselected);
        }
        // TextUtils.isEmpty treats null and "" alike, so a product without a saving hides the
        // label.
        if (!TextUtils.isEmpty(product.getSave())) {
            holder.saveText.setVisibility(View.VISIBLE);
            holder.saveText.setText(product.getSave());
        } else {
            holder.saveText.setVisibility(View.GONE);
        }
        // position is captured at bind time; notifyDataSetChanged rebinds every row, so the old
        // and new highlights both refresh and each handler gets a fresh position.
        holder.itemView.setOnClickListener(v -> {
            selectedIndex = position;
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(products.get(selectedIndex));
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * datas must be non-null; the selection is recomputed before the redraw so the default row is
     * highlighted on first bind.
     */
    public void setProducts(List<ProductVO> datas) {
        products.clear();
        products.addAll(datas);
        selectDefault();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (!CollectionUtils.isEmpty(products)) {
            return products.size();
        }
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView periodText;
        TextView priceText;
        TextView saveText;

        private ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.product_layout);
            periodText = itemView.findViewById(R.id.period_text);
            priceText = itemView.findViewById(R.id.price_text);
            saveText = itemView.findViewById(R.id.save_text);
        }
    }

    public void setOnItemClickListener(ItemClickListener<ProductVO> listener) {
        itemClickListener = listener;
    }
}
