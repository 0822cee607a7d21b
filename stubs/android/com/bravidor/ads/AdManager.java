// Stand-in for the oldest app version's banner-ad library (com.bravidor.ads): ad networks are
// not rebuilt; see AdView.
package com.bravidor.ads;

import android.app.Activity;

/**
 * The old app's banner ads. Ad networks are not rebuilt here: see AdView.
 */
public class AdManager {
    public static AdView create(Activity activity) {
        return new AdView(activity);
    }
}
