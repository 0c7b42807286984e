/*
 * Loads the native library "app" when the class is first used and declares the native entry points
 * that Java calls. init feeds the native side the app name, version, APK, document and share
 * paths, language, asset manager and screen size, then initialises DC and AudioPlayer, sets the
 * orientation and sets or clears the fullscreen window flag. m_isRunning stays false until the end
 * of the first init, so only that call passes singleRotation as true.
 */
package unbalance;

import android.content.res.AssetManager;
import android.graphics.Point;
import android.view.WindowManager;

import jp.co.unbalance.android.gocsdllite.R;

/**
 * Android Java-C++間アプリケーション制御
 */
class App {
    static { System.loadLibrary("app"); } // Native Libを読み込む

    static void TRACE(String format, Object... v) { Util.TRACE(format, v); }

    // View Size をセット
    static void setDefViewSize2(int x, int y) {
        // Orders the size short side first, so (1920, 1080) becomes (1080, 1920) and callers may
        // pass either orientation; the trace shows m_isTablet as set by the last init.
        Point size = new Point();
        size.x = Math.min(x, y);
        size.y = Math.max(x, y);
        float density = Main.app().getResources().getDisplayMetrics().density;
        App.setDefViewSize(size.x, size.y, density);
        TRACE("getViewSize: scr=(%d,%d) tab:%b", size.x, size.y, m_isTablet);
    }

    static void init() {
        App.setAppName(Main.app(), Main.app().getTitle().toString());
        App.setAppVerStr(Util.getAppVerStr());
        App.setApkPath(Main.app(), Main.app().getPackageCodePath());
        App.setDocPath(Main.app().getFilesDir().getPath());
        App.setSharePath(Util.getSgfPath());
        App.setDefLang(Main.app().getString(R.string.Language));
        App.setAssetMgr(Main.app().getAssets());
        {
            Point size;
            size = Util.getViewSize();
            // In immersive fullscreen the real screen size replaces the view size, reordered short
            // side first; otherwise the size from Util.getViewSize is used as it comes.
            if (Main.isImmersiveFullscreen()) {
                // 全画面時は実画面サイズを使う
                Point size2;
                size2 = Util.getRealScreenSize();
                size.x = Math.min(size2.x, size2.y);
                size.y = Math.max(size2.x, size2.y);
            }
            // The tablet flag is decided from the final size, after any fullscreen substitution.
            m_isTablet = Util.isTablet(size.x, size.y);
            float density = Main.app().getResources().getDisplayMetrics().density;
            App.setDefViewSize(size.x, size.y, density);
            App.setViewSize(size.x, size.y);
        }
        DC.init();
        AudioPlayer.init();
        // !m_isRunning is true only on the first init, because m_isRunning is set at the end of
        // init.
        setDirectionType(0, !m_isRunning);
        // The two conditions are opposites, so exactly one of them runs: the fullscreen flag is
        // cleared in normal mode and added in immersive mode.
        if (!Main.isImmersiveFullscreen()) {
            // Show Status Bar
            Main.app().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (Main.isImmersiveFullscreen()) {
            // Hide Status Bar
            Main.app().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        TRACE("sgf共有パス: %s", Util.getSgfPath());
        m_isRunning = true;
    }
    // 内部処理実行
    static synchronized native void run();
    // 内部処理起動
    static synchronized native void start();
    // 内部処理停止
    static synchronized native void stop();
    // 内部処理休止(画面が非表示)
    static synchronized native void suspend();
    // 内部処理再開(画面が表示)
    static synchronized native void resume();
    // サウンド停止を通知
    static synchronized native void onStopSound(long user);
    // ゲーム情報保存依頼
    static synchronized native void save();
    // メモリ不足発生
    static synchronized native void onMemoryWarning();
    static synchronized native void gc();
    // UAC認証を開始
    static synchronized native void startUacAuth(String name);

    // 各クラスにViewのサイズを設定
    static native void setViewSize(int w, int h);
    // 各クラスにデフォルトのViewのサイズを設定
    static native void setDefViewSize(int w, int h, float density);
    // アプリケーション名を設定
    static native void setAppName(Object obj, String str);
    // アプリケーションバージョンを設定
    static native void setAppVerStr(String str);
    // アプリケーションＡＰＫファイルのパスを設定
    static native void setApkPath(Object obj, String path);
    // アプリケーションデータ保存パスを設定
    static native void setDocPath(String path);
    // SGFファイルの共有パスを設定
    static native void setSharePath(String path);
    // 起動時のSGFテキストを設定
    static native void setStartUpSgfText(String text);
    // デフォルト言語を設定
    static native void setDefLang(String lang);
    // アセットマネージャを設定
    static native void setAssetMgr(AssetManager assetMgr);
    // 画面の向きを設定
    static native void setDirectionType(int orientation, boolean singleRotation);
    // 入力イベント
    static native void setInputEvent(int action, int id, float x, float y, double time);
    // リクエスト種別を設定
    static native void setReqestType(int type);
    // 購入状態を設定
    static native void setPurchaseState(String data, String sign);
    // 商品情報を加える
    static native void addPurchasePrice(String kind, String price);
    // 購入完了を知らせる
    static native void endPurchase(int result);
    // 文字列リソース取得
    static native String getStr(int id);

    /**
     * False until the first init completes; then it is true and stays true.
     */
    static private boolean m_isRunning;
    /**
     * Set by init from the screen size and only read for tracing in this class.
     */
    static private boolean m_isTablet;
}
