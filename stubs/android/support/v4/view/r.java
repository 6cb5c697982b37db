package android.support.v4.view;

import android.view.View;

/**
 * Stand-in under the obfuscated name that android.support.transition.w uses for the support
 * library's view helpers. It hands on to ViewCompat.
 */
public class r {
    /** Whether the view has been through at least one layout since it was last attached. */
    public static boolean t(View view) {
        return ViewCompat.isLaidOut(view);
    }
}
