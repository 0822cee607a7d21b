/*
 * Tints the badge's right icon from the view model's selected period. setViewModel, or a change of
 * the observed selected-period LiveData, sets a dirty bit and requests a rebind. executeBindings
 * then snapshots and clears the bits, re-registers the LiveData in slot 0, reads its value and
 * passes it to SkuBindingAdapters.setPremiumTopBg. The bits are 0x1 for a selected-period change,
 * 0x2 for a replaced view model and 0x4 for a full rebind.
 */
package com.bravidor.speedtestmaster.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.binding.SkuBindingAdapters;
import com.bravidor.speedtestmaster.premium.viewmodel.SubscriptionViewModel;

public class PremiumBadgeBindingImpl extends PremiumBadgeBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        includes = null;
        // Only text_up_to is looked up by id, at bindings index 2, and it becomes leftIcon. The
        // tagged right icon sits at index 1.
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.text_up_to, 2);
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with the single
     * full-rebind bit 0x4.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public PremiumBadgeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }
    private PremiumBadgeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field slot, for the selected-period LiveData registered in executeBindings.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            );
        this.rightIcon.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 4 is the only one accepted; any other id returns false, so the caller learns
        // the variable does not belong to this layout.
        if (4 == variableId) {
            setViewModel((SubscriptionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SubscriptionViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onCountChanged((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onCountChanged(androidx.lifecycle.MutableLiveData<java.lang.Integer> object, int fieldId) {
        // Field id 0 means the LiveData value itself changed; other ids are ignored and schedule
        // no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the bits under the lock means a change that arrives during binding
        // sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer viewModelSelectedIndexGetValue = null;
        SubscriptionViewModel viewModel = this.viewModel;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelSelectedIndex = null;

        // Mask 0x7 covers all three bits, so any change re-reads the LiveData, and re-registering
        // keeps slot 0 on the current view model's LiveData.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    viewModelSelectedIndex = viewModel.getSelectedPeriod();
                }
                updateLiveDataRegistration(0, viewModelSelectedIndex);


                if (viewModelSelectedIndex != null) {
                    viewModelSelectedIndexGetValue = viewModelSelectedIndex.getValue();
                }
        }
        // A null view model or an unset LiveData value unboxes to 0, so the adapter then receives
        // 0.
        if ((dirtyFlags & 0x7L) != 0) {

                // background follows the selected index
                SkuBindingAdapters.setPremiumTopBg(rightIcon, ViewDataBinding.safeUnbox(viewModelSelectedIndexGetValue));
        }
    }
}
