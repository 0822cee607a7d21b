/*
 * Declares the three result-page views that code outside the binding reaches directly, plus the
 * ResultViewModel variable. SpeedResultBindingImpl sets every other view from the model by looking
 * it up under the root.
 */
package com.bravidor.speedtestmaster.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bravidor.speedtestmaster.resultui.ResultViewModel;
import com.bravidor.speedtestmaster.view.ScrollViewExt;

/**
 * Binding of the speed_result layout (the result page) to a ResultViewModel.
 */
public abstract class SpeedResultBinding extends ViewDataBinding {
    @Bindable
    protected ResultViewModel mViewModel;

    @NonNull
    public final View hintLayout;

    @NonNull
    public final ScrollViewExt scrollView;

    @NonNull
    public final View spaceScrollBottom;

    protected SpeedResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                 View hintLayout, ScrollViewExt scrollView, View spaceScrollBottom) {
        super(_bindingComponent, _root, _localFieldCount);
        this.hintLayout = hintLayout;
        this.scrollView = scrollView;
        this.spaceScrollBottom = spaceScrollBottom;
    }

    public abstract void setViewModel(@Nullable ResultViewModel viewModel);

    /**
     * Returns the last model passed to setViewModel, or null if none has been set or null was set.
     */
    @Nullable
    public ResultViewModel getViewModel() {
        return mViewModel;
    }
}
