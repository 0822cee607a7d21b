/*
 * Lists a string array in a ListView, one TextView row per entry, with the position as the item id
 * and the string as the item.
 */
package com.bravidor.speedtestmaster.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravidor.speedtestmaster.R;

/**
 * One row per entry of a bandwidth reference list.
 */
class BandwidthListAdapter extends BaseAdapter {
    private final Context context;
    private final String[] items;

    BandwidthListAdapter(BandwidthFragment fragment, Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are only stable while the array stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given. The bandwidth_item layout's root must be a
        // TextView, or the cast fails.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.bandwidth_item, parent, false));
        row.setText(items[position]);
        return row;
    }
}
