/*
 * Exercises Util helpers under Robolectric: encrypted preferences, base64, the JSON getters with
 * their fallback values, URL query extraction and the clipboard read. The preference and clipboard
 * tests start Main through TestSupport.startMain first. The clipboard read is asynchronous: it
 * reports busy until the main looper has run.
 */
package unbalance;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test public void encryptedPreferenceKeepsNoPlainTextAndNeedsItsPassword() {
        Main main = TestSupport.startMain().get();
        // Stores the text under key "uac" in the default shared preferences, encrypted with
        // "pass1".
        Util.setPreferenceEncryptionStr("token 碁石", "uac", "pass1");
        String stored = PreferenceManager.getDefaultSharedPreferences(main).getString("uac", null);
        assertNotNull(stored);
        assertFalse(stored.contains("token"));
        assertEquals("token 碁石", Util.getPreferenceEncryptionStr("uac", "pass1"));
        // A wrong password yields null rather than garbled text or an exception.
        assertNull(Util.getPreferenceEncryptionStr("uac", "pass2"));
        // Damaging the last four characters of the stored text makes decoding give null.
        assertNull(Util.getDecodeString(stored.substring(0, stored.length() - 4) + "AAAA", "pass1"));
        // Encoding the same text with the same password again gives different output, so the
        // stored value cannot be compared to a fresh encoding.
        assertNotEquals(stored, Util.getEncodeString("token 碁石", "pass1"));
        Util.removePreferenceStr("uac");
        assertNull(Util.getPreferenceEncryptionStr("uac", "pass1"));

        assertEquals("5Zuy56KB", Util.getEncodeToStringBase64("囲碁"));
        assertEquals("囲碁", Util.getDecodeToStringBase64("5Zuy56KB"));
    }

    @Test public void jsonHelpersGiveValuesOrTheirDefaults() {
        String j = "{\"ok\":true,\"n\":5,\"s\":\"x\",\"o\":{\"n\":7,\"s\":\"y\"},\"l\":[{\"a\":1}]}";
        assertTrue(Util.isJsonKey(j, "ok"));
        assertTrue(Util.isJsonKey(j, "s"));
        assertFalse(Util.isJsonKey(j, "none"));
        // Malformed JSON gives false rather than throwing.
        assertFalse(Util.isJsonKey("{broken", "ok"));
        assertTrue(Util.getJsonValueBool(j, "ok"));
        assertFalse(Util.getJsonValueBool(j, "s"));
        assertEquals(5, Util.getJsonValueInt(j, "n"));
        // A key whose value is not a number gives -1, as does a top-level array.
        assertEquals(-1, Util.getJsonValueInt(j, "s"));
        assertEquals(-1, Util.getJsonValueInt("[]", "n"));
        assertEquals(7, Util.getJsonValueInt2key(j, "o", "n"));
        // The outer key must hold an object; a string there gives -1.
        assertEquals(-1, Util.getJsonValueInt2key(j, "s", "n"));
        assertEquals("x", Util.getJsonValueStr(j, "s"));
        assertNull(Util.getJsonValueStr(j, "none"));
        assertEquals("y", Util.getJsonValueStr2key(j, "o", "s"));
        assertNull(Util.getJsonValueStr2key(j, "o", "none"));
        assertEquals("{\"a\":1}", Util.getJsonValueJsonStrArray(j, "l", 0));
        assertNull(Util.getJsonValueJsonStrArray(j, "l", 1));
        assertEquals("{\"n\":7,\"s\":\"y\"}", Util.getJsonValueJsonStr(j, "o"));
        assertNull(Util.getJsonValueJsonStr(j, "n"));
        assertEquals("code=1&state=2", Util.getUrlQuery("jp.co.unbalance.gocsdllite://auth?code=1&state=2"));
        // A url without a '?' query part gives null.
        assertNull(Util.getUrlQuery("https://www.example.com/"));
    }

    @Test public void clipboardTextComesBackOnceNotBusy() {
        TestSupport.startMain();
        Util.setClipBoardString("(;B[pd])");
        TestSupport.idle();
        Util.startGetClipBoardString();
        // Right after the start the read is pending, so the text is still null.
        assertTrue(Util.isGetClipBoardStringBusy());
        assertNull(Util.getClipBoardString());
        TestSupport.idle();
        assertFalse(Util.isGetClipBoardStringBusy());
        assertEquals("(;B[pd])", Util.getClipBoardString());
    }
}
