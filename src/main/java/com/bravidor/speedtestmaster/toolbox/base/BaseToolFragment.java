/*
 * Base for tool screens. It inflates getLayoutResId once, calls initViews and keeps the view for
 * reuse. While the fragment is resumed it listens on RxBus for ConnectionStateEvent and calls
 * onWifiOkUI, onNetworkOkUI or onNetworkErrorUI on the main thread; subclasses override these
 * empty hooks. Subscriptions live in a CompositeDisposable that is created in onViewCreated,
 * cleared in onStop and disposed in onDestroy. showNetworkErrorDialog keeps at most one error
 * dialog on screen.
 */
package com.bravidor.speedtestmaster.toolbox.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.notification.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseToolFragment extends Fragment {
    /**
     * Created anew on each onViewCreated and set to null in onDestroy.
     */
    protected CompositeDisposable disposables;
    private AlertDialog dialog;
    private View containerView;
    private Disposable networkDisposable;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews runs only for the first inflation; later view creations return the kept tree.
        if (containerView == null) {
            containerView = inflater.inflate(getLayoutResId(), null);
            initViews(containerView);
        }
        return containerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must exist before onResume subscribes, and the lifecycle order onViewCreated then
        // onResume ensures that.
        disposables = new CompositeDisposable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new subscription is made on resume unless one is still active. onStop clears it, so
        // only one is active at a time.
        receiveNetworkChangeMessage();
    }

    private void receiveNetworkChangeMessage() {
        // isDisposed becomes true once onStop's clear disposes the subscription, so this guard
        // only blocks a repeat resume without a stop.
        if (networkDisposable != null && !networkDisposable.isDisposed()) return;
        Disposable disposable = RxBus.getInstance().asFlowable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Bus events of other types are ignored.
                    if (o instanceof ConnectionStateEvent) {
                        ConnectionStateEvent stateEvent = (ConnectionStateEvent) o;
                        NetworkType networkType = stateEvent.getNetworkType();
                        if (networkType == NetworkType.NETWORK_MOBILE) {
                            onNetworkOkUI();
                        } else if (networkType == NetworkType.NETWORK_WIFI) {
                            onWifiOkUI();
                        } else if (networkType == NetworkType.NETWORK_NONE) {
                            onNetworkErrorUI();
                        }
                    }
                });
        networkDisposable = disposable;
        disposables.add(disposable);
    }

    @LayoutRes
    protected int getLayoutResId() {
        // Default blank layout; subclasses override this to supply their own screen.
        return R.layout.fragment_tool_blank;
    }

    protected abstract void initViews(View view);

    protected void onWifiOkUI() {
    }

    protected void onNetworkOkUI() {
    }

    protected void onNetworkErrorUI() {
    }

    /**
     * Returns early if a dialog is already showing or the fragment has no context. The OK button
     * only dismisses the dialog.
     */
    protected void showNetworkErrorDialog() {
        if (dialog != null && dialog.isShowing()) return;
        if (getContext() == null) return;
        dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.error)
                .setMessage(R.string.check_connection_and_try_again)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // clear disposes the subscriptions but leaves the container usable for the next onResume.
        if (disposables != null) {
            disposables.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
        if (disposables != null) {
            // A disposed container rejects new additions; nulling it makes onStop's null check
            // skip it afterwards.
            disposables.dispose();
            disposables = null;
        }

    }

    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
