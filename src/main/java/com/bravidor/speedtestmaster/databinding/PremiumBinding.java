/*
 * Declares the premium screen's bound views and its SubscriptionViewModel variable for data
 * binding; PremiumBindingImpl fills in setViewModel and the binding work.
 */
package com.bravidor.speedtestmaster.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bravidor.speedtestmaster.premium.viewmodel.SubscriptionViewModel;
import com.bravidor.speedtestmaster.view.DotPollingView;

import me.grantland.widget.AutofitTextView;

/**
 * Generated files from DataBinding.
 */
public abstract class PremiumBinding extends ViewDataBinding {
    /**
     * Set by the implementation's setViewModel, which also marks the binding dirty; getViewModel
     * just returns it.
     */
    @Bindable
    protected SubscriptionViewModel mViewModel;
    
@NonNull
public final AutofitTextView titleView;

/**
 * Binding of an included layout rather than a plain view, so it carries its own views and pending
 * bindings.
 */
@NonNull
public final PremiumBadgeBinding topBinding;

@NonNull
public final DotPollingView pollingView;

@NonNull
public final AppCompatTextView actionView;

    protected PremiumBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AutofitTextView titleView, PremiumBadgeBinding topBinding, DotPollingView pollingView
        , AppCompatTextView actionView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
        this.topBinding = topBinding;
        // Links the included badge binding to this one as its container right after it is stored.
        setContainedBinding(this.topBinding);
        this.pollingView = pollingView;
        this.actionView = actionView;
    }
    public abstract void setViewModel(@Nullable SubscriptionViewModel viewModel);

    @Nullable
    public SubscriptionViewModel getViewModel() {
        return mViewModel;
    }
}
