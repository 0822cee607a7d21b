package com.bravidor.speedtestmaster.base;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog fragment its host may show even after saving its state; the dialog keeps no state of
 * its own to restore.
 */
public class StatelessDialogFragment extends DialogFragment {

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
