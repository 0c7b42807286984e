/*
 * Checks Storage Access Framework reads and writes started through Util, answering the document
 * picker with files written to Main's cache directory. Each test must set the static main before
 * using the helpers, because they read it. Results come through isBusySAF, getResultSAF and
 * getDataTextSAF.
 */
package unbalance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SafTest {
    private static Main main;

    /**
     * Writes the bytes to a cache file of that name, replacing any earlier one, and returns its
     * file URI.
     */
    private static Uri file(String name, byte[] bytes) throws Exception {
        File f = new File(main.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(bytes); }
        return Uri.fromFile(f);
    }

    // Opens a file through the picker as the core does, and answers the picker with uri.
    private static void open(Uri uri) {
        Util.startStorageAccessFrameworkOpen();
        assertTrue(Util.isBusySAF());
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals(1000, picker.requestCode);
        shadowOf(main).receiveResult(picker.intent, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                uri == null ? null : new Intent().setData(uri));
        assertFalse(Util.isBusySAF());
    }

    @Test public void openedFilesGiveTheirTextOrAnError() throws Exception {
        main = TestSupport.startMain().get();
        // Both the UTF-8 and the Shift_JIS file decode to the expected text with result 0.
        open(file("u.sgf", "(;C[囲碁 UTF-8])".getBytes("UTF-8")));
        assertEquals(0, Util.getResultSAF());
        assertEquals("(;C[囲碁 UTF-8])", Util.getDataTextSAF());
        open(file("s.sgf", "(;C[囲碁 SJIS])".getBytes("Shift_JIS")));
        assertEquals(0, Util.getResultSAF());
        assertEquals("(;C[囲碁 SJIS])", Util.getDataTextSAF());

        // A file of 1 MiB plus one byte is refused with -1, no text and the read-error toast.
        open(file("big.sgf", new byte[1024 * 1024 + 1]));
        assertEquals(-1, Util.getResultSAF());
        assertNull(Util.getDataTextSAF());
        assertEquals(main.getString(jp.co.unbalance.android.gocsdllite.R.string.STR_FILE_READ_ERR), ShadowToast.getTextOfLatestToast());
        // Cancelling the picker gives -2.
        open(null);
        assertEquals(-2, Util.getResultSAF());
    }

    @Test public void savedTextGoesToTheChosenDocument() throws Exception {
        main = TestSupport.startMain().get();
        // Saving over a longer file leaves only the new text.
        Uri target = file("out.sgf", "(;GM[1]SZ[19]C[an older and longer game])".getBytes("UTF-8"));
        // Saving asks for a new document titled with the given name and writes the given text once
        // the picker answers with request code 1001.
        Util.startStorageAccessFrameworkSave("game.sgf", "(;C[保存])");
        assertTrue(Util.isBusySAF());
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        assertEquals("game.sgf", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(1001, picker.requestCode);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(target));
        assertFalse(Util.isBusySAF());
        assertEquals(0, Util.getResultSAF());
        // The file is read back as UTF-8, the encoding the save wrote, so the Japanese text
        // compares equal.
        assertEquals("(;C[保存])", new String(Files.readAllBytes(new File(target.getPath()).toPath()), "UTF-8"));
    }
}
