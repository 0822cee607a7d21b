/*
 * Keeps the floating window in line with the saved "float" setting each time a broadcast arrives.
 * If the setting is off it posts a dismiss task. If the setting is on it posts a show task when
 * the window is hidden, or a refresh task when the window is already visible. All work is posted
 * to a Handler rather than run inside onReceive.
 */
package com.bravidor.speedtest.broacast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.bravidor.speedtest.gui.activity.App;
import com.bravidor.speedtest.gui.view.FloatWindowView;

public class FloatWindowUpdateReceiver extends BroadcastReceiver {

    String logTag = "FloatWindowUpdateReceiver";
    private Context context;

    /**
     * new Handler() binds to the looper of the thread that builds the receiver, so the posted
     * tasks run there after onReceive returns.
     */
    private Handler handler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;       
        // The setting is checked first, so a disabled window is dismissed whether or not it is
        // showing.
        if (!App.loadFloatWindowStatus(context, "float")) {
            handler.post(new DismissFloatWindowTask(this, context));
        }else{
            if (!FloatWindowView.isShowing()) {
                Log.v(logTag, "FloatWindow:onCreate");
                handler.post(new ShowFloatWindowTask(this, context));
            }else if(FloatWindowView.isShowing()){
                handler.post(new RefreshFloatWindowTask(this, context));
            }
        }
    }

}
