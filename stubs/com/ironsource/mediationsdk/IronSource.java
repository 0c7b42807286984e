// Stand-in for the ironSource mediation SDK: only remembers whether it was last resumed or paused.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    private static boolean resumed;

    public static void onResume(Activity activity) { resumed = true; }
    public static void onPause(Activity activity) { resumed = false; }

    public static boolean isResumed() { return resumed; }
}
