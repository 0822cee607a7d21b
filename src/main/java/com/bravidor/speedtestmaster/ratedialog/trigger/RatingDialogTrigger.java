/*
 * Shows the rating dialog when RatingManager allows it for the scene, and always for scene "D".
 */
package com.bravidor.speedtestmaster.ratedialog.trigger;

import android.app.Activity;

import com.bravidor.speedtestmaster.ratedialog.RateDialog;
import com.bravidor.speedtestmaster.ratedialog.RatingManager;

public class RatingDialogTrigger implements DialogTrigger {
    private RateDialog dialog;

    @Override
    public boolean showIfDue(Activity activity, String scene) {
        if (activity == null) {
            return false;
        }
        if ("D".equals(scene) || RatingManager.getInstance().shouldShowRating(scene)) {
            // The dialog is built once, using the scene of the first call that shows it ("GetVip"
            // for "D", "TabMain" otherwise), and is reused afterwards. True is returned even when
            // the dialog was already on screen.
            if (dialog == null){
                String lastScene = "D".equals(scene) ? "GetVip" : "TabMain";
                dialog = new RateDialog(activity, lastScene);
                dialog.show();
            } else if (!dialog.isShowing()){
                dialog.show();
            }
            return true;
        }
        return false;
    }
}
