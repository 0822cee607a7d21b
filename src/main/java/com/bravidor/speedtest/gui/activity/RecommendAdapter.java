/*
 * Feeds a list view from one mixed list, choosing each row's layout by the item's runtime type.
 * RecommendAppEntry items become app rows, and anything else is cast to RecommendEntry and shown
 * as a category row. getViewTypeCount and getItemViewType together make the list recycle a layout
 * only into rows of the same type, so getView can reuse convertView without checking which layout
 * it holds. Icons load through the shared ImageLoader, and download taps go back to the owning
 * activity.
 */
package com.bravidor.speedtest.gui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravidor.speedtest.R;
import com.bravidor.wifianalysis.RecommendApp;
import com.bravidor.wifianalysis.RecommendAppEntry;
import com.bravidor.wifianalysis.RecommendEntry;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The result page's recommendations: category rows (how the speed suits games, video, shopping
 * and browsing) and app rows whose download button opens the app's download page.
 */
class RecommendAdapter extends BaseAdapter {
    private static final int TYPE_CATEGORY = 0;
    private static final int TYPE_APP = 1;
    private final TestSpeedResultActivity activity;
    /**
     * Holds RecommendAppEntry and RecommendEntry objects. It may be null, in which case getCount
     * reports no rows, so the list asks for none.
     */
    private final List<?> entries;

    RecommendAdapter(TestSpeedResultActivity activity, List<?> entries) {
        this.activity = activity;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two type constants, because the list view needs every view type to be
        // below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return entries.get(position) instanceof RecommendAppEntry ? TYPE_APP : TYPE_CATEGORY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (getItemViewType(position) == TYPE_APP) {
            // The view type guarantees that a recycled view came from the app layout. The download
            // listener is set again on each bind, so a recycled row opens its current app's
            // address and not the one it showed before.
            View view = convertView != null ? convertView : inflater.inflate(R.layout.result_recommend_app, parent, false);
            RecommendApp app = ((RecommendAppEntry) entries.get(position)).app;
            ((TextView) view.findViewById(R.id.recommend_app_name)).setText(app.name);
            ((TextView) view.findViewById(R.id.recommend_app_brief)).setText(app.brief);
            ImageLoader.getInstance().displayImage(app.iconUrl, (ImageView) view.findViewById(R.id.recommend_app_icon));
            view.findViewById(R.id.recommend_app_download).setOnClickListener(v -> activity.down(app.downloadUrl));
            return view;
        }
        View view = convertView != null ? convertView : inflater.inflate(R.layout.result_recommend_entry, parent, false);
        // Every entry that is not an app entry is cast here, so the list may hold only these two
        // kinds; any other type throws ClassCastException.
        RecommendEntry entry = (RecommendEntry) entries.get(position);
        ((TextView) view.findViewById(R.id.recommend_title)).setText(entry.title);
        ((TextView) view.findViewById(R.id.recommend_state)).setText(entry.state);
        ImageLoader.getInstance().displayImage(entry.iconUrl, (ImageView) view.findViewById(R.id.recommend_icon));
        return view;
    }
}
