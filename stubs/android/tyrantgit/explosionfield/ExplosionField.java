// Stand-in for the ExplosionField effect library (tyrantgit.explosionfield), which no registry here serves: an exploded view shrinks and fades out.
package tyrantgit.explosionfield;

import android.app.Activity;
import android.view.View;

public class ExplosionField {
    public static ExplosionField attach2Window(Activity activity) {
        return new ExplosionField();
    }

    public void explode(View view) {
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(150);
    }

    /** Exploded views stay as the animation left them; the caller brings them back. */
    public void clear() {
    }
}
