/*
 * Turns a resolved category into a premium verdict for its listener. A VIP user with
 * "is_sync_historical_records" true, or unset, triggers AppUtil.activate with this object as the
 * RequestCallback, whose onSuccess or onFailed then decides. Anyone else gets onNotPremium at
 * once. The listener is dereferenced unchecked, so it must be non-null.
 */
package com.bravidor.speedtestmaster.premium.category;

import com.bravidor.speedtestmaster.api.RequestCallback;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.UserCategory;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

public class PremiumActivator implements CategoryCallback, RequestCallback {

    private Callback listener;

    public PremiumActivator(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void onUserCategory(UserCategory category) {
        if (category == UserCategory.VIP && BaseSharedPreferencesUtil.getBoolean("is_sync_historical_records", true)) {
            AppUtil.activate(this);
        } else {
            listener.onNotPremium();
        }
    }

    @Override
    public void onSuccess() {
        listener.onPremium();
    }

    @Override
    public void onFailed() {
        listener.onNotPremium();
    }

    public interface Callback {
        void onPremium();

        void onNotPremium();
    }
}
