/*
 * Checks Util's device queries against values set through Robolectric shadows: screen and view
 * sizes, tablet detection, orientation, low memory, language codes and versions. It also checks
 * that AudioPlayer reports the end of a sound and runs the vibrator. Each test starts Main first,
 * because the queries read the running app's window, display or services.
 */
package unbalance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Vibrator;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.google.ads.mediation.maio.MaioUtils;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * The view is as wide as the screen's short side and as tall as the long side less the status
     * bar. Once the window is full screen on a display whose real height is larger, the height
     * becomes the real long side less the navigation bar.
     */
    @Test public void viewSizeLeavesOutTheBars() {
        Main main = TestSupport.startMain().get();
        Display display = main.getWindowManager().getDefaultDisplay();
        Point screen = Util.getScreenSize();
        Point size = Util.getViewSize();
        assertEquals(Math.min(screen.x, screen.y), size.x);
        assertEquals(Math.max(screen.x, screen.y) - Util.getStatusBarHeight(), size.y);
        // A real screen larger than the app's area: the real long side less the navigation bar.
        shadowOf(display).setRealHeight(Math.max(screen.x, screen.y) + 100);
        main.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(Math.max(screen.x, screen.y) + 100 - Util.getNavigationBarHeight(), Util.getViewSize().y);
    }

    @Test public void tabletOrientationMemoryAndLanguage() {
        Main main = TestSupport.startMain().get();
        int dpi = main.getResources().getDisplayMetrics().densityDpi;
        // Sizes are in pixels at the display's density, so 599 * dpi / 160 is 599 dp. The smaller
        // side decides: 599 dp gives false and 600 dp gives true, whichever argument holds it.
        assertFalse(Util.isTablet(599 * dpi / 160, 2000));
        assertTrue(Util.isTablet(2000, 600 * dpi / 160));

        Display display = main.getWindowManager().getDefaultDisplay();
        // Rotation 0 reads as portrait, 90 as landscape and 270 as reverse landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Util.getScreenOrientation());
        shadowOf(display).setRotation(Surface.ROTATION_90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Util.getScreenOrientation());
        shadowOf(display).setRotation(Surface.ROTATION_270);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, Util.getScreenOrientation());

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Values are in bytes: 300L << 20 is 300 MiB against a 200 MiB threshold, which counts as
        // low memory, while 500 MiB does not.
        mi.availMem = 300L << 20;
        mi.threshold = 200L << 20;
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(mi);
        assertTrue(Util.checkLowMemory());
        mi.availMem = 500L << 20;
        shadowOf(am).setMemoryInfo(mi);
        assertFalse(Util.checkLowMemory());

        // The default locale is restored in finally so later tests do not run under the last
        // locale set here.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            assertEquals("ja", Util.getAppleLanguage());
            assertTrue(Util.isDefLang("ja"));
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("zh-Hans", Util.getAppleLanguage());
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals("zh-Hant", Util.getAppleLanguage());
            // Chinese for Hong Kong matches neither the simplified nor the traditional form and
            // comes back as plain "zh".
            Locale.setDefault(new Locale("zh", "HK"));
            assertEquals("zh", Util.getAppleLanguage());
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("1.0.0", Util.getAppVerStr());
        assertEquals("2.0.4.0", MaioUtils.getVersionInfo());
    }

    @Test public void soundPlaysAndItsEndReachesTheCoreAndVibrationRuns() throws Exception {
        TestSupport.startMain();
        // Every loaded sound reports a 50 ms length with no preparation delay, so idling the main
        // looper for 200 ms lets playback reach its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
        AudioPlayer player = new AudioPlayer(77);
        // setData returns false for missing.wav and true for stone.wav; only the accepted source
        // is started.
        assertFalse(player.setData("missing.wav"));
        assertTrue(player.setData("stone.wav"));
        player.start();
        assertTrue(player.isPlaying());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestSupport.glSync();
        assertEquals(1, ShadowApp.stoppedSounds.size());
        // The end of playback reaches the core as one stop report carrying 77, the value given to
        // the AudioPlayer constructor.
        assertEquals(77L, (long) ShadowApp.stoppedSounds.get(0));

        AudioPlayer.vibrate();
        Vibrator v = (Vibrator) Main.app().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(v).isVibrating());
        // vibrate runs the device vibrator for 500 ms.
        assertEquals(500, shadowOf(v).getMilliseconds());
    }
}
