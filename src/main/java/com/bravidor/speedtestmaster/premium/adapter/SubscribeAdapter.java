/*
 * Shows subscription products as a single-choice list. setProductList copies the products, selects
 * the first one flagged as default, and redraws. Tapping a row moves the selection, redraws every
 * row so only that row shows the checked icon, and reports the product to the listener.
 * getSelectedProduct returns the current choice for the purchase step.
 */
package com.bravidor.speedtestmaster.premium.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.premium.product.ProductVO;
import com.bravidor.speedtestmaster.view.recycler.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SubscribeAdapter extends RecyclerView.Adapter<SubscribeAdapter.Holder> {
    private static final String TAG = "SubscribeAdapter";
    private List<ProductVO> productList;
    private Context context;
    private OnItemClickListener<ProductVO> onItemClickListener;
    /**
     * Starts at 0. setSelectedPosition changes it only when some product is flagged as default;
     * otherwise the earlier value stays.
     */
    private int selectedPosition;

    public SubscribeAdapter(Context context) {
        this.productList = new ArrayList<>();
        this.context = context;
    }

    public void setProductList(List<ProductVO> productList) {
        // Copies into the adapter's own list, so later changes to the caller's list do not reach
        // the adapter.
        this.productList.clear();
        this.productList.addAll(productList);
        setSelectedPosition();
        notifyDataSetChanged();
    }

    private void setSelectedPosition() {
        for (int i = 0; i < productList.size(); i++) {
            ProductVO product = productList.get(i);
            if (product.isDefaultSelected()) {
                selectedPosition = i;
                // Stops at the first default, so if several products are flagged, the earliest one
                // wins.
                break;
            }
        }
    }

    public List<ProductVO> getProductList() {
        return productList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public SubscribeAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_premium_subscribe, parent, false);
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SubscribeAdapter.Holder holder, final int position) {
        ProductVO product = productList.get(position);
        if (product == null) return;

        holder.subscribePrice.setText(product.getSubscribePrice());
        if (position == selectedPosition) {
            holder.subscribeImageView.setBackgroundResource(R.drawable.ic_checlbox_selected);
        } else {
            holder.subscribeImageView.setBackgroundResource(R.drawable.ic_checkbox_unselected);
        }
        // The savings label is shown only when the product has non-empty save text, and is hidden
        // otherwise.
        if (!TextUtils.isEmpty(product.getSave())) {
            holder.saveInfo.setVisibility(View.VISIBLE);
            holder.saveInfo.setText(product.getSave());
        } else {
            holder.saveInfo.setVisibility(View.GONE);
        }

        // position is captured when the row is bound. notifyDataSetChanged rebinds all rows, so
        // the previously checked row switches back to the unchecked icon.
        holder.itemView.setOnClickListener(v -> {
            selectedPosition = position;
            notifyDataSetChanged();
            if (onItemClickListener != null) {
                onItemClickListener.onClick(productList.get(selectedPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        if (!CollectionUtils.isEmpty(productList)) {
            return productList.size();
        }
        return 0;
    }

    /**
     * Returns null for an empty list; otherwise returns the product at the selected index.
     */
    public ProductVO getSelectedProduct() {
        if (!CollectionUtils.isEmpty(productList)) {
            return productList.get(selectedPosition);
        }
        return null;
    }

    /**
     * Looks up the row's checkbox image, price and save views once, so binding does not search the
     * layout again.
     */
    public class Holder extends RecyclerView.ViewHolder {
        ImageView subscribeImageView;
        TextView subscribePrice;
        TextView saveInfo;

        private Holder(View itemView) {
            super(itemView);
            this.subscribeImageView = itemView.findViewById(R.id.iv_subscribe);
            this.subscribePrice = itemView.findViewById(R.id.tv_subscribe_price);
            this.saveInfo = itemView.findViewById(R.id.tv_save_info);
        }
    }
}
