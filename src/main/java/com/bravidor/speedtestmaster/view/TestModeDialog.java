/*
 * A dialog fragment that lists the speed-test modes in a list docked to the bottom of the screen.
 * It slides in with the dialogAnim window animation and spans the full screen width. Picking a
 * mode informs the optional router callback, stores the mode in SpeedTestState, fetches fast.com
 * server URLs if NETFLIX was picked and no URLs are held yet, and then closes the dialog.
 */
package com.bravidor.speedtestmaster.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.view.listener.ItemClickListener;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.testmode.TestModeAdapter;
import com.bravidor.speedtestmaster.base.testmode.TestModeRouter;
import com.bravidor.speedtestmaster.core.fastcom.FastComClient;
import com.bravidor.speedtestmaster.core.fastcom.SpeedTestState;

public class TestModeDialog extends DialogFragment {

    /**
     * This callback is optional; when it is null, a pick still updates SpeedTestState.
     */
    private ItemClickListener<TestModeRouter> routerCallback;

    public void setRouterCallback(ItemClickListener<TestModeRouter> routerCallback) {
        this.routerCallback = routerCallback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without an activity, the dialog keeps the default look and none of the window styling
        // below is applied.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        // Window features have to be requested before the dialog's content is set, which is why
        // this runs here rather than in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            // The transparent background replaces the default window frame, so only the inflated
            // layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.dialogAnim);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dialog_select_testmode, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The size is set in onStart, when the dialog's window exists. It spans the full
            // screen width and is as tall as the content.
            getDialog().getWindow().setLayout(getResources().getDisplayMetrics().widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list shows one row per mode from TestModeAdapter, stacked vertically.
        RecyclerView rvTestMode = view.findViewById(R.id.rvTestMode);
        rvTestMode.setLayoutManager(new LinearLayoutManager(getContext()));

        TestModeAdapter adapter = new TestModeAdapter(getContext());
        // Order on click: the caller's callback, then the stored mode, then for NETFLIX a server
        // URL fetch when CollectionUtils.isEmpty on the current URLs returns true.
        adapter.setOnItemClickListener(item -> {
            if (routerCallback != null) {
                routerCallback.onItemClick(item);
            }

            SpeedTestState.getInstance().setMode(item);

            if ((item == TestModeRouter.NETFLIX) &&
                    CollectionUtils.isEmpty(SpeedTestState.getInstance().getUrls())) {
                FastComClient.getInstance().fetchServerUrls();
            }

            // dismissAllowingStateLoss avoids the exception a normal dismiss throws after the
            // activity has saved its state.
            dismissAllowingStateLoss();
        });
        rvTestMode.setAdapter(adapter);
    }
}
