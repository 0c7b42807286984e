/*
 * Checks Util's HTTP calls against UacServer, which answers each request with a JSON echo of its
 * method, path, query, host, headers and body. Download calls report through isHttpBusy,
 * getHttpErrCode and getHttpText, and account calls through isUacBusy, getUacRes and getUacStr.
 * Each call is started, and the test waits until the busy flag clears before reading the results.
 * The last test covers the web sign-in activity and how its result reaches the core.
 */
package unbalance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import example.api.UacServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    /**
     * The server is started once for the whole class, before any test runs.
     */
    @BeforeClass public static void server() throws Exception { UacServer.start(); }

    /**
     * Waits for the current account call to finish, then parses its response text, so it fails if
     * the text is null or not JSON.
     */
    private static JSONObject uac() throws Exception {
        TestSupport.idleUntil(() -> !Util.isUacBusy());
        return new JSONObject(Util.getUacStr());
    }

    @Test public void downloadGivesTextOrAnError() throws Exception {
        TestSupport.startMain();
        Util.startHttpAsync("https://api.example/minna_igo/api/v1/users/kifu.sgf");
        // The busy flag is already set when startHttpAsync returns.
        assertTrue(Util.isHttpBusy());
        TestSupport.idleUntil(() -> !Util.isHttpBusy());
        assertEquals(CHttpAsyncTask.RESULT_OK, Util.getHttpErrCode());
        assertEquals("/minna_igo/api/v1/users/kifu.sgf", new JSONObject(Util.getHttpText()).getString("path"));

        // A closed port, a string that is not a URL and a path on another route all end in
        // RESULT_ERROR with no text. The URL is passed as the assert message to name the failing
        // case.
        for (String bad : new String[] {"https://localhost:1/x.sgf", "not a url",
                "https://api.example/elsewhere.sgf"}) {
            Util.startHttpAsync(bad);
            TestSupport.idleUntil(() -> !Util.isHttpBusy());
            assertEquals(bad, CHttpAsyncTask.RESULT_ERROR, Util.getHttpErrCode());
            assertNull(Util.getHttpText());
        }
    }

    @Test public void accountCallsReachTheServerWithMethodPathHeadersAndBody() throws Exception {
        TestSupport.startMain();
        Util.startGetUacAuthInfo();
        assertTrue(Util.isUacBusy());
        // The auth-info call is a plain GET with no Authorization header.
        JSONObject r = uac();
        assertEquals(200, Util.getUacRes());
        assertEquals("GET", r.getString("method"));
        assertEquals("/minna_igo/api/v1/auth_info", r.getString("path"));
        assertFalse(r.has("authorization"));

        // The code goes into the path and the session ID goes into the query as session_id.
        Util.startGetUacCodeToToken("c0de", "s1");
        r = uac();
        assertEquals("/minna_igo/api/v1/auth/CodeToToken/c0de", r.getString("path"));
        assertEquals("session_id=s1", r.getString("query"));

        // Data posts carry the token as a Bearer header and pass the JSON body through unchanged,
        // including non-ASCII text.
        Util.startPostUacUsersData("tok", "{\"name\":\"碁\"}");
        r = uac();
        assertEquals("POST", r.getString("method"));
        assertEquals("Bearer tok", r.getString("authorization"));
        assertEquals("application/json", r.getString("contentType"));
        assertEquals("{\"name\":\"碁\"}", r.getString("body"));

        Util.startGetUacUsersMypage("tok", "u7");
        assertEquals("/minna_igo/api/v1/users/mypage/u7", uac().getString("path"));

        // The refresh call goes to the auth.example host with a form-encoded body.
        Util.startPostUacRefreshToken("refresh_token=r");
        r = uac();
        assertEquals("auth.example", r.getString("host"));
        assertEquals("application/x-www-form-urlencoded", r.getString("contentType"));

        // The general-purpose calls hand their own header value.
        Util.startPostJsonHeaderBasic("https://api.example/minna_igo/api/v1/op", "Basic abc", "{}");
        assertEquals("Basic abc", uac().getString("authorization"));

        // A code of 400 and up gives the error body; a failed connection gives null and -1.
        Util.startGetHttp("https://api.example/nothing");
        assertEquals("/nothing", uac().getString("path"));
        assertEquals(404, Util.getUacRes());
        Util.startGetHttp("https://localhost:1/");
        TestSupport.idleUntil(() -> !Util.isUacBusy());
        assertNull(Util.getUacStr());
        assertEquals(-1, Util.getUacRes());

        // NoWait calls leave the results alone.
        Util.startPostUacUsersSgfSend("tok", "(;)");
        // The pause and idle give the two background calls time to end. The -1 still read
        // afterwards is the one left by the failed connection above.
        Util.startPostJsonHeaderBasicNoWait("https://api.example/minna_igo/api/v1/op", "Basic abc", "{}");
        Thread.sleep(300);
        TestSupport.idle();
        assertFalse(Util.isUacBusy());
        assertEquals(-1, Util.getUacRes());
    }

    /**
     * A sign-in page opens WebActivity for a result. An OK result carrying a data URI hands that
     * URI's string to the core, while a cancel with no data hands nothing over.
     */
    @Test public void webSignInReturnsTheAppSchemeUrlToTheCore() throws Exception {
        Main main = TestSupport.startMain().get();
        AndroidView.showWebViewForResult("Sign in", "https://auth.example/login");
        TestSupport.idle();
        Intent web = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());

        String back = "jp.co.unbalance.gocsdllite://auth?code=abc";
        shadowOf(main).receiveResult(web, Activity.RESULT_OK, new Intent().setData(Uri.parse(back)));
        assertEquals(1, ShadowApp.uacAuthUrls.size());
        assertEquals(back, ShadowApp.uacAuthUrls.get(0));

        AndroidView.showWebViewForResult("Sign in", "https://auth.example/login");
        TestSupport.idle();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, ShadowApp.uacAuthUrls.size());
    }
}
