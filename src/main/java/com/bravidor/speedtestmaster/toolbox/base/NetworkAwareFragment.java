/*
 * Base fragment for tools that react to connectivity. It inflates the subclass layout once and
 * hands it to initView. For each created view it observes UIRepository's connection state and
 * turns each event into one of three hooks. Subclasses supply getLayoutRes and initView and
 * override only the hooks they need; the ad scene list is empty and logEvent does nothing.
 */
package com.bravidor.speedtestmaster.toolbox.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.bravidor.speedtestmaster.ad.AdScene;
import com.bravidor.speedtestmaster.base.BaseFragment;
import com.bravidor.speedtestmaster.base.UIRepository;

import java.util.ArrayList;
import java.util.List;

public abstract class NetworkAwareFragment extends BaseFragment {
    /**
     * Kept across view destruction, so a later onCreateView returns the same inflated tree without
     * calling initView again.
     */
    private View contentView;

    @Override
    protected List<AdScene> getAdSceneTypes() {
        return new ArrayList<>();
    }

    @Override
    protected void logEvent() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutRes(), null);
            initView(contentView);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view lifecycle owner removes this observer when the view is destroyed, so re-created
        // views do not stack observers. LiveData redelivers the latest value on each new observe,
        // so a hook can run again for an unchanged state.
        UIRepository.INSTANCE.getConnectionState().observe(getViewLifecycleOwner(), new Observer<ConnectionStateEvent>() {
            @Override
            public void onChanged(ConnectionStateEvent connectionStateEvent) {
                // UNKNOWN matches no branch and calls no hook.
                NetworkState state = connectionStateEvent.getState();
                if (state == NetworkState.NETWORK_MOBILE) {
                    NetworkAwareFragment.this.onNetworkMobile();
                } else if (state == NetworkState.NETWORK_WIFI) {
                    onNetworkWifi();
                } else if (state == NetworkState.NETWORK_NONE) {
                    onNetworkNone();
                }
            }
        });
    }

    @LayoutRes
    protected abstract int getLayoutRes();

    protected abstract void initView(View contentView);

    protected void onNetworkNone() {}

    protected void onNetworkMobile() {}

    protected void onNetworkWifi() {}
}
