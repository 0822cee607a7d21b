/*
 * Click listener bound to one fixed position, so a single callback can serve many rows and still
 * learn which row and view was clicked.
 */
package com.bravidor.speedtestmaster.listener;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {

    final OnItemClickCallback callback;
    final int position;

    public PositionClickListener(OnItemClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        this.callback.onItemClick(position, v);
    }

    public interface OnItemClickCallback {
        void onItemClick(int position, View view);
    }
}
