package com.bravidor.speedtestmaster.view;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.premium.PremiumActivity;
import com.bravidor.speedtestmaster.premium.PremiumSource;
import com.bravidor.speedtestmaster.premium.PurchaseGuideManager;

/**
 * The premium offer the old main screen (activity/SpeedTestActivity) shows after its splash:
 * "Go Premium" opens the paywall; either answer counts as the guide shown.
 */
public class UpgradeDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PurchaseGuideManager.Companion.getInstance().markGuideShown(requireContext());
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.premium_title)
                .setMessage(R.string.premium_dialog_history_intro)
                .setPositiveButton(R.string.premium_title, (dialog, which) ->
                        PremiumActivity.start(getActivity(), PremiumSource.HOMEPAGE.getValue()))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
