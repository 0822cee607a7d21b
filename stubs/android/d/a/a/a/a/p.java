// Stand-in for an unknown library kept only under its obfuscated name d.a.a.a.a.p (called on non-domestic paths); it records calls in the log and does nothing else.
package d.a.a.a.a;

import android.app.Activity;
import android.util.Log;

public class p {
    private static final String TAG = "p";
    private static final p INSTANCE = new p();

    private p() {
    }

    public static p i() {
        return INSTANCE;
    }

    public static p s() {
        return INSTANCE;
    }

    /** Called where the app prompts for a rating; the library's prompt is unknown, so nothing is shown. */
    public static void c(Activity activity) {
        Log.d(TAG, "c(" + activity.getClass().getSimpleName() + ")");
    }

    /** Called from onResume. */
    public void l() {
        Log.d(TAG, "l()");
    }

    /** Called with the activated user id. */
    public void a(String userId) {
        Log.d(TAG, "a(" + userId + ")");
    }
}
