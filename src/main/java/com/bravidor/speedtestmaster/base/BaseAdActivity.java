/*
 * Base for screens that show ads: every subclass gets an ad controller in onCreate. When the
 * subclass names ad scenes, an AdLifecycleObserver for them follows the activity's lifecycle from
 * onCreate until onDestroy.
 */
package com.bravidor.speedtestmaster.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.ad.AdLifecycleObserver;
import com.bravidor.speedtestmaster.ad.AdScene;
import com.bravidor.speedtestmaster.ad.controller.AdController;
import com.bravidor.speedtestmaster.ad.controller.AdControllerImpl;

import java.util.List;

public abstract class BaseAdActivity extends BaseActivity {

    private AdLifecycleObserver adLifecycleObserver;
    protected AdController adInvocation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adInvocation = new AdControllerImpl(this);
        // getAdSceneTypes is called twice here, so a subclass should return the same scenes each
        // time; a null or empty list means no observer.
        if (!CollectionUtils.isEmpty(getAdSceneTypes())) {
            adLifecycleObserver = new AdLifecycleObserver(getAdSceneTypes()) ;
            getLifecycle().addObserver(adLifecycleObserver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adLifecycleObserver != null) {
            // Removed only if onCreate added it.
            getLifecycle().removeObserver(adLifecycleObserver);
        }
    }

    protected abstract List<AdScene> getAdSceneTypes();
}
