package unbalance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Fails the calling test here, not later, if the logo is not finishing after LOGO_MILLIS of
     * simulated time or started anything but Main.
     */
    private static Intent logoToMain(Intent launch) {
        Activity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LogoActivity.LOGO_MILLIS));
        assertTrue(logo.isFinishing());
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Bytes are written as given, so the caller chooses the encoding, for example UTF-8 or
     * Shift_JIS, that the reading side must cope with.
     */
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
        // Robolectric instantiates the manifest's application class, so this checks that the
        // application class is CAppData.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CAppData);
        Main main = Robolectric.buildActivity(Main.class, logoToMain(launch)).setup().get();
        assertSame(main, Main.app());
        assertEquals("Go Lite", ShadowApp.appName);
        assertEquals("1.0.0", ShadowApp.appVerStr);
        assertEquals("en", ShadowApp.defLang);
        assertEquals(main.getFilesDir().getPath(), ShadowApp.docPath);
        assertTrue(ShadowApp.sharePath.endsWith("game_sgf"));
        assertNotNull(ShadowApp.assetMgr);
        // A positive width no larger than the height means a portrait or square view on the test
        // device.
        assertTrue(ShadowApp.viewW > 0 && ShadowApp.viewW <= ShadowApp.viewH);
        assertEquals(ShadowApp.viewW, ShadowApp.defViewW);
        // A plain launch carries no file, and the core gets "" rather than null.
        assertEquals("", ShadowApp.startUpSgfText);
        assertEquals(EnumSet.of(FiveAdFormat.CUSTOM_LAYOUT, FiveAdFormat.VIDEO_REWARD), FiveAd.getConfig().formats);
        assertFalse(FiveAd.getConfig().isTest);
        // The channel must exist after startup, before any notification is posted on it.
        assertNotNull(main.getSystemService(NotificationManager.class).getNotificationChannel("default_channel"));
    }

    @Test public void sgfOpenedWithTheAppReachesTheCoreAlsoWhileMainRuns() throws Exception {
        ShadowApp.reset();
        ActivityController<Main> main = Robolectric.buildActivity(Main.class,
                logoToMain(viewSgf("a.sgf", "(;GM[1]C[first])".getBytes("UTF-8")))).setup();
        assertEquals("(;GM[1]C[first])", ShadowApp.startUpSgfText);

        // The second file is Shift_JIS bytes, while the first was UTF-8; both must reach the core
        // as the same characters.
        Intent again = logoToMain(viewSgf("b.sgf", "(;GM[1]C[二局目])".getBytes("Shift_JIS")));
        // newIntent delivers to the already running Main rather than creating a second one.
        main.newIntent(again);
        assertEquals("(;GM[1]C[二局目])", ShadowApp.startUpSgfText);
        // The text is handed over once: a later intent without a file gives the core "".
        main.newIntent(new Intent());
        assertEquals("", ShadowApp.startUpSgfText);
    }

    // The downloads app's provider, as the test's stand-in: it serves one file.
    public static class Downloads extends ContentProvider {
        /**
         * Set by the test before the provider is opened; openFile serves this file for every uri
         * and ignores the requested mode.
         */
        static File file;
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return "application/x-go-sgf"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // A file manager's or the downloads' VIEW intent, resolved as the phone does; null when no app takes it.
    private static Intent resolved(Uri uri, String type) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        // MATCH_DEFAULT_ONLY keeps only activities whose filters carry the DEFAULT category, which
        // is what startActivity itself requires.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null ? null : view.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @Test public void sgfFilesInDottedPathsAndSgfDocumentsOpenTheLogo() throws Exception {
        ShadowApp.reset();
        File external = Environment.getExternalStorageDirectory();
        // A name with an extra dot and a path under another app's data folder, both sent as
        // application/octet-stream, so only the path, not the type, can make them match.
        File v2 = new File(external, "Download/kifu.v2.sgf"), viewer = new File(external, "Android/data/jp.example.viewer/files/kifu.sgf");
        Downloads.file = new File(external, "Download/doc.bin");
        Robolectric.setupContentProvider(Downloads.class, "com.android.providers.downloads.documents");
        ActivityController<Main> main = null;
        // Each row holds the uri, the mime type, the file to write and the text the core must
        // receive.
        for (Object[] c : new Object[][] { { Uri.fromFile(v2), "application/octet-stream", v2, "(;C[v2])" },
                { Uri.fromFile(viewer), "application/octet-stream", viewer, "(;C[viewer])" },
                { Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A1234"), "application/x-go-sgf", Downloads.file, "(;C[download])" } }) {
            File f = (File) c[2];
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), ((String) c[3]).getBytes("UTF-8"));
            Intent view = resolved((Uri) c[0], (String) c[1]);
            assertEquals(LogoActivity.class.getName(), view.getComponent().getClassName());
            // The first row creates Main and later rows reuse it through newIntent, so both the
            // cold start and the running case are covered.
            if (main == null) main = Robolectric.buildActivity(Main.class, logoToMain(view)).setup();
            else main.newIntent(logoToMain(view));
            assertEquals(c[3], ShadowApp.startUpSgfText);
        }
        // A .txt file sent as text/plain resolves to no activity, so resolved returns null.
        assertNull(resolved(Uri.fromFile(new File(external, "Download/notes.txt")), "text/plain"));
    }

    @Test public void aLogoTurnedBeforeItsTimeStartsMainOnce() throws Exception {
        ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class, viewSgf("t.sgf", "(;C[turned])".getBytes("UTF-8"))).setup();
        // Only half the delay passes, so the logo has not started Main before it is recreated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LogoActivity.LOGO_MILLIS / 2));
        // Destroys and re-creates the logo mid-wait, as a rotation does.
        logo.recreate();
        // A full LOGO_MILLIS more covers the delay of both the old and the new instance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LogoActivity.LOGO_MILLIS));
        assertTrue(logo.get().isFinishing());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(Main.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // The application's queue holds every started activity, so a second poll returning null
        // proves Main was started exactly once.
        assertNull(app.getNextStartedActivity());
    }
}
