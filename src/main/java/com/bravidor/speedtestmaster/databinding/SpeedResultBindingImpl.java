/*
 * Fills the result page from a ResultViewModel on each rebind. executeBindings reads every
 * observable field and live data of the model, writes text, color and visibility into views found
 * by id under the root, and registers each source in its own numbered slot. A change on any slot,
 * a new model or invalidateAll sets the single dirty flag, and the whole page is rebound, not just
 * the changed view. That flag is the only state shared between the setters and the binding pass,
 * and it is guarded by this object's lock.
 */
package com.bravidor.speedtestmaster.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import com.bravidor.speedtestmaster.BR;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.resultui.ResultViewModel;

/**
 * Binds the speed_result views to the ResultViewModel's fields: every observable field and live
 * data it reads is registered, and any change rebinds the page.
 */
public class SpeedResultBindingImpl extends SpeedResultBinding {
    /**
     * This is the number of slots executeBindings registers: 22 text fields in slots 0 to 21, the
     * speed color in 22, seven visibility flags in 23 to 29 and the two live data in 30 and 31,
     * for 32 in total. Adding a source means raising this.
     */
    private static final int OBSERVED_FIELDS = 32;
    private final View root;
    private boolean dirty;

    public SpeedResultBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, OBSERVED_FIELDS, root.findViewById(R.id.hint_layout),
                root.findViewById(R.id.scroll_view), root.findViewById(R.id.space_scroll_bottom));
        this.root = root;
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable ResultViewModel viewModel) {
        mViewModel = viewModel;
        synchronized (this) {
            dirty = true;
        }
        notifyPropertyChanged(BR.viewModel);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == BR.viewModel) {
            setViewModel((ResultViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Every slot and field id marks the page dirty and returns true, so each reported change
        // leads to a full rebind.
        synchronized (this) {
            dirty = true;
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is cleared before the model is read, so a change reported while this pass
            // runs sets it again instead of being lost.
            dirty = false;
        }
        ResultViewModel vm = mViewModel;
        // With no model, the views keep whatever they last showed.
        if (vm == null) {
            return;
        }
        int field = 0;
        text(field++, R.id.tvResultTitle, vm.getResultTitle());
        text(field++, R.id.tvDownloadValue, vm.getDownloadValue());
        text(field++, R.id.tvDownloadUnit, vm.getDownloadUnit());
        text(field++, R.id.tvUploadValue, vm.getUploadValue());
        text(field++, R.id.tvUploadUnit, vm.getUploadUnit());
        text(field++, R.id.tvPing, vm.getLatencyText());
        text(field++, R.id.tvJitter, vm.getJitterText());
        text(field++, R.id.tvPacketLoss, vm.getLossText());
        text(field++, R.id.tvShareText, vm.getShareText());
        text(field++, R.id.tvRank, vm.getStatusText());
        text(field++, R.id.tvDownloadBand, vm.getDownloadBand());
        text(field++, R.id.tvIsp, vm.getIsp());
        text(field++, R.id.tvInternalIp, vm.getInternalIp());
        text(field++, R.id.tvExternalIp, vm.getExternalIp());
        text(field++, R.id.tvDownloadSizeLabel, vm.getDownloadSizeLabel());
        text(field++, R.id.tvDownloadTime, vm.getDownloadTime());
        text(field++, R.id.tvUploadSizeLabel, vm.getUploadSizeLabel());
        text(field++, R.id.tvUploadTime, vm.getUploadTime());
        text(field++, R.id.tvWifiLevel, vm.getWifiLevelText());
        text(field++, R.id.tvCongestedCount, vm.getCongestedCount());
        text(field++, R.id.tvAppAdName, vm.getLatencyDescription());
        text(field++, R.id.tvAppAdDesc, vm.getSsidText());
        updateRegistration(field++, vm.getSpeedColor());
        Integer color = vm.getSpeedColor().get();
        // A null color leaves both value texts in their previous color.
        if (color != null) {
            ((TextView) root.findViewById(R.id.tvDownloadValue)).setTextColor(color);
            ((TextView) root.findViewById(R.id.tvUploadValue)).setTextColor(color);
        }
        visible(field++, vm.isWifi(), true, R.id.llWifi);
        visible(field++, vm.getWifiWarningVisible(), true, R.id.llCongested);
        visible(field++, vm.getLocationPermissionGranted(), true, R.id.tvCongestedCount);
        // This reuses slot 25 because it watches the same flag as the line above. With whenTrue
        // false, the channel icon shows exactly when the congested count is hidden: permission
        // granted shows the count and hides the icon.
        visible(field - 1, vm.getLocationPermissionGranted(), false, R.id.ivChannelInterference);
        visible(field++, vm.getVisibleFlag(), true, R.id.rlTools);
        visible(field++, vm.getNordVisible(), true, R.id.clNord);
        visible(field++, vm.getLoadingFlag(), true, R.id.clAppAd);
        visible(field++, vm.getProgressFlag(), true, R.id.tvAppAdStars);
        // The same pairing applies on slot 29: while the progress flag is true, the stars show and
        // the description text set above is hidden.
        visible(field - 1, vm.getProgressFlag(), false, R.id.tvAppAdDesc);
        updateLiveDataRegistration(field++, vm.getOnlineDeviceCount());
        ((TextView) root.findViewById(R.id.tvOnlineDevices)).setText(vm.getOnlineDeviceCount().getValue());
        updateLiveDataRegistration(field, vm.getWifiDetectComplete());
        // A null or unset value counts as not detected, which hides the device count and shows the
        // scan view.
        boolean detected = Boolean.TRUE.equals(vm.getWifiDetectComplete().getValue());
        root.findViewById(R.id.tvOnlineDevices).setVisibility(detected ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.dpvDeviceScan).setVisibility(detected ? View.GONE : View.VISIBLE);
    }

    private void text(int field, int viewId, ObservableField<String> value) {
        updateRegistration(field, value);
        ((TextView) root.findViewById(viewId)).setText(value.get());
    }

    /**
     * Shows the view while the flag equals whenTrue's truth, else hides it (GONE).
     */
    private void visible(int field, ObservableField<Boolean> flag, boolean whenTrue, int viewId) {
        updateRegistration(field, flag);
        boolean set = Boolean.TRUE.equals(flag.get());
        root.findViewById(viewId).setVisibility(set == whenTrue ? View.VISIBLE : View.GONE);
    }
}
