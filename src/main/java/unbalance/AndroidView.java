/*
 * Turns static request calls into UI work: each request method packs its arguments into a small
 * params object and posts a message code to one shared Handler, whose handleMessage switch
 * performs the matching view, intent, dialog, ad, web, billing or window action. init must run
 * before any request method, because it builds the waiting spinner and creates m_handler, which
 * they all post to. The spinner's requested visibility and position live in static fields, so a
 * later init re-applies them when the views are rebuilt. The account-selection result is a
 * separate polled state: showAuth and showStore reset it, setAuthResult stores the outcome and
 * getAuthResult reads it.
 */
package unbalance;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Android Java-C++間 View関連処理
 */
class AndroidView {
    static void TRACE(String format, Object... v) { Util.TRACE(format, v); }

    /**
     * Resets the account result to NG, then builds the spinner before the handler so handleMessage
     * has a view to work on; showWait comes last because it posts through m_handler, and it
     * re-applies the last requested visibility (false before any showWait call).
     */
    static void init() {
        m_authResult = AUTH_RESULT_NG;
        m_waitView = addWaitView();
        m_handler = createHandler();
        showWait(m_isWaitVisible);
    }

    /**
     * Adds a full-screen RelativeLayout on top of the activity content and places a wrap-content
     * ProgressBar inside it, returning the bar so the handler can show, hide and move it.
     */
    private static ProgressBar addWaitView() {
        RelativeLayout parent;
        parent = new RelativeLayout(Main.app());
        Main.app().addContentView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        RelativeLayout.LayoutParams layoutParams;
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are used only when both coordinates are set; e.g. a stored position of (226, 40)
        // gives left margin 226 and top margin 40, while POS_INIT on either axis centres the
        // spinner in the full-screen layout.
        if (m_waitPos.x != POS_INIT  &&  m_waitPos.y != POS_INIT)
            layoutParams.setMargins(m_waitPos.x, m_waitPos.y, 0, 0);
        else
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        ProgressBar progressBar;
        progressBar = new ProgressBar(Main.app());
        progressBar.setLayoutParams(layoutParams);

        parent.addView(progressBar);
        return progressBar;
    }

    // Handlerを作成
    private static Handler createHandler() {
        // Created with the no-argument constructor, so the Handler is bound to the looper of the
        // thread that calls init, and every case below runs on that thread, not on the thread that
        // posted the message.
        return new Handler() {
            // メッセージ受信
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_NONE:
                    break;
                case MSG_SHOW_WAIT:
                    // Passing through GONE before VISIBLE turns each show request into a real
                    // visibility change, even when the spinner is already shown.
                    m_waitView.setVisibility(View.GONE);
                    m_waitView.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDE_WAIT:
                    // INVISIBLE hides the spinner but keeps its place in the layout, unlike GONE.
                    m_waitView.setVisibility(View.INVISIBLE);
                    break;
                case MSG_SHOW_LINEUP:
                    // 最新版Webページを開く
                    {
                        // msg.obj holds the params object built by the matching request method, so
                        // each cast relies on every code being posted only with its own params
                        // type.
                        LineupParams params = (LineupParams) msg.obj;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(params.url));
                        Main.app().startActivity(intent);
                    }
                    break;
                case MSG_SHOW_MAILTO:
                    // メールソフトを開く
                    {
                        MailToParams params = (MailToParams) msg.obj;
                        // 共有SGFファイルの保存
                        String sgfPath = Util.getPathForSD("cache/"+params.filename);
                        // The data text is written to cache/<filename> under the path from
                        // Util.getPathForSD, encoded as Shift-JIS when the default language is
                        // Japanese and as UTF-8 otherwise; that file is the attachment.
                        Util.saveText(sgfPath, params.data,
                                Util.isDefLang("ja") ? "SJIS" : "UTF8");
                        // intentにファイル添付
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ params.to });
                        intent.putExtra(Intent.EXTRA_SUBJECT, params.subject);
                        intent.putExtra(Intent.EXTRA_TEXT, params.body);
                        intent.setType(params.mimeType);

                        final ArrayList<Uri> uris = new ArrayList<>();

                        final File shareFile = new File(sgfPath);
                        // The file is shared through a FileProvider whose authority is the package
                        // name plus ".fileprovider", so the app's declared provider must use that
                        // authority and cover the cache path.
                        uris.add(FileProvider.getUriForFile(Main.app(), Main.app().getPackageName() + ".fileprovider", shareFile));
                        // 一時ファイルの共有
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                        // A chooser with a null title lets the user pick which app sends the
                        // message.
                        Main.app().startActivity(Intent.createChooser(intent, null));
                    }
                    break;
                case MSG_SHOW_MSGBOX:
                    // メッセージボックスを表示
                    {
                        MsgBoxParams params = (MsgBoxParams) msg.obj;
                        AlertDialog.Builder builder = new AlertDialog.Builder(Main.app());
                        builder.setTitle(params.title);
                        builder.setMessage(params.msg);
                        // A null listener means pressing OK only dismisses the dialog.
                        builder.setPositiveButton("OK", null);
                        builder.show();
                    }
                    break;
                case MSG_QUIT:
                    Main.app().finish();
                    break;
                case MSG_START_BANNER:
                    // バナーを表示
                    Main.app().startAdMob();
                    break;
                case MSG_STOP_BANNER:
                    // バナーを非表示
                    Main.app().stopAdMob();
                    break;
                case MSG_SET_WAIT_RECT:
                    // 待ち時間表示を設定
                    {
                        RectParams params = (RectParams) msg.obj;
                        // Centres the spinner inside the given rectangle: with x=100, w=300 and a
                        // spinner 48 pixels wide, the left margin is (300-48)/2+100 = 226; before
                        // the spinner has been laid out its width reads 0, giving 250. A negative
                        // x or w marks the axis as unset.
                        if (params.x >= 0 && params.w >= 0)
                            m_waitPos.x = (params.w-m_waitView.getWidth())/2 + params.x;
                        else
                            m_waitPos.x = POS_INIT;
                        if (params.y >= 0 && params.h >= 0)
                            m_waitPos.y = (params.h-m_waitView.getHeight())/2 + params.y;
                        else
                            m_waitPos.y = POS_INIT;

                        RelativeLayout.LayoutParams layoutParams;
                        layoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Same placement rule as addWaitView, so the position stored in m_waitPos
                        // comes out the same when init rebuilds the spinner.
                        if (m_waitPos.x != POS_INIT  &&  m_waitPos.y != POS_INIT)
                            layoutParams.setMargins(m_waitPos.x, m_waitPos.y, 0, 0);
                        else
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        m_waitView.setLayoutParams(layoutParams);
                    }
                    break;
                case MSG_KEEP_SCR_ON:
                    // 画面消灯しない
                    Main.app().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case MSG_KEEP_SCR_OFF:
                    // 画面消灯する
                    Main.app().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case MSG_WEB_VIEW:
                case MSG_WEB_VIEW_FOR_RESULT:
                    // Webページを開く
                    {
                        WebParams params = (WebParams) msg.obj;
                        // Both web codes share WebParams; msg.what picks whether the page is shown
                        // plainly or with a result returned.
                        if (msg.what == MSG_WEB_VIEW)
                            Main.app().showWebView(params.title, params.url);
                        else
                            Main.app().showWebViewForResult(params.title, params.url);
                    }
                    break;
                case MSG_WEB_NATIVE_BROWSER:
                    // Webページをネイティブブラウザで開く
                    {
                        // Uses LineupParams and the same ACTION_VIEW intent as MSG_SHOW_LINEUP, so
                        // the URL opens in whatever app handles it.
                        LineupParams params = (LineupParams) msg.obj;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(params.url));
                        Main.app().startActivity(intent);
                    }
                    break;
                case MSG_WEB_VIEW_POST:
                    // WebページPost
                    {
                        WebPostParams params = (WebPostParams) msg.obj;
                        Main.app().showWebViewPost(params.title, params.url, params.body);
                    }
                    break;
                case MSG_INIT_PURCHASE:
                    // 購入を初期化する
                    {
                        PurchaseParams params = (PurchaseParams) msg.obj;
                        AndroidView.TRACE("MSG_INIT_PURCHASE>>>>>>>>>>>>>>>>>>>>>>>>>");
                        // params.code is the productIds string passed to initPurchase, handed on
                        // unchanged to the billing setup.
                        Main.app().initBillingHelper(params.code);
                    }
                    break;
                case MSG_REQ_PURCHASE_INFO:
                    // 購入情報一覧を要求する
                    Main.app().requestPurchaseInfo();
                    break;
                case MSG_REQ_PURCHASE:
                    // 購入を要求する
                    Main.app().requestPurchase();
                    break;
                case MSG_STOP_BANNER_NOSTOPLOADER:
                    // バナーを一時的に非表示
                    Main.app().stopAdMobNoStopLoader();
                    break;
                }
            }
        };
    }

    // アカウント選択を要求
    static void showAuth() {
        // Resets the result to NONE (0) before posting, so code polling getAuthResult sees 0 until
        // setAuthResult stores 1 for OK or 2 for NG.
        m_authResult = AUTH_RESULT_NONE;
        m_handler.sendEmptyMessage(MSG_SHOW_AUTH);
    }
    // ストア表示を要求
    static void showStore() {
        // Resets the account result to NONE the same way showAuth does.
        m_authResult = AUTH_RESULT_NONE;
        m_handler.sendEmptyMessage(MSG_SHOW_STORE);
    }
    // アカウント選択結果を受け取る
    static void setAuthResult(boolean success) {
        // Maps the boolean outcome onto the polled codes: true gives AUTH_RESULT_OK, false gives
        // AUTH_RESULT_NG.
        m_authResult = success ? AUTH_RESULT_OK : AUTH_RESULT_NG;
    }
    static int getAuthResult() {
        // Returns 0 while a request is pending, 1 after success and 2 after failure or before any
        // request, since init sets NG.
        return m_authResult;
    }

    // 広告を表示
    static void startBanner() {
        m_handler.sendEmptyMessage(MSG_START_BANNER);
    }
    // 広告を非表示
    static void stopBanner() {
        m_handler.sendEmptyMessage(MSG_STOP_BANNER);
    }
    // 広告を一時的に非表示(ローダーを停止しない)
    static void stopBannerNoStopLoader() {
        m_handler.sendEmptyMessage(MSG_STOP_BANNER_NOSTOPLOADER);
    }

    // UNBalance広告の設定を開始
    static void startSettingUnbAds(int mode) {
        // Calls Main directly instead of posting, so it runs on the caller's thread;
        // getVersionUnbAds and setTemporarilyInvalidOpenAds work the same way.
        Main.app().startSetting(mode);
    }
    static int getVersionUnbAds() {
        return Main.app().getUnbAdsVersion();
    }
    // UNBalanceバナーを表示
    static void startUnbBanner() {
        m_handler.sendEmptyMessage(MSG_START_UNB_BANNER);
    }
    // UNBalanceバナーを非表示
    static void stopUnbBanner() {
        m_handler.sendEmptyMessage(MSG_STOP_UNB_BANNER);
    }
    // UNBalanceバナーの表示位置を設定
    static void setUnbBannerRect(int x, int y, int w, int h) {
        // Passes the rectangle to the handler in a RectParams object, in the same shape that
        // setWaitRect uses.
        m_handler.sendMessage(Message.obtain(m_handler, MSG_SET_UNB_BANNER_RECT, new RectParams(x, y, w, h)));
    }

    // 待ち時間を表示/非表示
    static void showWait(boolean visible) {
        // The flag is stored before posting so that a later init can re-apply the last requested
        // visibility to a newly built spinner.
        m_isWaitVisible = visible;
        m_handler.sendEmptyMessage(visible ? MSG_SHOW_WAIT : MSG_HIDE_WAIT);
    }
    // 待ち時間表示を設定
    static void setWaitRect(int x, int y, int w, int h) {
        // A negative x or w, or y or h, leaves that axis unset, so passing -1 for everything
        // re-centres the spinner.
        m_handler.sendMessage(Message.obtain(m_handler, MSG_SET_WAIT_RECT, new RectParams(x, y, w, h)));
    }
    // URLを開く
    static void showLineup(String url) {
        m_handler.sendMessage(Message.obtain(m_handler, MSG_SHOW_LINEUP, new LineupParams(url)));
    }
    // メールソフトを開く
    static void showMailTo(String to, String subject, String body, String filedata, String mimetype, String filename) {
        // filedata becomes the contents of the attached file and filename its name under the cache
        // folder.
        m_handler.sendMessage(Message.obtain(m_handler, MSG_SHOW_MAILTO,
                new MailToParams(to, subject, body, filedata, mimetype, filename)));
    }
    // メッセージボックスを表示する
    static void msgBox(String title, String msg) {
        m_handler.sendMessage(Message.obtain(m_handler, MSG_SHOW_MSGBOX, new MsgBoxParams(title, msg)));
    }
    // アプリ終了
    static void quit() {
        m_handler.sendEmptyMessage(MSG_QUIT);
    }
    // 画面消灯するかしないかを設定
    static void setKeepScreenOn(boolean keepOn) {
        // One boolean selects between two message codes instead of carrying a params object.
        m_handler.sendEmptyMessage(keepOn ? MSG_KEEP_SCR_ON : MSG_KEEP_SCR_OFF);
    }
    // プライバシーポリシー
    static void onClickPolicy() {
        m_handler.sendEmptyMessage(MSG_POLICY);
    }
    // Webページを開く
    static void showWebView(String title, String url) {
        // Logs the title and URL between > and < so that leading or trailing spaces show in the
        // trace.
        TRACE("title:%s URL>%s<", title, url);
        m_handler.sendMessage(Message.obtain(m_handler, MSG_WEB_VIEW, new WebParams(title, url)));
    }
    // Webページを結果付きで開く
    static void showWebViewForResult(String title, String url) {
        TRACE("title:%s URL>%s<", title, url);
        m_handler.sendMessage(Message.obtain(m_handler, MSG_WEB_VIEW_FOR_RESULT, new WebParams(title, url)));
    }
    // WebページをPOSTで開く
    static void showWebViewPost(String title, String url, String body) {
        TRACE("title:%s URL>%s< body:%s", title, url, body);
        m_handler.sendMessage(Message.obtain(m_handler, MSG_WEB_VIEW_POST, new WebPostParams(title, url, body)));
    }
    // 購入を初期化する
    static void initPurchase(String productIds) {
        // The product id list travels as one string in PurchaseParams.code.
        m_handler.sendMessage(Message.obtain(m_handler, MSG_INIT_PURCHASE, new PurchaseParams(productIds)));
    }
    // 購入情報一覧を要求する
    static void requestPurchaseInfo() {
        m_handler.sendEmptyMessage(MSG_REQ_PURCHASE_INFO);
    }
    // 購入を要求する
    static void requestPurchase() {
        m_handler.sendEmptyMessage(MSG_REQ_PURCHASE);
    }
    // Webページをネイティブブラウザで開く
    static void showNativeBrowser(String url) {
        // Reuses LineupParams, because only a URL is needed.
        m_handler.sendMessage(Message.obtain(m_handler, MSG_WEB_NATIVE_BROWSER, new LineupParams(url)));
    }

    static void setTemporarilyInvalidOpenAds(boolean invalid) {
        Main.app().setTemporarilyInvalidOpenAds(invalid);
    }

    // 待ち時間スピンの位置が未設定であることを示す値
    static private int POS_INIT = Integer.MIN_VALUE;

    // 待ち時間スピン表示
    static private ProgressBar m_waitView;
    // 待ち時間スピンの位置
    static private Point m_waitPos = new Point(POS_INIT, POS_INIT);
    
    // アカウント選択結果
    private static final int AUTH_RESULT_NONE = 0;
    private static final int AUTH_RESULT_OK = 1;
    private static final int AUTH_RESULT_NG = 2;
    /**
     * Holds one of the three AUTH_RESULT codes; init sets it to NG.
     */
    private static int m_authResult;

    // メッセージのコード
    private static final int MSG_NONE = 0;
    private static final int MSG_SHOW_WAIT = 1;
    private static final int MSG_HIDE_WAIT = 2;
    private static final int MSG_SHOW_LINEUP = 3;
    private static final int MSG_SHOW_MAILTO = 4;
    private static final int MSG_SHOW_MSGBOX = 5;
    private static final int MSG_QUIT = 6;
    private static final int MSG_SHOW_AUTH = 7;
    private static final int MSG_SHOW_STORE = 8;
    private static final int MSG_START_BANNER = 9;
    private static final int MSG_STOP_BANNER = 10;
    private static final int MSG_STOP_BANNER_NOSTOPLOADER = 24;
    private static final int MSG_SET_WAIT_RECT = 11;
    private static final int MSG_START_UNB_BANNER = 12;
    private static final int MSG_STOP_UNB_BANNER = 13;
    private static final int MSG_SET_UNB_BANNER_RECT = 14;
    private static final int MSG_KEEP_SCR_ON = 15;
    private static final int MSG_KEEP_SCR_OFF = 16;
    private static final int MSG_POLICY = 17;
    private static final int MSG_WEB_VIEW = 18;
    private static final int MSG_WEB_VIEW_FOR_RESULT = 19;
    private static final int MSG_WEB_VIEW_POST = 20;
    private static final int MSG_INIT_PURCHASE = 21;
    private static final int MSG_REQ_PURCHASE_INFO = 22;
    private static final int MSG_REQ_PURCHASE = 23;
    private static final int MSG_WEB_NATIVE_BROWSER = 25;

    // 待ち時間表示
    private static boolean m_isWaitVisible;

    // メッセージ処理用
    static Handler m_handler;

    // メッセージパラメータ
    static class RectParams { // 長方形
        int x;
        int y;
        int w;
        int h;

        RectParams(int _x, int _y, int _w, int _h) {
            x = _x;
            y = _y;
            w = _w;
            h = _h;
        }
    }

    /**
     * Carries only a URL and is shared by MSG_SHOW_LINEUP and MSG_WEB_NATIVE_BROWSER.
     */
    static class LineupParams {
        String url;

        LineupParams(String _url) {
            url = _url;
        }
    }

    /**
     * data is the text written to the attached file, filename its name under cache/, and mimeType
     * the intent type.
     */
    static class MailToParams {
        String to;
        String subject;
        String body;
        String data;
        String mimeType;
        String filename;

        MailToParams(String _to, String _subject, String _body, String _data,
                String _mimeType, String _filename) {
            to = _to;
            subject = _subject;
            body = _body;
            data = _data;
            mimeType = _mimeType;
            filename = _filename;
        }
    }

    static class MsgBoxParams {
        String title;
        String msg;

        MsgBoxParams(String _title, String _msg) {
            title = _title;
            msg = _msg;
        }
    }

    static class WebParams {
        String title;
        String url;

        WebParams(String _title, String _url) {
            title = _title;
            url = _url;
        }
    }

    static class WebPostParams {
        String title;
        String url;
        String body;

        WebPostParams(String _title, String _url, String _body) {
            title = _title;
            url = _url;
            body = _body;
        }
    }

    /**
     * code holds the productIds string given to initPurchase.
     */
    static class PurchaseParams {
        String code;

        PurchaseParams(String _code) {
            code = _code;
        }
    }
}
