/*
 * Handles the traffic permission dialog's buttons. Confirm asks AppOpsService for usage access,
 * tied to the fragment's lifecycle, and starts the traffic monitor on success. Failure or cancel
 * unchecks the traffic switch, whose listener then saves false and stops the service.
 */
package com.bravidor.speedtestmaster.home;

import com.bravidor.speedtestmaster.api.RequestCallback;

class TrafficPermissionListener implements SettingsFragment.PermissionCallback {
    final SettingsFragment fragment;

    TrafficPermissionListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        // 请求授予权限操作
        fragment.appOpsService.start(fragment.getContext(), fragment.getLifecycle(), new RequestCallback() {
            @Override
            public void onSuccess() {
                fragment.startTrafficMonitor();
            }

            @Override
            public void onFailed() {
                fragment.trafficMonitorSwitch.setChecked(false);
            }
        });
    }

    @Override
    public void onCancel() {
        //取消操作
        fragment.trafficMonitorSwitch.setChecked(false);
    }
}
