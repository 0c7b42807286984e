package unbalance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static Intent logoToMain(Intent launch) {
        Activity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LogoActivity.LOGO_MILLIS));
        assertTrue(logo.isFinishing());
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Intent viewSgf(String name, byte[] bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(bytes); }
        return new Intent(Intent.ACTION_VIEW, Uri.fromFile(f));
    }

    @Test public void launcherStartsMainAndInitHandsTheCoreItsValues() {
        ShadowApp.reset();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LogoActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof CAppData);
        Main main = Robolectric.buildActivity(Main.class, logoToMain(launch)).setup().get();
        assertSame(main, Main.app());
        assertEquals("Go Lite", ShadowApp.appName);
        assertEquals("1.0.0", ShadowApp.appVerStr);
        assertEquals("en", ShadowApp.defLang);
        assertEquals(main.getFilesDir().getPath(), ShadowApp.docPath);
        assertTrue(ShadowApp.sharePath.endsWith("game_sgf"));
        assertNotNull(ShadowApp.assetMgr);
        assertTrue(ShadowApp.viewW > 0 && ShadowApp.viewW <= ShadowApp.viewH);
        assertEquals(ShadowApp.viewW, ShadowApp.defViewW);
        assertEquals("", ShadowApp.startUpSgfText);
        assertEquals(EnumSet.of(FiveAdFormat.CUSTOM_LAYOUT, FiveAdFormat.VIDEO_REWARD), FiveAd.getConfig().formats);
        assertFalse(FiveAd.getConfig().isTest);
        assertNotNull(main.getSystemService(NotificationManager.class).getNotificationChannel("default_channel"));
    }

    @Test public void sgfOpenedWithTheAppReachesTheCoreAlsoWhileMainRuns() throws Exception {
        ShadowApp.reset();
        ActivityController<Main> main = Robolectric.buildActivity(Main.class,
                logoToMain(viewSgf("a.sgf", "(;GM[1]C[first])".getBytes("UTF-8")))).setup();
        assertEquals("(;GM[1]C[first])", ShadowApp.startUpSgfText);

        Intent again = logoToMain(viewSgf("b.sgf", "(;GM[1]C[二局目])".getBytes("Shift_JIS")));
        main.newIntent(again);
        assertEquals("(;GM[1]C[二局目])", ShadowApp.startUpSgfText);
        // The text is handed over once: a later intent without a file gives the core "".
        main.newIntent(new Intent());
        assertEquals("", ShadowApp.startUpSgfText);
    }
}
