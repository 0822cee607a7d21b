/*
 * Binds one subscription item card to a SkuDetails object and a selected flag. setSkuDetails and
 * setSelected store the value, set their dirty bit and request a rebind, and executeBindings then
 * updates only the views whose bits are set. The details feed the icon, the period text and the
 * price text. The selected flag switches the two marks, the icon visibility, the price colour and
 * the card background. Nothing is observed, so onFieldChange never schedules work.
 */
package com.bravidor.speedtestmaster.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.binding.SkuBindingAdapters;
import com.bravidor.speedtestmaster.binding.VisibilityBindingAdapters;

/**
 * Binds one subscription item to its SkuDetails and a selected flag. Dirty bits: 0x1 details, 0x2
 * position, 0x4 selected, 0x8 full rebind.
 */
public class PremiumSkuItemBinding extends SkuItemBinding {

    /**
     * With no id lookups, every mapped view at indexes 1 to 6 is found through its binding tag,
     * and index 0 is the root.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final android.util.SparseIntArray viewsWithIds = null;
    /**
     * All bits are set at first; the constructor's invalidateAll narrows this to 0x8, which both
     * masks in executeBindings include.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    private final android.widget.ImageView iconView;

    public PremiumSkuItemBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
    }

    private PremiumSkuItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent
                , root
                , 0
                , (android.view.View) bindings[4]
                , (android.view.View) bindings[3]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[6]
        );
        // These tags are only needed to locate the views in mapBindings, so they are cleared here.
        this.selectedMark.setTag(null);
        this.unselectedMark.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.iconView = (android.widget.ImageView) bindings[2];
        this.iconView.setTag(null);
        this.contentLayout.setTag(null);
        this.periodView.setTag(null);
        this.priceView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 3, 1 and 2 map to details, position and selected; each cast throws
        // ClassCastException if a caller passes the wrong type.
        if (3 == variableId) {
            setSkuDetails((com.android.billingclient.api.SkuDetails) variable);
        } else if (1 == variableId) {
            setPosition((java.lang.Integer) variable);
        } else if (2 == variableId) {
            setSelected((java.lang.Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setSkuDetails(@Nullable com.android.billingclient.api.SkuDetails skuDetails) {
        // Bit 0x1 triggers only the details block, and notifyPropertyChanged(3) tells listeners of
        // the bindable property.
        this.skuDetails = skuDetails;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setPosition(@Nullable java.lang.Integer position) {
    }
    @Override
    public void setSelected(@Nullable java.lang.Boolean selected) {
        // Bit 0x4 triggers only the selection block, so changing the selection does not re-run the
        // SkuDetails adapters.
        this.selected = selected;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered as a local field, so there are no field changes to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.android.billingclient.api.SkuDetails skuDetails = this.skuDetails;
        java.lang.Boolean skuselected = this.selected;
        java.lang.String skuDetailsPrice = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxSkuselected = false;
        int priceisSkuselectedVIEWVISIBLEVIEWGONE = 0;
        android.graphics.drawable.Drawable contentLayoutAndroidDrawableContentLayoutGetContextSkuselectedNBg = null;
        boolean skuselectedSKuselected = false;

        // Mask 0x9 means details changed or full rebind; a null SkuDetails leaves the price null,
        // which clears the price text.
        if (((dirtyFlags & 0x9L) != 0)) {
            if(skuDetails != null) {
                skuDetailsPrice = skuDetails.getPrice();
            }
        }

        if((dirtyFlags & 0xcL) != 0) {
            // safeUnbox turns a null Boolean into false, so an unset flag renders as unselected.
            // For example, selected = null gives false, so the price uses
            // R.color.sku_price_unselected, the card gets R.drawable.sku_card_unselected and
            // unselectedMark receives true.
            androidxDatabindingViewDataBindingSafeUnboxSkuselected = ViewDataBinding.safeUnbox(skuselected);
            if((dirtyFlags & 0xcL) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxSkuselected) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }

            // price text color and item background depend on the selection state
            priceisSkuselectedVIEWVISIBLEVIEWGONE = ViewDataBinding.getColorFromResource(priceView, androidxDatabindingViewDataBindingSafeUnboxSkuselected ? R.color.text_highlight : R.color.sku_price_unselected);
            contentLayoutAndroidDrawableContentLayoutGetContextSkuselectedNBg = AppCompatResources.getDrawable(contentLayout.getContext(), androidxDatabindingViewDataBindingSafeUnboxSkuselected ? R.drawable.sku_card_selected : R.drawable.sku_card_unselected);
            // unselectedMark receives the opposite value of the one given to selectedMark and
            // iconView.
            skuselectedSKuselected = ViewDataBinding.safeUnbox(java.lang.Boolean.valueOf(!androidxDatabindingViewDataBindingSafeUnboxSkuselected));
        }

        // This uses the same mask as the computation above, so the views only change when their
        // inputs were recomputed.
        if((dirtyFlags & 0xcL) != 0) {

                VisibilityBindingAdapters.setVisibleInvisible(selectedMark, androidxDatabindingViewDataBindingSafeUnboxSkuselected);
                VisibilityBindingAdapters.setVisibleGone(unselectedMark, skuselectedSKuselected);
                VisibilityBindingAdapters.setVisibleGone(iconView, androidxDatabindingViewDataBindingSafeUnboxSkuselected);
                ViewBindingAdapter.setBackground(this.contentLayout, contentLayoutAndroidDrawableContentLayoutGetContextSkuselectedNBg);
                priceView.setTextColor(priceisSkuselectedVIEWVISIBLEVIEWGONE);
        }
        // The icon and period adapters receive the SkuDetails as it is, including null when none
        // is set.
        if((dirtyFlags & 0x9L) != 0) {

                SkuBindingAdapters.setSkuIcon(iconView, skuDetails);
                SkuBindingAdapters.setSkuPeriod(periodView, skuDetails);
                TextViewBindingAdapter.setText(priceView, skuDetailsPrice);
        }
    }
}
