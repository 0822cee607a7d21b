package com.bravidor.speedtestmaster.privacy;

import android.app.Activity;

import com.bravidor.speedtestmaster.app.ConsentDialog;

/**
 * Shows the consent dialog (app/ConsentDialog) for the old main screen. The dialog can only be
 * closed by agreeing, so once shown it is up until consent is given.
 */
public class PrivacyConsentManager {
    private static final PrivacyConsentManager INSTANCE = new PrivacyConsentManager();

    private boolean shown;

    public static PrivacyConsentManager getInstance() {
        return INSTANCE;
    }

    public boolean isShowing() {
        return shown && ConsentDialog.INSTANCE.shouldShowDialog();
    }

    public void show(Activity activity) {
        shown = ConsentDialog.INSTANCE.shouldShowDialog();
        ConsentDialog.INSTANCE.showConsentDialog(activity);
    }
}
