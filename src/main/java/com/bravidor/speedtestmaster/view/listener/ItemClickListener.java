package com.bravidor.speedtestmaster.view.listener;

/**
 * Receives the item of a list row that was clicked.
 */
public interface ItemClickListener<T> {
    void onItemClick(T item);
}
