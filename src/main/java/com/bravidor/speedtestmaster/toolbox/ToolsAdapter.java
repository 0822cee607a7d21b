/*
 * Shows the toolbox entries from ToolsManager in a RecyclerView, one row per ToolsRouter in enum
 * declaration order. getItemViewType gives routers flagged isAd the AD type and all others THEME.
 * onCreateViewHolder inflates either a blank container or a tool row for that type.
 * onBindViewHolder then fills a tool row with icon, title and description and passes clicks to the
 * listener, or puts a native ad from AdManage into the container. notifyAd rebinds only the ad
 * positions, so an ad that was not ready at first bind can still be shown.
 */
package com.bravidor.speedtestmaster.toolbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.ad.ADShowStatus;
import com.bravidor.speedtestmaster.ad.AdManage;
import com.bravidor.speedtestmaster.ad.interfaces.IBaseAd;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.view.recycler.OnItemClickListener;

import java.util.List;

public class ToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each constant's ordinal is the int view type that RecyclerView passes back to
     * onCreateViewHolder.
     */
    private enum ITEM_TYPE {
        THEME,
        AD
    }

    private Context context;
    /**
     * This is the same list instance ToolsManager holds. getRouters fills it on first call, so it
     * is non-empty once the constructor has run.
     */
    private List<ToolsRouter> routers;
    private OnItemClickListener onItemClickListener;

    public ToolsAdapter(Context context) {
        this.context = context;
        this.routers = ToolsManager.getInstance().getRouters();
    }

    /**
     * The click lambda reads this field when the click happens, so a listener set after rows are
     * bound still receives their clicks.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than AD's ordinal gets a tool row.
        if (viewType == ITEM_TYPE.AD.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_blank, parent, false);
            return new AdHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_tools_item, parent,
                    false);
            return new ThemeHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The holder's class decides the branch. A null router leaves a tool row unbound.
        if (viewHolder instanceof ThemeHolder) {
            ThemeHolder holder = (ThemeHolder) viewHolder;
            ToolsRouter router =
                    routers.get(position);
            if (router != null) {
                holder.icon.setImageResource(router.getIconResId());
                holder.title.setText(router.getTitleResId());
                holder.description.setText(router.getDescriptionResId());
                // The listener receives the router itself, not the position; ToolsFragment casts
                // it back to ToolsRouter.
                holder.itemView.setOnClickListener(view -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(router);
                    }
                });
            }
        } else if (viewHolder instanceof AdHolder && context != null) {
            AdHolder holder = (AdHolder) viewHolder;
            showNativeAd(holder);
        }
    }

    /**
     * Looks up the ad held under the toolbox native unit id. If none is ready, the container is
     * set to GONE so the row takes no space, and a not-completed show event is logged. A later
     * notifyAd rebinds the row and tries again.
     */
    private void showNativeAd(AdHolder holder) {
        final String adUnitId = context.getString(R.string.native_toolbox_ad_unit_id);
        IBaseAd ad = AdManage.getInstance().getAD(adUnitId);
        if (ad != null) {
            holder.adContainer.setVisibility(View.VISIBLE);
            ad.show(holder.adContainer, R.layout.ad_native_view_toolbox);
        } else {
            holder.adContainer.setVisibility(View.GONE);
            AppUtil.logAdShowEvent(adUnitId, false, ADShowStatus.LOAD_NOT_COMPLETED.getValue());
        }
    }


    @Override
    public int getItemCount() {
        // With the current enum this returns 5: four tools plus the NATIVE_AD row.
        if (!CollectionUtils.isEmpty(routers)) {
            return routers.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 2 holds NATIVE_AD, whose isAd is true, so it gets the AD type;
        // positions 0, 1, 3 and 4 get THEME.
        if (!CollectionUtils.isEmpty(routers)) {
            ToolsRouter router = routers.get(position);
            return router == null || !router.isAd() ? ITEM_TYPE.THEME.ordinal() : ITEM_TYPE.AD.ordinal();
        }
        return ITEM_TYPE.THEME.ordinal();
    }

    /**
     * Looks up the three views of layout_tools_item once, when the holder is created.
     */
    public class ThemeHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        TextView description;

        private ThemeHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
            description = itemView.findViewById(R.id.tv_description);
        }
    }

    /**
     * Wraps layout_blank; the view with id blank is the FrameLayout the native ad is drawn into.
     */
    public class AdHolder extends RecyclerView.ViewHolder {

        FrameLayout adContainer;

        private AdHolder(@NonNull View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.blank);
        }
    }

    /**
     * Only positions whose router is an ad are rebound (index 2 with the current enum), so tool
     * rows are not redrawn.
     */
    public void notifyAd() {
        if (!CollectionUtils.isEmpty(routers)) {
            for (int i = 0; i < routers.size(); i++) {
                ToolsRouter router = routers.get(i);
                if (router != null && router.isAd()) {
                    notifyItemChanged(i);
                }
            }
        }
    }
}
