/*
 * Single-method callback that passes a value of type T to onClick.
 */
package com.bravidor.speedtestmaster.view.recycler;

public interface OnItemClickListener<T> {
    void onClick(T data);
}
