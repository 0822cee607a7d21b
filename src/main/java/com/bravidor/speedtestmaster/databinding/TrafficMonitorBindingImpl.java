/*
 * Binds an AppTrafficBase view model to the traffic monitor screen: its loading ObservableField
 * controls pollingView, and the view model itself is forwarded to the included header. Changes
 * only set bits in mDirtyFlags and request a rebind. executeBindings takes and clears those bits
 * under the lock, runs just the updates whose masks they hit, then always lets the header binding
 * execute.
 */
package com.bravidor.speedtestmaster.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TrafficMonitorBindingImpl extends TrafficMonitorBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Four binding slots: the header layout is included under the root at slot 2, and
        // recycler_view is found by id into slot 3.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"layout_app_traffic_header"},
            new int[] {2},
            new int[] {com.bravidor.speedtestmaster.R.layout.layout_app_traffic_header});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.bravidor.speedtestmaster.R.id.recycler_view, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public TrafficMonitorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private TrafficMonitorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 matches the two onFieldChange cases; slots map as 0 root, 1 pollingView, 2
        // headerBinding and 3 recyclerView.
        super(bindingComponent, root, 2
            , (com.bravidor.speedtestmaster.databinding.TrafficMonitorHeaderBinding) bindings[2]
            , (com.bravidor.speedtestmaster.view.DotPollingView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            );
        this.pollingView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies in both masks used by executeBindings (0xd and 0xc), so a full
                // invalidation refreshes pollingView and the header's view model.
                mDirtyFlags = 0x8L;
        }
        headerBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (headerBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 4 is accepted; other ids return false.
        if (4 == variableId) {
            setViewModel((com.bravidor.speedtestmaster.toolbox.traffic_monitor.app.AppTrafficBase) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.bravidor.speedtestmaster.toolbox.traffic_monitor.app.AppTrafficBase ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 is also in both masks, so a new view model re-reads loading and is pushed to the
            // header.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        headerBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId 0 is the loading field registered through updateRegistration and 1 the
        // header binding; true means a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelField((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeHeaderBinding((com.bravidor.speedtestmaster.databinding.TrafficMonitorHeaderBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelField(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelField, int fieldId) {
        if (fieldId == com.bravidor.speedtestmaster.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 is in neither mask, so a header change only leads to the final executeBindingsOn
     * call.
     */
    private boolean onChangeHeaderBinding(com.bravidor.speedtestmaster.databinding.TrafficMonitorHeaderBinding HeaderBinding, int fieldId) {
        if (fieldId == com.bravidor.speedtestmaster.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags in one locked step keeps bits set during the bind for the
        // next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.bravidor.speedtestmaster.toolbox.traffic_monitor.app.AppTrafficBase viewModel = mViewModel;
        boolean pollingVisible = false;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelField = null;
        java.lang.Boolean viewModelFieldGet = null;

        // A loading change sets 0x1, which hits 0xd but not 0xc, so only pollingView is updated
        // and the header keeps its view model.
        if ((dirtyFlags & 0xdL) != 0) {

            if (viewModel != null) {
                    // read viewModel.getLoading()
                    viewModelField = viewModel.getLoading();
            }

            // Re-registers slot 0 on each pass so later loading changes from the current view
            // model reach onFieldChange; a null view model gives null.
            updateRegistration(0, viewModelField);

            // A null field or null value unboxes to false for pollingView.
            if (viewModelField != null) {
                    // read viewModel.getLoading().get()
                    viewModelFieldGet = viewModelField.get();
            }

                    // read (viewModel.getLoading().get())
                    pollingVisible = androidx.databinding.ViewDataBinding.safeUnbox(viewModelFieldGet);
        }
        if ((dirtyFlags & 0xcL) != 0) {

                this.headerBinding.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            com.bravidor.speedtestmaster.binding.VisibilityBindingAdapters.setVisibleGone(this.pollingView, pollingVisible);
        }
        // The header binding runs its own pending work on every pass.
        executeBindingsOn(headerBinding);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.getLoading()
        flag 1 (0x2L): headerBinding
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
