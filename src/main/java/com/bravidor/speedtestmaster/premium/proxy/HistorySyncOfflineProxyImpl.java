/*
 * Starts an offline history sync for VIP users: proxy receives the resolved user category,
 * activate passes this object to AppUtil.activate as its callback, and onNext then asks the
 * HistorySync singleton to sync offline records. Other categories, and a failed activation, do
 * nothing.
 */
package com.bravidor.speedtestmaster.premium.proxy;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.UserCategory;
import com.bravidor.speedtestmaster.history.sync.HistorySync;
import com.bravidor.speedtestmaster.http.BackCallback;

public class HistorySyncOfflineProxyImpl implements ProxyCallback, BackCallback {

    @Override
    public void proxy(UserCategory userCategory) {
        if (userCategory == UserCategory.VIP) {
            activate();
        }
    }

    private void activate() {
        AppUtil.activate(SpeedTestApplication.getInstance().getApplicationContext(), this);
    }

    @Override
    public void onNext() {
        toSyncRecords();
    }

    @Override
    public void onFailed() {

    }

    private void toSyncRecords() {
        HistorySync.getInstance().syncOffline();
    }
}
