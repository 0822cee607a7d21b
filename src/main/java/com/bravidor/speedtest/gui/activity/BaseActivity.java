/*
 * Base activity for the app's screens. It hides the title bar, creates an ActionDispatcher and a
 * ProgressDialog in onCreate, and offers helpers to show or hide progress and toasts. It logs each
 * lifecycle step with the concrete subclass name and reports pause and resume to MobclickAgent
 * analytics. finish() always plays the back slide animations. Subclasses must call super.onCreate
 * before using progressDialog or helper, because both are null until then.
 */
package com.bravidor.speedtest.gui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.Toast;

import com.bravidor.speedtest.R;
import com.bravidor.speedtest.gui.activity.action.ActionDispatcher;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set when the field is initialized, so it always refers to this activity instance.
     */
    protected Context context = this;
    protected ProgressDialog progressDialog;
    private long exitTime;
    
    protected ActionDispatcher helper;

    /**
     * Does nothing until onCreate has built the dialog. If the dialog is already visible, only its
     * message changes.
     */
    protected void showProgressMessage(int resId) {
        if (progressDialog != null) {
            progressDialog.setMessage(getString(resId));

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }
    
    /**
     * Compares now with the time saved by the previous call, then saves now for the next call.
     * Example: a saved time of 1000 and a current time of 25000 give 24000 ms, which is more than
     * 20000, so the toast shows. The timestamp is shared in preferences across all subclasses and
     * app runs.
     */
    protected void showToastIfSlow(String text) {
        long currentTime = System.currentTimeMillis();
        long startTime = SharedPreferenceUtil.getLongParam(context, "start_time");
        SharedPreferenceUtil.saveLongParam(context, "start_time", currentTime);
        long intervalTime = currentTime - startTime;
        double intervalTimeInSecond = (double)intervalTime / 1000D;
        LogUtil.d("BaseActivity", "time interval : " +  intervalTimeInSecond + "s");
        if(intervalTime > 20000) {
            Toast.makeText(context, text , Toast.LENGTH_SHORT).show();
        }
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showToast(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish() {
        finish(R.anim.back_in_left, R.anim.back_out_right);
    }

    /**
     * overridePendingTransition must run right after finish() so that it applies to this close.
     */
    public void finish(int enterAnim, int exitAnim) {
        super.finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Class<? extends BaseActivity> clazz = getClass();
        LogUtil.d("BaseActivity", clazz + " : onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
        // This must run before any setContentView, so subclasses have to set their layout after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        helper = new ActionDispatcher(context);
        progressDialog = new ProgressDialog(this);
    }

    /**
     * Any Throwable from building the panel menu is printed and treated as not created, so the
     * menu is skipped instead of crashing the activity.
     */
    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        boolean create = false;
        try {
            create = super.onCreatePanelMenu(featureId, menu);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return create;
    }

    @Override
    protected void onDestroy() {
        Class<? extends BaseActivity> clazz = getClass();
        LogUtil.d("BaseActivity", clazz + " : onDestroy()");
        // The dialog is dismissed before destruction so that its window is not leaked.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key is consumed here, so it never opens an options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        Class<? extends BaseActivity> clazz = getClass();
        LogUtil.d("BaseActivity", clazz + " : onPause()");
        super.onPause();
        // MobclickAgent pause and resume calls must stay paired in every screen for analytics
        // sessions to be counted.
        MobclickAgent.onPause(context);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Class<? extends BaseActivity> clazz = getClass();
        LogUtil.d("BaseActivity", clazz + " : onRestoreInstanceState(Bundle savedInstanceState)");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        Class<? extends BaseActivity> clazz = getClass();
        LogUtil.d("BaseActivity", clazz + " : onResume()");
        super.onResume();
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Class<? extends BaseActivity> clazz = getClass();
        LogUtil.d("BaseActivity", clazz + " : onSaveInstanceState(Bundle outState)");
        super.onSaveInstanceState(outState);
    }
}
