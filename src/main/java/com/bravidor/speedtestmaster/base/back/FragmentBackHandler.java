package com.bravidor.speedtestmaster.base.back;

/**
 * A fragment that handles the back press itself; true means it consumed the press.
 */
public interface FragmentBackHandler {
    boolean onBackPressed();
}
