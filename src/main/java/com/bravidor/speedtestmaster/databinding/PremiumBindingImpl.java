/*
 * Connects the premium screen's views to a SubscriptionViewModel through data binding. Setters and
 * LiveData callbacks only OR bits into mDirtyFlags and request a rebind. executeBindings later
 * takes and clears those bits under the lock and refreshes just the views whose masks they hit.
 * getShowBanner drives pollingView, getProducts drives the title, SKU list and action view, and
 * getSelectedPeriod drives the setSkuDesc text. The two included bindings receive the view model
 * and are invalidated, rebound and given the lifecycle owner along with this one.
 */
package com.bravidor.speedtestmaster.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PremiumBindingImpl extends PremiumBinding  {

    /**
     * Eight binding slots; under view slot 1 the two included layouts go to slots 6 and 7, in the
     * same order as the layout names.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(1, 
            new String[] {"layout_premium_top", "layout_premium_skus"},
            new int[] {6, 7},
            new int[] {com.bravidor.speedtestmaster.R.layout.layout_premium_top,
                com.bravidor.speedtestmaster.R.layout.layout_premium_skus});
        // No view is looked up by id alone; every bound view arrives through the tag-based
        // mapping.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    /**
     * Included SKU list binding at slot 7; it is held privately but gets the view model,
     * invalidation, lifecycle owner and rebinds like topBinding.
     */
    @Nullable
    private final com.bravidor.speedtestmaster.databinding.PremiumSkuListBinding mboundView7;
    @NonNull
    private final android.widget.TextView mboundView4;

    public PremiumBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills an eight-entry array indexed by slot, which the
        // private constructor then unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private PremiumBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observed local fields and matches cases 0 to 3 in onFieldChange;
        // slots map as 2 pollingView, 3 titleView, 5 actionView and 6 topBinding.
        super(bindingComponent, root, 4
            , (me.grantland.widget.AutofitTextView) bindings[3]
            , (com.bravidor.speedtestmaster.databinding.PremiumBadgeBinding) bindings[6]
            , (com.bravidor.speedtestmaster.view.DotPollingView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            );
        // Clears the binding tags that mapBindings used to find these views.
        this.titleView.setTag(null);
        this.pollingView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView7 = (com.bravidor.speedtestmaster.databinding.PremiumSkuListBinding) bindings[7];
        setContainedBinding(this.mboundView7);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.actionView.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x20 and schedules the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 lies inside every mask executeBindings tests (0x3b, 0x31, 0x32, 0x38,
                // 0x30), so a full invalidation refreshes every bound view.
                mDirtyFlags = 0x20L;
        }
        // The included bindings get their own full invalidation as well.
        topBinding.invalidateAll();
        mboundView7.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (topBinding.hasPendingBindings()) {
            return true;
        }
        if (mboundView7.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Only variable id 4, the same id this class reports in notifyPropertyChanged, is accepted;
     * any other id returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (4 == variableId) {
            setViewModel((com.bravidor.speedtestmaster.premium.viewmodel.SubscriptionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.bravidor.speedtestmaster.premium.viewmodel.SubscriptionViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x10 also lies in every mask, so a new view model re-reads all three LiveData
            // values and is passed on to both includes.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        topBinding.setLifecycleOwner(lifecycleOwner);
        mboundView7.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * localFieldId is the slot used at registration: 0 the banner LiveData, 1 products, 2
     * topBinding, 3 the selected period. A true return makes ViewDataBinding schedule a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVisibleFlag((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeSkus((androidx.lifecycle.MutableLiveData<java.util.List<com.android.billingclient.api.SkuDetails>>) object, fieldId);
            case 2 :
                return onChangeTopBinding((com.bravidor.speedtestmaster.databinding.PremiumBadgeBinding) object, fieldId);
            case 3 :
                return onChangeCount((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    /**
     * Each onChange handler reacts only to BR._all by setting its own bit; any other field id
     * returns false and triggers nothing.
     */
    private boolean onChangeVisibleFlag(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VisibleFlag, int fieldId) {
        if (fieldId == com.bravidor.speedtestmaster.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSkus(androidx.lifecycle.MutableLiveData<java.util.List<com.android.billingclient.api.SkuDetails>> Skus, int fieldId) {
        if (fieldId == com.bravidor.speedtestmaster.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 lies in none of executeBindings' masks, so a change inside topBinding only leads to
     * the closing executeBindingsOn calls.
     */
    private boolean onChangeTopBinding(com.bravidor.speedtestmaster.databinding.PremiumBadgeBinding TopBinding, int fieldId) {
        if (fieldId == com.bravidor.speedtestmaster.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCount(androidx.lifecycle.MutableLiveData<java.lang.Integer> Count, int fieldId) {
        if (fieldId == com.bravidor.speedtestmaster.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags in one locked step means bits set during the bind stay for
        // the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.bravidor.speedtestmaster.premium.viewmodel.SubscriptionViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelVisibleFlag = null;
        androidx.lifecycle.MutableLiveData<java.util.List<com.android.billingclient.api.SkuDetails>> viewModelSkus = null;
        int viewModelSkusGetValueSize = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelCount = null;
        java.lang.Boolean viewModelVisibleFlagGetValue = null;
        java.util.List<com.android.billingclient.api.SkuDetails> viewModelSkusGetValue = null;
        java.lang.Integer viewModelCountGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelVisibleFlagGetValue = false;
        boolean viewModelSkusGetValueSizeInt0 = false;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelCountGetValue = 0;

        // 0x3b is the union of the three read masks below; a products change (0x2) hits 0x3b and
        // 0x32 only, so the banner and period reads are skipped and pollingView is left alone.
        if ((dirtyFlags & 0x3bL) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {

                if (viewModel != null) {
                        // read viewModel.getShowBanner()
                        viewModelVisibleFlag = viewModel.getShowBanner();
                }

                // Registration runs on every pass for slot 0, so the observer follows whatever
                // LiveData the current view model returns; a null view model registers null.
                updateLiveDataRegistration(0, viewModelVisibleFlag);

                // A null LiveData or null value unboxes to false, so pollingView then gets false.
                if (viewModelVisibleFlag != null) {
                        // read viewModel.getShowBanner().getValue()
                        viewModelVisibleFlagGetValue = viewModelVisibleFlag.getValue();
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.getShowBanner().getValue())
                androidxDatabindingViewDataBindingSafeUnboxViewModelVisibleFlagGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelVisibleFlagGetValue);
            }
            if ((dirtyFlags & 0x32L) != 0) {

                if (viewModel != null) {
                        // read viewModel.getProducts()
                        viewModelSkus = viewModel.getProducts();
                }

                updateLiveDataRegistration(1, viewModelSkus);

                if (viewModelSkus != null) {
                        // read viewModel.getProducts().getValue()
                        viewModelSkusGetValue = viewModelSkus.getValue();
                }

                // A null product list counts as size 0, so the flag passed to the three views is
                // true only for a non-empty list.
                if (viewModelSkusGetValue != null) {
                    // read viewModel.getProducts().getValue().size()
                    viewModelSkusGetValueSize = viewModelSkusGetValue.size();
                }
                // read (viewModel.getProducts().getValue().size()) > (0)
                viewModelSkusGetValueSizeInt0 = (viewModelSkusGetValueSize) > (0);
            }
            if ((dirtyFlags & 0x38L) != 0) {

                if (viewModel != null) {
                        // read viewModel.getSelectedPeriod()
                        viewModelCount = viewModel.getSelectedPeriod();
                }

                // Same pattern for slot 3; a null selected period unboxes to 0.
                updateLiveDataRegistration(3, viewModelCount);

                if (viewModelCount != null) {
                        // read viewModel.getSelectedPeriod().getValue()
                        viewModelCountGetValue = viewModelCount.getValue();
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.getSelectedPeriod().getValue())
                androidxDatabindingViewDataBindingSafeUnboxViewModelCountGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelCountGetValue);
            }
        }
        if ((dirtyFlags & 0x32L) != 0) {

            com.bravidor.speedtestmaster.binding.VisibilityBindingAdapters.setVisibleGone(this.titleView, viewModelSkusGetValueSizeInt0);
            com.bravidor.speedtestmaster.binding.VisibilityBindingAdapters.setVisibleGone(this.mboundView7.getRoot(), viewModelSkusGetValueSizeInt0);
            com.bravidor.speedtestmaster.binding.VisibilityBindingAdapters.setVisibleGone(this.actionView, viewModelSkusGetValueSizeInt0);
        }
        // Only a new view model or a full invalidation pushes the view model into both includes.
        if ((dirtyFlags & 0x30L) != 0) {

                this.topBinding.setViewModel(viewModel);
                this.mboundView7.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            com.bravidor.speedtestmaster.binding.VisibilityBindingAdapters.setVisibleGone(this.pollingView, androidxDatabindingViewDataBindingSafeUnboxViewModelVisibleFlagGetValue);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            com.bravidor.speedtestmaster.binding.SkuBindingAdapters.setSkuDesc(this.mboundView4, androidxDatabindingViewDataBindingSafeUnboxViewModelCountGetValue);
        }
        // Included bindings always get a chance to run their own pending work, whatever bits were
        // set here.
        executeBindingsOn(topBinding);
        executeBindingsOn(mboundView7);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.getShowBanner()
        flag 1 (0x2L): viewModel.getProducts()
        flag 2 (0x4L): topBinding
        flag 3 (0x8L): viewModel.getSelectedPeriod()
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
    flag mapping end*/
}
