/*
 * Chooses between local and remote history for a listener. VIP users whose stored
 * historical-records sync flag is on go through AppUtil.activate with this object as the callback;
 * its onNext reports onRemote and its onFailed reports onLocal. Every other case reports onLocal
 * at once. The listener must be non-null, since each path calls it without a check.
 */
package com.bravidor.speedtestmaster.premium.proxy;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.UserCategory;
import com.bravidor.speedtestmaster.http.BackCallback;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

public class HistorySyncProxyImpl implements ProxyCallback, BackCallback {

    private OnSyncListener onSyncListener;

    public HistorySyncProxyImpl(OnSyncListener onSyncListener) {
        super();
        this.onSyncListener = onSyncListener;
    }

    @Override
    public void proxy(UserCategory userCategory) {
        if (userCategory == UserCategory.VIP && BaseSharedPreferencesUtil.getBoolean(BaseSharedPreferencesUtil.IS_SYNC_HISTORICAL_RECORDS, false)) {
            activate();
        } else {
            onSyncListener.onLocal();
        }
    }

    private void activate() {
        AppUtil.activate(SpeedTestApplication.getInstance().getApplicationContext(), this);
    }

    @Override
    public void onNext() {
        onSyncListener.onRemote();
    }

    @Override
    public void onFailed() {
        onSyncListener.onLocal();
    }

    public interface OnSyncListener {
        void onLocal();

        void onRemote();
    }
}
