/*
 * Single-method click callback that receives the clicked view.
 */
package com.bravidor.speedtestmaster.base;

import android.view.View;

public interface OnMultipleClickListener {
    void onClick(View view);
}
