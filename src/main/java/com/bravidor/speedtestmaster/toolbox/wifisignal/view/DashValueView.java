/*
 * A centred layout, inflated from a resource, that shows one text value. setValue() replaces the
 * text, and showEmpty() puts a dash placeholder in its place.
 */
package com.bravidor.speedtestmaster.toolbox.wifisignal.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravidor.speedtestmaster.R;

public class DashValueView extends LinearLayout {
    private TextView valueText;

    public DashValueView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        inflate(getContext(), R.layout.status_dash_value_layout, this);
        valueText = findViewById(R.id.item_value);
    }

    public void showEmpty() {
        setValue("— —");
    }

    public void setValue(String value) {
        this.valueText.setText(value);
    }
}
