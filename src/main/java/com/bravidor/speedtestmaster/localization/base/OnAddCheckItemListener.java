/*
 * Lets the check list ask its host to scroll to a vertical offset.
 */
package com.bravidor.speedtestmaster.localization.base;

public interface OnAddCheckItemListener {
    void scrollTo(int top);
}
