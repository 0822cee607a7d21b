/*
 * Shows the traffic view model's period label in the header's firstText. setViewModel, or a change
 * to the label's ObservableField, sets a dirty bit and requests a rebind. executeBindings
 * snapshots the bits, re-registers the field in slot 0, reads it and sets the text. The bits are
 * 0x1 for a label change, 0x2 for a replaced view model and 0x4 for a full rebind.
 */
package com.bravidor.speedtestmaster.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.TrafficViewModel;

public class TrafficMonitorHeaderBindingImpl extends TrafficMonitorHeaderBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        includes = null;
        // Three views are looked up by id at indexes 2 to 4 and passed to the base together with
        // the tagged firstText at index 1; only firstText is bound to data.
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.text_down, 2);
        viewsWithIds.put(R.id.text_down_speed, 3);
        viewsWithIds.put(R.id.text_down_amount, 4);
    }
    /**
     * All bits are set at first; the constructor's invalidateAll replaces them with 0x4.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public TrafficMonitorHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
    }
    private TrafficMonitorHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field slot, used for the period label.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.firstText.setTag(null);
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
        // Id 4 is the only variable this layout accepts.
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
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onTextChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onTextChanged(androidx.databinding.ObservableField<java.lang.String> object, int fieldId) {
        // Field id 0 is the whole-object change that ObservableField.set reports; other ids are
        // ignored.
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
        // Reading and clearing under the lock means a label change during binding is kept for the
        // next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TrafficViewModel viewModel = this.viewModel;
        java.lang.String viewModelPeriodlabelGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelPeriodlabel = null;

        // Mask 0x7 covers every bit, so any change re-reads the label.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    viewModelPeriodlabel = viewModel.getPeriodLabel();
                }
                // updateRegistration is the observable variant, used because the label is an
                // ObservableField rather than LiveData. It moves the listener when the view model
                // changes.
                updateRegistration(0, viewModelPeriodlabel);


                if (viewModelPeriodlabel != null) {
                    viewModelPeriodlabelGet = viewModelPeriodlabel.get();
                }
        }
        // A null view model or an unset field yields null text, which clears firstText.
        if ((dirtyFlags & 0x7L) != 0) {
            this.firstText.setText(viewModelPeriodlabelGet);
        }
    }
}
