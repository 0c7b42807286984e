/*
 * Runs the launch path once under Robolectric and prints what it finds instead of asserting. The
 * package manager's launch intent sets up LogoActivity, and simulated time on the main looper runs
 * the logo's delayed start. Main is then set up from the intent the logo started, and the values
 * ShadowApp recorded are printed.
 */
package unbalance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start, as the phone does it: launch the manifest's launcher activity, follow it into Main and
// print what came up and what App.init handed to the core (README: "Start the app").
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
        System.out.println("launcher: " + logo.getLocalClassName());
        // Main-looper time is simulated, so idling exactly LogoActivity.LOGO_MILLIS runs what the
        // logo queued for that delay without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LogoActivity.LOGO_MILLIS));
        Intent next = shadowOf(logo).getNextStartedActivity();
        // Main is built from the logo's started intent, so any extras or data the logo passed
        // along reach it as on a device.
        Activity main = Robolectric.buildActivity(Main.class, next).setup().get();
        // Runs whatever Main posted to the main looper during setup before the printouts read
        // ShadowApp.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("shown: " + main.getLocalClassName() + " (logo finished: " + logo.isFinishing() + ")");
        System.out.println("core received: appName=" + ShadowApp.appName + " version=" + ShadowApp.appVerStr
                + " lang=" + ShadowApp.defLang);
        System.out.println("  apkPath=" + ShadowApp.apkPath + "\n  docPath=" + ShadowApp.docPath
                + "\n  sharePath=" + ShadowApp.sharePath);
        // The tablet flag is computed here from the recorded view size, so it follows whatever
        // size ShadowApp received.
        System.out.println("  viewSize=" + ShadowApp.viewW + "x" + ShadowApp.viewH + " defViewSize="
                + ShadowApp.defViewW + "x" + ShadowApp.defViewH + " density=" + ShadowApp.density
                + " tablet=" + Util.isTablet(ShadowApp.viewW, ShadowApp.viewH));
    }
}
