/*
 * Drives a three-item subscription picker from a SubscriptionViewModel. Three included
 * layout_item_sku bindings show the monthly, yearly and in-app products from the model's LiveData,
 * one product per item. The model's selected period decides which item is marked selected and
 * whether the header icon shows. A click on an item reaches onItemClick, which calls selectPeriod
 * with that item's period, and changes to the observed LiveData come back through onFieldChange.
 * executeBindings ends by running pending bindings on all three children. The dirty bits are 0x1
 * for the nested item, 0x2 for the selected period, 0x4 yearly, 0x8 monthly, 0x10 in-app, 0x20 for
 * a replaced view model and 0x40 for a full rebind.
 */
package com.bravidor.speedtestmaster.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.binding.VisibilityBindingAdapters;
import com.bravidor.speedtestmaster.listener.PositionClickListener;
import com.bravidor.speedtestmaster.premium.viewmodel.SubscriptionViewModel;

public class PremiumSkuListBindingImpl extends PremiumSkuListBinding implements PositionClickListener.OnItemClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        // There are seven binding slots; the three items included under index 1, the content
        // layout, land at indexes 3, 4 and 5, each inflated from layout_item_sku.
        includes = new androidx.databinding.ViewDataBinding.IncludedLayouts(7);
        includes.setIncludes(1, 
            new String[] {"layout_item_sku", "layout_item_sku", "layout_item_sku"},
            new int[] {3, 4, 5},
            new int[] {com.bravidor.speedtestmaster.R.layout.layout_item_sku, 
            com.bravidor.speedtestmaster.R.layout.layout_item_sku, 
            com.bravidor.speedtestmaster.R.layout.layout_item_sku});
        viewsWithIds = new android.util.SparseIntArray();
        // The guideline is found by id and lands at index 6.
        viewsWithIds.put(R.id.guideline, 6);
    }
    /**
     * All bits are set at first; the constructor's invalidateAll replaces this with 0x40, which
     * every mask in executeBindings includes.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * The item at index 3, bound to the monthly product and position 0.
     */
    @Nullable
    private final com.bravidor.speedtestmaster.databinding.SkuItemBinding skuFirstBinding;
    /**
     * The item at index 5, bound to the in-app product and position 2.
     */
    @Nullable
    private final com.bravidor.speedtestmaster.databinding.SkuItemBinding skuSecondBinding;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener firstClickListener;
    @Nullable
    private final android.view.View.OnClickListener secondClickListener;
    @Nullable
    private final android.view.View.OnClickListener thirdClickListener;

    public PremiumSkuListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
    }
    private PremiumSkuListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are five local field slots: slot 0 is handled as the nested skuItemBinding, slot 1
        // is the selected period, and slots 2 to 4 are the yearly, monthly and in-app LiveData.
        // The nested item at index 4 is the middle one and carries the yearly product and position
        // 1.
        super(bindingComponent, root, 5
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (com.bravidor.speedtestmaster.databinding.SkuItemBinding) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            );
        this.iconView.setTag(null);
        this.contentLayout.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.skuFirstBinding = (com.bravidor.speedtestmaster.databinding.SkuItemBinding) bindings[3];
        // Each included item is registered as contained, like skuItemBinding in the base
        // constructor.
        setContainedBinding(this.skuFirstBinding);
        this.skuSecondBinding = (com.bravidor.speedtestmaster.databinding.SkuItemBinding) bindings[5];
        setContainedBinding(this.skuSecondBinding);
        setRootTag(root);
        // listeners
        firstClickListener = new PositionClickListener(this, 2);
        secondClickListener = new PositionClickListener(this, 3);
        thirdClickListener = new PositionClickListener(this, 1);
        // This is called last because invalidateAll also touches the three children, which must
        // already be assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x40L;
        }
        // The children are invalidated too, so a full rebind of the list refreshes every item
        // card.
        skuFirstBinding.invalidateAll();
        skuItemBinding.invalidateAll();
        skuSecondBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in any child counts as pending for the list, since executeBindings runs the
        // children's bindings.
        if (skuFirstBinding.hasPendingBindings()) {
            return true;
        }
        if (skuItemBinding.hasPendingBindings()) {
            return true;
        }
        if (skuSecondBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 4 is accepted; other ids return false.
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
            // Bit 0x20 is in every LiveData mask, so a new view model re-reads and re-registers
            // all four LiveData.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Forwarding the owner gives the nested items the same lifecycle owner as the list.
        super.setLifecycleOwner(lifecycleOwner);
        skuFirstBinding.setLifecycleOwner(lifecycleOwner);
        skuItemBinding.setLifecycleOwner(lifecycleOwner);
        skuSecondBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateLiveDataRegistration calls: slot 1 sets bit 0x2, slot 2
        // sets 0x4, slot 3 sets 0x8 and slot 4 sets 0x10. Slot 0 sets 0x1, which no update mask
        // includes, so it only leads to the child pass at the end of executeBindings.
        switch (localFieldId) {
            case 0 :
                return onSkuBindingChanged((com.bravidor.speedtestmaster.databinding.SkuItemBinding) object, fieldId);
            case 1 :
                return onSelectedIndexChanged((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onTitleChanged((androidx.lifecycle.LiveData<com.android.billingclient.api.SkuDetails>) object, fieldId);
            case 3 :
                return onSkuListChanged((androidx.lifecycle.LiveData<com.android.billingclient.api.SkuDetails>) object, fieldId);
            case 4 :
                return onPriceChanged((androidx.lifecycle.LiveData<com.android.billingclient.api.SkuDetails>) object, fieldId);
        }
        return false;
    }
    private boolean onSkuBindingChanged(com.bravidor.speedtestmaster.databinding.SkuItemBinding object, int fieldId) {
        // In this and the handlers below, only field id 0 counts as a change; other ids return
        // false and schedule nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onSelectedIndexChanged(androidx.lifecycle.MutableLiveData<java.lang.Integer> object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onTitleChanged(androidx.lifecycle.LiveData<com.android.billingclient.api.SkuDetails> object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onSkuListChanged(androidx.lifecycle.LiveData<com.android.billingclient.api.SkuDetails> object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onPriceChanged(androidx.lifecycle.LiveData<com.android.billingclient.api.SkuDetails> object, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshotting and clearing under the lock means bits set during binding wait for the next
        // pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SubscriptionViewModel viewModel = this.viewModel;
        com.android.billingclient.api.SkuDetails inapp = null;
        boolean selectedIndexGetValueViewModelSelectedViewModelSelectedIndexInteger0 = false;
        boolean selectedIndexGetValueViewModelSelectedViewModelSelectedIndexInteger2 = false;
        boolean view2SelectedIndexGetValueViewModelSelectedViewModelSelectedIndexInteger2 = false;
        com.android.billingclient.api.SkuDetails viewModelSkuListYearly = null;
        com.android.billingclient.api.SkuDetails viewModelSkuListMonthlyGetValue = null;

        // Mask 0x7e is every bit but 0x1; each inner mask pairs one LiveData bit with the
        // view-model and full-rebind bits.
        if ((dirtyFlags & 0x7eL) != 0) {
            if ((dirtyFlags & 0x62L) != 0) {
                LiveData<java.lang.Integer> viewModelSelectedIndex = null;
                if (viewModel != null) {
                    viewModelSelectedIndex = viewModel.getSelectedPeriod();
                }
                // Re-registering on every pass keeps slot 1 pointed at the current view model's
                // LiveData.
                updateLiveDataRegistration(1, viewModelSelectedIndex);

                java.lang.Integer viewModelSelectedIndexGetValue = null;
                if (viewModelSelectedIndex != null) {
                    viewModelSelectedIndexGetValue = viewModelSelectedIndex.getValue();
                }

                // A null view model or value unboxes to 0, which selects the first item. For
                // example, a value of 1 selects the middle item and gives iconView true, while a
                // value of 5 matches none of the comparisons, so no item is selected.
                int androidxDatabindingViewDataBindingSafeUnboxViewModelSelectedIndexGetValue = ViewDataBinding.safeUnbox(viewModelSelectedIndexGetValue);
                // which of the three items is selected
                selectedIndexGetValueViewModelSelectedViewModelSelectedIndexInteger0 = androidxDatabindingViewDataBindingSafeUnboxViewModelSelectedIndexGetValue == 1;
                selectedIndexGetValueViewModelSelectedViewModelSelectedIndexInteger2 = androidxDatabindingViewDataBindingSafeUnboxViewModelSelectedIndexGetValue == 2;
                view2SelectedIndexGetValueViewModelSelectedViewModelSelectedIndexInteger2 = androidxDatabindingViewDataBindingSafeUnboxViewModelSelectedIndexGetValue == 0;
            }
            // The yearly product feeds the middle item.
            if ((dirtyFlags & 0x64L) != 0) {
                LiveData<com.android.billingclient.api.SkuDetails> viewModelSkuListYearly2 = null;
                if (viewModel != null) {
                    viewModelSkuListYearly2 = viewModel.getYearlyProduct();
                }
                updateLiveDataRegistration(2, viewModelSkuListYearly2);

                if (viewModelSkuListYearly2 != null) {
                    viewModelSkuListYearly = viewModelSkuListYearly2.getValue();
                }
            }
            if ((dirtyFlags & 0x68L) != 0) {
                LiveData<com.android.billingclient.api.SkuDetails> viewModelSkuListMonthly = null;
                if (viewModel != null) {
                    viewModelSkuListMonthly = viewModel.getMonthlyProduct();
                }
                updateLiveDataRegistration(3, viewModelSkuListMonthly);

                if (viewModelSkuListMonthly != null) {
                    viewModelSkuListMonthlyGetValue = viewModelSkuListMonthly.getValue();
                }
            }
            if ((dirtyFlags & 0x70L) != 0) {
                LiveData<com.android.billingclient.api.SkuDetails> viewModelSkuListInapp1 = null;
                if (viewModel != null) {
                    viewModelSkuListInapp1 = viewModel.getInAppProduct();
                }
                updateLiveDataRegistration(4, viewModelSkuListInapp1);

                if (viewModelSkuListInapp1 != null) {
                    inapp = viewModelSkuListInapp1.getValue();
                }
            }
        }

        // The header icon follows only the middle item: it gets true just when period 1 is
        // selected.
        if ((dirtyFlags & 0x62L) != 0) {

                VisibilityBindingAdapters.setVisibleInvisible(iconView, selectedIndexGetValueViewModelSelectedViewModelSelectedIndexInteger0);
                skuItemBinding.setSelected(selectedIndexGetValueViewModelSelectedViewModelSelectedIndexInteger0);
                skuFirstBinding.setSelected(view2SelectedIndexGetValueViewModelSelectedViewModelSelectedIndexInteger2);
                skuSecondBinding.setSelected(selectedIndexGetValueViewModelSelectedViewModelSelectedIndexInteger2);
        }
        // Click listeners and fixed positions are applied only on a full rebind.
        if ((dirtyFlags & 0x40L) != 0) {

                skuItemBinding.getRoot().setOnClickListener(firstClickListener);
                skuItemBinding.setPosition(1);
                skuFirstBinding.getRoot().setOnClickListener(thirdClickListener);
                skuFirstBinding.setPosition(0);
                skuSecondBinding.getRoot().setOnClickListener(secondClickListener);
                skuSecondBinding.setPosition(2);
        }
        // Each product goes to its own item: yearly to the middle, monthly to the first and in-app
        // to the second, and a null value is passed through as it is.
        if ((dirtyFlags & 0x64L) != 0) {
                skuItemBinding.setSkuDetails(viewModelSkuListYearly);
        }
        if ((dirtyFlags & 0x68L) != 0) {
                skuFirstBinding.setSkuDetails(viewModelSkuListMonthlyGetValue);
        }
        if ((dirtyFlags & 0x70L) != 0) {
                skuSecondBinding.setSkuDetails(inapp);
        }
        // batch executePendingBindings
        ViewDataBinding.executeBindingsOn(skuFirstBinding);
        // With the call before it, each child applies the values set above within this same pass
        // instead of waiting for its own rebind.
        ViewDataBinding.executeBindingsOn(skuItemBinding);
        ViewDataBinding.executeBindingsOn(skuSecondBinding);
    }

    /**
     * Callback for source id 3 from the second item; it selects period 2 and does nothing while no
     * view model is set.
     */
    private void _internalCallbackOnItemClick(int sourceId , android.view.View callbackArg_0) {
        SubscriptionViewModel viewModel = this.viewModel;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelViewModel0 = false;

        androidxDatabindingViewDataBindingSafeUnboxViewModelViewModel0 = (viewModel) != (null);
        if (androidxDatabindingViewDataBindingSafeUnboxViewModelViewModel0) {
            viewModel.selectPeriod(callbackArg_0, 2);
        }
    }
    /**
     * Callback for source id 2 from the middle item; it selects period 1 when a view model is set.
     */
    private void _internalCallbackOnItemClick1(int sourceId , android.view.View callbackArg_0) {
        SubscriptionViewModel viewModel = this.viewModel;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelViewModel0 = false;

        androidxDatabindingViewDataBindingSafeUnboxViewModelViewModel0 = (viewModel) != (null);
        if (androidxDatabindingViewDataBindingSafeUnboxViewModelViewModel0) {
            viewModel.selectPeriod(callbackArg_0, 1);
        }
    }
    /**
     * Callback for source id 1 from the first item; it selects period 0 when a view model is set.
     */
    private void _internalCallbackOnItemClick0(int sourceId , android.view.View callbackArg_0) {
        SubscriptionViewModel viewModel = this.viewModel;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelViewModel0 = false;

        androidxDatabindingViewDataBindingSafeUnboxViewModelViewModel0 = (viewModel) != (null);
        if (androidxDatabindingViewDataBindingSafeUnboxViewModelViewModel0) {
            viewModel.selectPeriod(callbackArg_0, 0);
        }
    }
    @Override
    public final void onItemClick(int index, android.view.View arg1) {
        // Ids other than 1, 2 and 3 are ignored.
        switch(index) {
            case 1: {
                 _internalCallbackOnItemClick0(index, arg1);
                 break;
            }
            case 2: {
                 _internalCallbackOnItemClick1(index, arg1);
                 break;
            }
            case 3: {
                 _internalCallbackOnItemClick(index, arg1);
                 break;
            }
        }
    }
}
