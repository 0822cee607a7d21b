package com.bravidor.speedtestmaster.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bravidor.speedtestmaster.R;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseFragment extends BaseAdFragment {


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        disposables = new CompositeDisposable();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (disposables != null) {
            disposables.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
    }

    protected CompositeDisposable disposables;

    private AlertDialog dialog;

    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected abstract void logEvent();

    protected void showNetworkErrorDialog() {
        if (getContext() == null) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        logEvent();
        dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.alert_result_no_internet)
                .setMessage(R.string.alert_result_no_internet_message)
                .setPositiveButton(R.string.alert_button_ok, null)
                .show();
    }
}
