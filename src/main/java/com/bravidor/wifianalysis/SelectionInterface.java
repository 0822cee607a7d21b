package com.bravidor.wifianalysis;

/**
 * Hears which page of the Wi-Fi analysis was picked in its menu.
 */
public interface SelectionInterface {
    void onSelected(int index);
}
