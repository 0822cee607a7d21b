/*
 * Refreshes the remote speed-test resource config when SpeedTestUtils reports the local copy
 * stale, tracking progress in the shared App.sLatestResLoadState: 2 while a request runs, 3 after
 * success and 4 after failure. The request's listener stores the reply and updates the app config
 * on success.
 */
package com.bravidor.speedtestmaster.core;

import android.text.TextUtils;

import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.request.HTTPTask;
import com.bravidor.speedtestmaster.request.STResRequest;
import com.bravidor.speedtestmaster.utils.IoUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

public class UpdateTestResTask implements Runnable{
    private static final String TAG = "UpdateTestResTask";
    @Override
    public void run() {
        try {
            // A state of 2 means a request is already running, so a second run only logs.
            if (SpeedTestUtils.isLocalTestResStale() && App.sLatestResLoadState != 2) {
                App.sLatestResLoadState = 2;
                STResRequest remoteConfigUpdateRequest = new STResRequest();
                remoteConfigUpdateRequest.setListener(new HTTPTask.RequestListener() {
                    @Override
                    public void success(String content) {
                        // The file and the last_load_res_time timestamp are written before the
                        // emptiness check, so they change even for an empty reply; only non-empty
                        // content replaces the config and sets sIsNetConnected.
                        IoUtils.writeContentToFiles(App.getApp(), content, "remote_resource_config.json");
                        SharedPreferenceUtil.saveLongParam(App.getApp(), "last_load_res_time", System.currentTimeMillis());
                        if (!TextUtils.isEmpty(content)) {
                            App.getApp().setSpeedTestConfigJson(content);
                            App.sIsNetConnected = true;
                        }
                        App.sLatestResLoadState = 3;
                        LogUtil.d(TAG, "STResRequest.run: update remote config success");
                        AppUtil.logEvent("api_load_res_succee");
                    }

                    @Override
                    public void error(String content) {
                        // Failure leaves the saved file and timestamp as they were.
                        App.sLatestResLoadState = 4;
                        LogUtil.d(TAG, "STResRequest.run: update remote config failed!");
                        AppUtil.logEvent("api_load_res_fail");
                    }
                });
                remoteConfigUpdateRequest.execute();
                AppUtil.logEvent("api_load_res_start");
            } else {
                LogUtil.d(TAG, "STResRequest.failed: update too frequently or is updating!");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
