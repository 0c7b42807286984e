/*
 * Checks the screens and intents the core opens through AndroidView: WebActivity with its title,
 * GET or POST load and link handling, views sent to outside apps, mail sharing through
 * FileProvider, and quit. next() idles the main looper before reading the activity Main started,
 * so anything AndroidView queued there has run. A WebActivity is then built from that intent, and
 * webView() reaches its page.
 */
package unbalance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.unbalance.android.gocsdllite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    private static Intent next(Activity a) {
        TestSupport.idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static WebView webView(Activity web) {
        // The WebView is expected as the first child of frameLayout1; a different layout makes
        // this cast or lookup fail.
        return (WebView) ((FrameLayout) web.findViewById(R.id.frameLayout1)).getChildAt(0);
    }

    @Test public void webPageShowsItsTitleLoadsOrPostsAndFollowsItsLinks() {
        Main main = TestSupport.startMain().get();
        AndroidView.showWebView("Rules", "https://www.example.com/rules");
        Activity web = Robolectric.buildActivity(WebActivity.class, next(main)).setup().get();
        assertEquals("Rules", ((TextView) web.findViewById(R.id.textView1)).getText().toString());
        // A GET page is loaded with loadUrl at the given address.
        assertEquals("https://www.example.com/rules", shadowOf(webView(web)).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView(web)).getWebViewClient();
        // mailto is handled by the app (true), which starts a chooser wrapping an ACTION_SENDTO
        // intent.
        assertTrue(client.shouldOverrideUrlLoading(webView(web), "mailto:info@example.com"));
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertTrue(client.shouldOverrideUrlLoading(webView(web), "tel:0120000000"));
        assertEquals(Uri.parse("tel:0120000000"), shadowOf(web).getNextStartedActivity().getData());
        // For the urlto scheme the value of param is opened as the VIEW uri.
        assertTrue(client.shouldOverrideUrlLoading(webView(web), "urlto://?param=https://www.example.com/x"));
        assertEquals(Uri.parse("https://www.example.com/x"), shadowOf(web).getNextStartedActivity().getData());
        // Ordinary https returns false, so the WebView loads it itself and the page stays open.
        assertFalse(client.shouldOverrideUrlLoading(webView(web), "https://www.example.com/next"));
        assertFalse(web.isFinishing());
        // A market link opens a VIEW intent and also finishes the page.
        assertTrue(client.shouldOverrideUrlLoading(webView(web), "market://details?id=x"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
        assertTrue(web.isFinishing());
        // A tablet with no dialer and no store: the links open nothing.
        shadowOf(web.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView(web), "tel:0120000000"));
        assertTrue(client.shouldOverrideUrlLoading(webView(web), "market://details?id=x"));
        shadowOf(web.getApplication()).checkActivities(false);

        AndroidView.showWebViewPost("Form", "https://www.example.com/form", "a=1");
        Intent post = next(main);
        // The POST body travels in the "POST_BODY" extra of the intent Main started.
        assertEquals("a=1", post.getStringExtra("POST_BODY"));
        Activity posted = Robolectric.buildActivity(WebActivity.class, post).setup().get();
        // A posted page is not loaded with loadUrl, so no last loaded url is recorded.
        assertNull(shadowOf(webView(posted)).getLastLoadedUrl());
        ((ViewGroup) posted.findViewById(R.id.textView1).getParent()).getChildAt(1).performClick();
        assertTrue(posted.isFinishing());
    }

    @Test public void signInPageReturnsTheAppSchemeUrl() {
        // WebActivity reads its title and address from the TITLE_STR and URL_STR extras.
        Intent intent = new Intent().putExtra("TITLE_STR", "Sign in").putExtra("URL_STR", "https://auth.example/login");
        Activity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        String back = "jp.co.unbalance.gocsdllite://auth?code=abc";
        // The app's own scheme is caught, returned as result data with RESULT_OK, and the page
        // finishes.
        assertTrue(shadowOf(webView(web)).getWebViewClient().shouldOverrideUrlLoading(webView(web), back));
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals(back, shadowOf(web).getResultIntent().getDataString());
        assertTrue(web.isFinishing());
    }

    @Test public void urlsOpenOutside() {
        Main main = TestSupport.startMain().get();
        // Lineup and native browser pages go to an outside ACTION_VIEW, not to WebActivity.
        AndroidView.showLineup("https://www.example.com/lineup");
        Intent lineup = next(main);
        assertEquals(Intent.ACTION_VIEW, lineup.getAction());
        assertEquals("https://www.example.com/lineup", lineup.getDataString());
        AndroidView.showNativeBrowser("https://www.example.com/news");
        assertEquals("https://www.example.com/news", next(main).getDataString());
    }

    @Test public void gameIsSharedByMailAsAFileProviderUri() throws Exception {
        Main main = TestSupport.startMain().get();
        Locale before = Locale.getDefault();
        try {
            // The locale picks the attachment's encoding: Shift_JIS here, UTF-8 under Locale.US
            // below. The previous default is restored in finally, so later tests do not inherit
            // it.
            Locale.setDefault(Locale.JAPAN);
            AndroidView.showMailTo("info@example.com", "Game", "See the game", "(;C[碁])", "application/x-go-sgf", "game.sgf");
            Intent chooser = next(main);
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            assertArrayEquals(new String[] {"info@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals("Game", send.getStringExtra(Intent.EXTRA_SUBJECT));
            ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // A file under the app's cache folder maps to the provider root named "cache".
            assertEquals("content://jp.co.unbalance.android.gocsdllite.fileprovider/cache/game.sgf", uris.get(0).toString());
            File saved = new File(Util.getPathForSD("cache/game.sgf"));
            assertEquals("(;C[碁])", new String(Files.readAllBytes(saved.toPath()), "Shift_JIS"));

            Locale.setDefault(Locale.US);
            // An empty address and body still send, and the same cache file is overwritten.
            AndroidView.showMailTo("", "Game", "", "(;C[碁])", "application/x-go-sgf", "game.sgf");
            next(main);
            assertEquals("(;C[碁])", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
            // The mail app reads the attachment, and its name, through the provider.
            try (InputStream in = main.getContentResolver().openInputStream(uris.get(0));
                 Cursor c = main.getContentResolver().query(uris.get(0), null, null, null, null)) {
                assertEquals("(;C[碁])", new String(in.readAllBytes(), "UTF-8"));
                assertTrue(c.moveToFirst());
                assertEquals("game.sgf", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            }
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test public void quitFinishesMainAndRemovesTheCacheFiles() throws Exception {
        ActivityController<Main> c = TestSupport.startMain();
        File cached = new File(Util.getPathForSD("cache/old.sgf"));
        assertTrue(Util.saveText(cached.getPath(), "(;)", "UTF8"));
        // quit finishes Main, but the cache file is gone only after the pause, as checked below.
        AndroidView.quit();
        TestSupport.idle();
        assertTrue(c.get().isFinishing());
        c.pause();
        assertFalse(cached.exists());
    }
}
