/*
 * Declares the traffic monitor screen's bound views, among them the included header binding, and
 * its AppTrafficBase variable; TrafficMonitorBindingImpl supplies setViewModel and the binding
 * work.
 */
package com.bravidor.speedtestmaster.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.toolbox.traffic_monitor.app.AppTrafficBase;
import com.bravidor.speedtestmaster.view.DotPollingView;

/**
 * Generated files from DataBinding.
 */
public abstract class TrafficMonitorBinding extends ViewDataBinding {
    /**
     * Written by the implementation's setViewModel and returned as is by getViewModel.
     */
    @Bindable
    protected AppTrafficBase mViewModel;
    
@NonNull
public final TrafficMonitorHeaderBinding headerBinding;

@NonNull
public final DotPollingView pollingView;

@NonNull
public final RecyclerView recyclerView;

    /**
     * Passes the count of observed local fields to ViewDataBinding before the views are stored.
     */
    protected TrafficMonitorBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TrafficMonitorHeaderBinding headerBinding, DotPollingView pollingView, RecyclerView recyclerView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerBinding = headerBinding;
        // Links the included header binding to this one as its container.
        setContainedBinding(this.headerBinding);
        this.pollingView = pollingView;
        this.recyclerView = recyclerView;
    }
    public abstract void setViewModel(@Nullable AppTrafficBase viewModel);

    @Nullable
    public AppTrafficBase getViewModel() {
        return mViewModel;
    }
}
