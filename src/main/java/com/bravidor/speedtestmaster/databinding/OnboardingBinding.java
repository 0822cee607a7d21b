/*
 * Declares the view references and the YearlyViewModel variable for the onboarding layout's data
 * binding; a concrete subclass supplies setViewModel and the binding logic.
 */
package com.bravidor.speedtestmaster.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.bravidor.speedtestmaster.premium.viewmodel.YearlyViewModel;

/**
 * Generated files from DataBinding.
 */
public abstract class OnboardingBinding extends ViewDataBinding {
    /**
     * Written by the subclass's setViewModel and returned unchanged by getViewModel.
     */
    @Bindable
    protected YearlyViewModel mViewModel;
    
@NonNull
public final View shadowView;

@NonNull
public final ImageView indicatorView;

@NonNull
public final ViewPager2 pager;

@NonNull
public final View buttonView;

@NonNull
public final View dividerView;

@NonNull
public final View closeView;

    /**
     * Hands the binding component, root view and count of observed local fields to
     * ViewDataBinding, then stores the six views exactly as passed in.
     */
    protected OnboardingBinding(Object _bindingComponent, View _root, int _localFieldCount
        , View shadowView, ImageView indicatorView, ViewPager2 pager
        , View buttonView, View dividerView, View closeView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.shadowView = shadowView;
        this.indicatorView = indicatorView;
        this.pager = pager;
        this.buttonView = buttonView;
        this.dividerView = dividerView;
        this.closeView = closeView;
    }
    public abstract void setViewModel(@Nullable YearlyViewModel viewModel);

    @Nullable
    public YearlyViewModel getViewModel() {
        return mViewModel;
    }
}
