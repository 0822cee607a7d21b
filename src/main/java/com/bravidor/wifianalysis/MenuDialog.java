package com.bravidor.wifianalysis;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The Wi-Fi analysis menu: lists the pages by title; picking one hands its index to the listener
 * and closes the menu.
 */
public class MenuDialog extends Dialog {
    public MenuDialog(Context context, String[] pages, SelectionInterface listener) {
        super(context);
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, pages));
        list.setOnItemClickListener((parent, view, position, id) -> {
            listener.onSelected(position);
            dismiss();
        });
        setContentView(list);
    }
}
