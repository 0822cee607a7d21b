/*
 * Settings screen that flips one on/off switch, either for the floating window or for the status
 * bar notification, chosen by the "type" extra. onResume loads the saved state and titles for that
 * type, and onPause saves the checkbox state back. A row click flips the checkbox and then posts a
 * matching toggle task on a Handler.
 */
package com.bravidor.speedtest.gui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.bravidor.speedtest.R;

public class FloatWindowSwitchActivity extends BaseActivity {

    String TAG = "FloatWindowSwitchActivity";

    CheckedTextView switchCheckedTextView;

    private TextView titleTextView;

    private TextView data_setting;

    // 0: float window, 1: status bar notification
    int type = -1;

    private Handler changeHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_window_switch);
        // The launching intent must carry extras; without a "type" value, type stays -1 and every
        // switch below does nothing.
        Bundle bundle = getIntent().getExtras();
        type = bundle.getInt("type", -1);
        this.switchCheckedTextView = findViewById(R.id.item_switch);
        titleTextView = findViewById(R.id.float_window_switch_title);
        data_setting = findViewById(R.id.title_row);
        findViewById(R.id.row).setOnClickListener(onclick);
        changeHandler = new Handler();
    }

    /**
     * Saving in onPause means the checkbox state is persisted whenever the screen leaves the
     * foreground, not only on exit.
     */
    @Override
    protected void onPause() {
        super.onPause();
        switch (type) {
            case 0:
                // Type 0 saves under "float", which FloatWindowUpdateReceiver reads to decide
                // whether to show the window.
                App.saveFloatWindowStatus(context, "float",
                        switchCheckedTextView.isChecked());
                break;
            case 1:
                App.saveFloatWindowStatus(context, "statusbar",
                        switchCheckedTextView.isChecked());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        switch (type) {
            case 0:
                switchCheckedTextView.setChecked(App
                        .loadFloatWindowStatus(context, "float"));
                titleTextView.setText(R.string.float_window_setting_item_float_window_title);
                data_setting.setText(R.string.float_window_setting_item_float_window);
                break;
            case 1:
                // Status bar state is read with loadStatusBar, but in onPause it is saved with
                // saveFloatWindowStatus; both use the "statusbar" key.
                switchCheckedTextView.setChecked(App
                        .loadStatusBar(context, "statusbar"));
                titleTextView.setText(R.string.float_window_setting_item_status_bar_title);
                data_setting.setText(R.string.float_window_setting_item_status_bar_title);
        }
    }

    private View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The checkbox flips before the task is posted, so the task runs after the new state
            // is visible on the view.
            switchCheckedTextView.setChecked(!switchCheckedTextView.isChecked());
            switch (type) {
                case 0:
                    changeFloatService();
                    break;
                case 1:
                    changeStatusBar();
            }

        }

    };

    /**
     * Posting defers the toggle until the current click handling has finished on the thread that
     * ran onCreate.
     */
    final void changeFloatService() {
        changeHandler.post(new FloatServiceToggleTask(this));
    }

    final void changeStatusBar() {
        changeHandler.post(new StatusBarToggleTask(this));
    }
}
