/*
 * Shows the traffic summary from a TrafficViewModel: four usage texts, a loading view and a
 * permission prompt, each fed by one observable field. Setters and field changes only set bits in
 * mDirtyFlags under this object's lock. executeBindings takes and clears the bits at once, then
 * rebinds only the views whose own bit, model bit or full-rebind bit is set. Each rebound view
 * also re-registers its field, so the fields of a replaced model stop driving the views.
 */
package com.bravidor.speedtestmaster.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravidor.speedtestmaster.toolbox.traffic_monitor.TrafficViewModel;

/**
 * Binding of the fragment_traffic layout. Slots: 0 root, 1 period label (tvDate), 2 mobile, 3 Wi-Fi,
 * 4 total usage, 5 loading view, 6 permission prompt (tvPermission). Dirty bits 0x1..0x20 are the
 * six observed fields in that order, 0x40 the view model, 0x80 a full rebind.
 */
public class TrafficMonitorSummaryBindingImpl extends TrafficMonitorSummaryBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        includes = null;
        // No view is looked up by id; mapBindings fills the seven slots from the layout alone.
        viewsWithIds = null;
    }
    /**
     * All bits start set, so hasPendingBindings reports true from construction; the constructor's
     * invalidateAll then narrows this to 0x80.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final View rootView;
    @NonNull
    private final View loadingView;
    @NonNull
    private final View permissionView;

    public TrafficMonitorSummaryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
    }
    private TrafficMonitorSummaryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Six local field slots, one per observed field in executeBindings, numbered 0 to 5 in the
        // same order as the dirty bits.
        super(bindingComponent, root, 6
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.rootView = (View) bindings[0];
        this.rootView.setTag(null);
        this.firstText.setTag(null);
        this.secondText.setTag(null);
        this.thirdText.setTag(null);
        this.fourthText.setTag(null);
        this.loadingView = (View) bindings[5];
        this.loadingView.setTag(null);
        this.permissionView = (View) bindings[6];
        this.permissionView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // This assigns rather than ors, because 0x80 alone already selects every view:
                // each mask in executeBindings includes it.
                mDirtyFlags = 0x80L;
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
        if (4 == variableId) {
            setViewModel((TrafficViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable TrafficViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // The bit is or'd in so that pending field bits survive. Because 0x40 is in every
            // mask, all six views are rebound and re-registered against the new model.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // fieldId 0 is the whole-field change that an ObservableField reports when set.
        if (fieldId == 0 && localFieldId >= 0 && localFieldId < 6) {
            synchronized (this) {
                    // Slot n sets bit 1<<n. A change on slot 3 (total usage) sets 0x8, which only
                    // the 0xc8 test matches, so only fourthText is rewritten.
                    mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        // Other field ids, and slots outside 0 to 5, leave the flags unchanged and report false.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are taken and cleared in one locked step, so a change arriving during this
            // pass sets a fresh bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TrafficViewModel viewModel = this.viewModel;
        androidx.databinding.ObservableField<java.lang.String> viewModelPeriodLabel = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelMobileUsage = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelWifiUsage = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelTotalUsage = null;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelLoading = null;
        androidx.databinding.ObservableField<java.lang.Boolean> viewModelPermissionGranted = null;

        // With no model, every field stays null: the registrations below receive null, the texts
        // are cleared and both flags count as false.
        if (viewModel != null) {
            viewModelPeriodLabel = viewModel.getPeriodLabel();
            viewModelMobileUsage = viewModel.getMobileUsage();
            viewModelWifiUsage = viewModel.getWifiUsage();
            viewModelTotalUsage = viewModel.getTotalUsage();
            viewModelLoading = viewModel.getLoading();
            viewModelPermissionGranted = viewModel.getPermissionGranted();
        }
        // Each view is rebound when its field changed, the view model was replaced (0x40) or
        // everything was invalidated (0x80). A null field shows empty text or counts as false.
        if ((dirtyFlags & 0xc1L) != 0) {
            updateRegistration(0, viewModelPeriodLabel);
            this.firstText.setText(viewModelPeriodLabel != null ? viewModelPeriodLabel.get() : null);
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            updateRegistration(1, viewModelMobileUsage);
            this.secondText.setText(viewModelMobileUsage != null ? viewModelMobileUsage.get() : null);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            updateRegistration(2, viewModelWifiUsage);
            this.thirdText.setText(viewModelWifiUsage != null ? viewModelWifiUsage.get() : null);
        }
        if ((dirtyFlags & 0xc8L) != 0) {
            updateRegistration(3, viewModelTotalUsage);
            this.fourthText.setText(viewModelTotalUsage != null ? viewModelTotalUsage.get() : null);
        }
        if ((dirtyFlags & 0xd0L) != 0) {
            updateRegistration(4, viewModelLoading);
            // safeUnbox turns a null Boolean into false, so an unset loading flag is passed as
            // false.
            boolean loading = safeUnbox(viewModelLoading != null ? viewModelLoading.get() : null);
            com.bravidor.speedtestmaster.binding.VisibilityBindingAdapters.setVisibleGone(this.loadingView, loading);
        }
        if ((dirtyFlags & 0xe0L) != 0) {
            updateRegistration(5, viewModelPermissionGranted);
            // A null permission field also counts as not granted here.
            boolean granted = safeUnbox(viewModelPermissionGranted != null ? viewModelPermissionGranted.get() : null);
            // The prompt to grant usage access shows until access is confirmed.
            com.bravidor.speedtestmaster.binding.VisibilityBindingAdapters.setVisibleGone(this.permissionView, !granted);
        }
    }
}
