/*
 * Backs a grid with the fragment's app list and binds each cell's name and icon. Icons load
 * through the shared image loader with the fragment's first-display listener.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The toolbox's grid of other apps: icon and name of each.
 */
class OtherAppAdapter extends BaseAdapter {
    private final MoreFragment fragment;
    /**
     * Typed as List<?>, but every element must be a RecommendApp, because getView casts it.
     */
    private final List<?> apps;

    OtherAppAdapter(MoreFragment fragment, List<?> apps) {
        this.fragment = fragment;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; only a new one is inflated from more_other_app_item.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.more_other_app_item, parent, false);
        RecommendApp app = (RecommendApp) apps.get(position);
        ((TextView) view.findViewById(R.id.other_app_name)).setText(app.name);
        ImageLoader.getInstance().displayImage(app.iconUrl, (ImageView) view.findViewById(R.id.other_app_icon),
                fragment.animateFirstListener);
        return view;
    }
}
