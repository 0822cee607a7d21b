/*
 * Centered header holding one detail text. updateUI writes any string into it, and reset puts back
 * a two-dash placeholder.
 */
package com.bravidor.speedtestmaster.toolbox.wifisignal.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravidor.speedtestmaster.R;

public class WifiSignalHeaderView extends LinearLayout {

    private TextView signalDetail;
    public WifiSignalHeaderView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        inflate(getContext(), R.layout.layout_wifi_signal_header_view, this);
        signalDetail = findViewById(R.id.detail);
    }

    public void updateUI(String text){
        signalDetail.setText(text);
    }

    public void reset(){
        updateUI("— —");
    }

}
