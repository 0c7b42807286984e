/*
 * Static helpers used across the app: reading and writing text through files and Uris, memory and
 * screen-size queries, text-encoding detection, clipboard access, JSON field lookups and encrypted
 * preferences. Most platform work goes through the object returned by Main.app(), which supplies
 * context, window and resources and also owns the HTTP, SAF, UAC, input-dialog and similar jobs
 * that many methods here forward to unchanged. The clipboard methods share the strClipBoard field
 * and the isClipBoardBusy flag: a caller starts a read, waits until the flag clears, then takes
 * the string. Errors are mostly caught and turned into false, -1, null or a toast. Every TRACE
 * call is a no-op because that method's body is empty.
 */
package unbalance;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

import jp.co.unbalance.android.gocsdllite.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//*****************************************************************************
class Util
{
    // checkLowMemory用のメモリ情報
    static ActivityManager.MemoryInfo m_memoryInfo = new ActivityManager.MemoryInfo();
    // 共有するクリップボードの文字列
    static String strClipBoard;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that first
     * initializes Util; the clipboard Runnables posted through it run on that thread, not on the
     * caller's.
     */
    private static  Handler handler = new Handler();

    // SDカードフォルダのPATH
    static String getPathForSD() {return(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + Main.app().getPackageName() + "/files");}
    /**
     * Appends one path component to the external files path, e.g. "x.sgf" gives
     * ".../Android/data/<package>/files/x.sgf"; no directory is created here.
     */
    static String getPathForSD(String s) {return(getPathForSD() + "/" + s);}
    /**
     * Unlike getPathForSD, the path comes from getExternalFilesDir with the type "game_sgf", so
     * the platform chooses the location and creates the folder.
     */
    static String getSgfPath() {return(Main.app().getExternalFilesDir("game_sgf").getPath());}
   	// 基本メモリ関連リソースを取得
   	static void tarceMemoryInfo(Context activity) {
   		  // Everything gathered here only feeds TRACE, so the method has no visible effect beyond
   		  // the system queries; ActivityManager reports bytes, hence the division by 1024 for the
   		  // KB labels.
   		  ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
          ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
          am.getMemoryInfo(mi);
         TRACE("availMem=%fKB", (float)mi.availMem/1024.0f);
         TRACE("lowMemory=%d", mi.lowMemory?1:0);
         TRACE("threshold=%fKB", (float)mi.threshold/1024.0f);
         traceRuntimeMemoryInfo();
         traceDebugMemoryInfo();
         TRACE("");
    }
   	/**
   	 * Runtime reports the Java heap in bytes; dividing by 1024 gives KB, e.g. a maxMemory of
   	 * 268435456 bytes prints as 262144KB.
   	 */
   	static void traceRuntimeMemoryInfo() {
        Runtime ri = Runtime.getRuntime();
        TRACE("totalMemory=%fKB", (float)ri.totalMemory()/1024.0f);
        TRACE("freeMemory=%fKB", (float)ri.freeMemory()/1024.0f);
        TRACE("maxMemory=%fKB", (float)ri.maxMemory()/1024.0f);
    }
   	/**
   	 * Native heap sizes come in bytes and print as KB, while Debug.MemoryInfo fields are already
   	 * in KB, so the same division by 1024 yields the MB labels below.
   	 */
   	static void traceDebugMemoryInfo() {
        TRACE("getNativeHeapFreeSize=%fKB", (float)Debug.getNativeHeapFreeSize()/1024.0f);
        TRACE("getNativeHeapAllocatedSize=%fKB", (float)Debug.getNativeHeapAllocatedSize()/1024.0f);
        TRACE("getNativeHeapSize=%fKB", (float)Debug.getNativeHeapSize()/1024.0f);
        Debug.MemoryInfo mi = new Debug.MemoryInfo();
        Debug.getMemoryInfo(mi);
        TRACE("dalvikPrivateDirty=%fMB", (float)mi.dalvikPrivateDirty/1024.0f);
        TRACE("dalvikPss=%fMB", (float)mi.dalvikPss/1024.0f);
        TRACE("dalvikSharedDirty=%fMB", (float)mi.dalvikSharedDirty/1024.0f);
        TRACE("nativePrivateDirty=%fMB", (float)mi.nativePrivateDirty/1024.0f);
        TRACE("nativePss=%fMB", (float)mi.nativePss/1024.0f);
        TRACE("nativeSharedDirty=%fMB", (float)mi.nativeSharedDirty/1024.0f);
        TRACE("otherPrivateDirty=%fMB", (float)mi.otherPrivateDirty/1024.0f);
        TRACE("otherPss=%fMB", (float)mi.otherPss/1024.0f);
        TRACE("otherSharedDirty=%fMB", (float)mi.otherSharedDirty/1024.0f);
        TRACE("getTotalPrivateDirty=%fMB", (float)mi.getTotalPrivateDirty()/1024.0f);
        TRACE("getTotalPss=%fMB", (float)mi.getTotalPss()/1024.0f);
        TRACE("getTotalSharedDirty=%fMB", (float)mi.getTotalSharedDirty()/1024.0f);
    }
    // テキストをファイルに上書き保存
    static boolean  saveText(String file, String text, String strCharset) {return(saveText(file, text, strCharset, false));}
    // 指定パス/キャッシュフォルダーのファイルを全て削除
    static void removeCacheFiles()
    {
        // Clears the "cache" subfolder under both the internal files directory and the external
        // files path; each call returns quietly when its folder is absent.
        removeFiles(new File(Main.app().getFilesDir(), "cache"));
        removeFiles(new File(Util.getPathForSD(), "cache"));
    }
    // 指定パス/キャッシュフォルダーのファイルを全て削除
    static void removeFiles(File path) {
        // Deletes only the direct children of path. The walk is not recursive: a non-empty
        // subdirectory fails File.delete and is only traced, and a missing path or a plain file is
        // left untouched.
        if(!path.exists()) return;
        if(!path.isDirectory()) return;
        String[] files = path.list();
        for(String filename:files) {
            Util.TRACE("Util::removeFiles() filename='%s'", filename);
            File file = new File(path, filename);
            if(!file.delete()) Util.TRACE("[ERROR] Util::removeFiles() filename='%s'", filename);
        }
    }
    // テキストをファイルに保存（appendがtrueなら追記）
    static boolean saveText(String file, String text, String strCharset, boolean append)
    {
        // Parent folders are created first so that a write to a new nested path can succeed;
        // mkdirs returns false when they already exist, and that result is ignored.
        File path = new File(file);
        new File(path.getParent()).mkdirs();
    	// Any failure, including an unknown charset name raised by the OutputStreamWriter
    	// constructor, is caught below and reported as false; the try-with-resources closes fos
    	// even when the writer was never built.
    	try (FileOutputStream fos = new FileOutputStream(file, append))
        {
    		// append=true appends to an existing file. false truncates it first.
    		OutputStreamWriter osw = new OutputStreamWriter(fos, strCharset);
    	    BufferedWriter bw = new BufferedWriter(osw); // 書き込み
    	    bw.write(text.toString());
    	    bw.flush();
    	    bw.close();
        }
        catch(Exception ex)
        {
			ex.printStackTrace();
        	return(false);
        }
    	return(true);
    }

    // バージョンのテキストを返す
    static String getAppVerStr() {
        // Returned when the package lookup throws; otherwise the result is versionName from the
        // package info.
        String version = "0.0.0";
        try {
            PackageInfo packageInfo = Main.app().getPackageManager().getPackageInfo(Main.app().getPackageName(), PackageManager.GET_META_DATA);
            version = packageInfo.versionName; // バージョンを参照
        }catch(Exception e) {e.printStackTrace();}
        return version;
    }
    // 言語判定
    static boolean isDefLang(String strLang) {return( Locale.getDefault().getLanguage().equals(strLang));}
    // 言語判定
    static String getAppleLanguage() {
        // Adds a script tag only for exact locale matches. Locale equality also compares the
        // country, so zh_CN gives "zh-Hans" and zh_TW gives "zh-Hant", while zh_HK yields plain
        // "zh" and en_US yields "en".
        Locale currentLocale = Locale.getDefault();
        String appleLanguage = "";
        appleLanguage += currentLocale.getLanguage();

        if(currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
            appleLanguage += "-Hans";
        }
        else if(currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
            appleLanguage += "-Hant";
        }
        return appleLanguage;
    }
    //********************************************************************
    // メモリリソースをチェックする
    //********************************************************************
    static boolean checkLowMemory()
    {
        // メモリ関連リソースを取得する
        ActivityManager.MemoryInfo mi = m_memoryInfo;
        ((ActivityManager)Main.app().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        // The shared m_memoryInfo is refilled on each call and its threshold doubled for a
        // stricter test: a system threshold of 200MB becomes 400MB, so 300MB free now counts as
        // low. A lowMemory flag already set by the system stays true either way.
        mi.threshold = mi.threshold * 2; // 厳しく2倍に
        if(mi.availMem < mi.threshold) {
            mi.lowMemory = true;
        }
        if(mi.lowMemory) {
            TRACE("checkLowMemory: availMem=%fMB", (float)mi.availMem/(1024.0f*1024.0f));
            TRACE("checkLowMemory: lowMemory=%d", mi.lowMemory?1:0);
            TRACE("checkLowMemory: threshold=%fMB", (float)mi.threshold/(1024.0f*1024.0f));
        }
        return(mi.lowMemory);
    }
    //**********************************************************************
    // 画面サイズをPointで取得する
    //**********************************************************************
    static Point getRealScreenSize()
    {
        // getRealSize reports the full physical display including system bar areas, whereas
        // getScreenSize uses getSize, which excludes them; getViewSize compares the two.
        Display display = Main.app().getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getRealSize(screenSize);
        return screenSize;
    }
    //**********************************************************************
    // 画面サイズをPointで取得する
    //**********************************************************************
    static Point getScreenSize()
    {
        Display display = Main.app().getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        return screenSize;
    }
    // 高さの判定
    static int getNavigationBarHeight()
    {
        // Looks up the platform dimension by name in the "android" package; getIdentifier returns
        // 0 when the name does not exist on the device, and the result then stays 0.
        int navigationBarHeight = 0;
        int resourceId = Main.app().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) navigationBarHeight = Main.app().getResources().getDimensionPixelSize(resourceId);
        return navigationBarHeight;
    }
    // 高さの判定
    static int getNavigationBarHeightLandscape()
    {
        // Same lookup as getNavigationBarHeight under the landscape dimension name, also 0 when
        // the name is absent.
        int navigationBarHeight = 0;
        int resourceId = Main.app().getResources().getIdentifier("navigation_bar_height_landscape", "dimen", "android");
        if (resourceId > 0) navigationBarHeight = Main.app().getResources().getDimensionPixelSize(resourceId);
        return navigationBarHeight;
    }
    // 幅の判定
    static int getNavigationBarWidth()
    {
        // Same pattern for the navigation bar width; 0 when the dimension cannot be found.
        int navigationBarWidth = 0;
        int resourceId = Main.app().getResources().getIdentifier("navigation_bar_width", "dimen", "android");
        if (resourceId > 0) navigationBarWidth = Main.app().getResources().getDimensionPixelSize(resourceId);
        return navigationBarWidth;
    }
    // ステータスバーの高さ
    static int getStatusBarHeight()
    {
        // Returns 0 when the status bar dimension cannot be found, so callers then subtract
        // nothing.
        int statusBarHeight = 0;
        int resourceId = Main.app().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resourceId > 0) statusBarHeight = Main.app().getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }
    // 各サイズをデバッグ出力
    static void dumpBarSize()
    {
        // The values only feed TRACE, so nothing is printed while that method stays empty.
        int NavigationHeight = getNavigationBarHeight();
        int NavigationHeightL = getNavigationBarHeightLandscape();
        int NavigationWidth = getNavigationBarWidth();
        int StatusBarHeight = getStatusBarHeight();

        TRACE("dumpBarSize: navigationBarHeight=%d", NavigationHeight);
        TRACE("dumpBarSize: navigationBarHeightLandscape=%d", NavigationHeightL);
        TRACE("dumpBarSize: navigationBarWidth=%d", NavigationWidth);
        TRACE("dumpBarSize: statusBarHeight=%d", StatusBarHeight);
    }
    //**********************************************************************
    // ステータスバーとナビゲーションバーを除いた縦向きの表示サイズを取得する
    //**********************************************************************
    static Point getViewSize()
    {
        Point viewSize = new Point();
        Point realScreenSize = getRealScreenSize();
        Point screenSize = getScreenSize();
        // True when getRealSize exceeds getSize on either axis, which means getSize leaves out the
        // navigation bar; the real size is then used and the bar height removed explicitly.
        boolean isRealScreenLarger = realScreenSize.x > screenSize.x || realScreenSize.y > screenSize.y;

        // min and max put both branches in portrait order whatever the current rotation. Example:
        // a real size of 2340x1080 in landscape becomes x=1080, y=2340, and a 126px navigation bar
        // brings y to 2214.
        if(isRealScreenLarger) {
            viewSize.x = Math.min(realScreenSize.x, realScreenSize.y);
            viewSize.y = Math.max(realScreenSize.x, realScreenSize.y);
            viewSize.y -= getNavigationBarHeight();   // ナビゲーションバー引く
        }
        else {
            viewSize.x = Math.min(screenSize.x, screenSize.y);
            viewSize.y = Math.max(screenSize.x, screenSize.y);
        }
        // 全画面でないときはステータスバーの高さも引く
        boolean isFullScreen = (Main.app().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        // The status bar is removed only when FLAG_FULLSCREEN is clear on the window; continuing
        // the example, a 63px status bar takes y from 2214 to 2151.
        if(!isFullScreen) viewSize.y -= getStatusBarHeight();
        return viewSize;
    }
    //********************************************************************
    // タブレット判定
    // 短辺が600dp以上
    //********************************************************************
    static boolean isTablet(int x, int y)
    {
        // x and y are pixel sizes and only the shorter side is used, so their order does not
        // matter.
        Resources resources = Main.app().getResources();
        int shortSize = Math.min(x, y);
        int densityDpi = resources.getDisplayMetrics().densityDpi;
        float density = resources.getDisplayMetrics().density;
        // Converts pixels to dp with integer math, DENSITY_DEFAULT being 160. Example: 1080px at
        // 480dpi gives 1080*160/480 = 360dp, not a tablet; 1600px at 320dpi gives 800dp, a tablet.
        // The division truncates, so 599.9dp counts as 599.
        int shortSizeDp = shortSize * DisplayMetrics.DENSITY_DEFAULT / densityDpi;
        TRACE("isTablet: shortSize=%d densityDpi=%d shortSizeDp=%d density=%f densitydef=%d", shortSize, densityDpi, shortSizeDp, density, DisplayMetrics.DENSITY_DEFAULT);
        return(shortSizeDp >= 600);
    }
    //********************************************************************
    // 画面のorientationの取得
    //********************************************************************
    static int getScreenOrientation()
    {
        WindowManager windowManager = Main.app().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Maps Display.getRotation to ActivityInfo constants; ROTATION_0 and any unlisted value
        // fall through to SCREEN_ORIENTATION_PORTRAIT.
        int rotation = display.getRotation();
        int orientation;
       switch(rotation)
        {
            case Surface.ROTATION_90:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
        }
        return(orientation);
    }
    // テキストコード判定
    static boolean isTextCode(byte[] data, String strCharSet)
    {
        try {
            // Round-trip test: the bytes are decoded and re-encoded in the same charset, and only
            // an identical result passes. Invalid sequences are replaced during decoding, which
            // changes the bytes and fails the test; an empty array always passes.
            return( Arrays.equals( new String(data, strCharSet).getBytes(strCharSet), data ));
        }
        catch(UnsupportedEncodingException ex) {
            return(false);
        }
    }
    // 0:UTF8、1:Shift_JIS、-1:判定できない
    public static int chkTextCodeNo(byte[] data)
    {
        // UTF-8 is tried first, so pure ASCII, being valid UTF-8, returns 0 before Shift_JIS is
        // checked. -1 means neither charset reproduces the bytes.
        boolean f =  isTextCode(data,"UTF8");
        if( f ) return 0;//  0 は UTF8
        f =  isTextCode(data,"Shift_JIS");
        if( f ) return 1;
        return -1;// 判定できない
    }
    // charCodeデコード処理
    public static String getStringData( byte[] b,String code)
    {
       // Returns "" instead of null when the charset name is not supported, so callers always get
       // a non-null string.
       String s = "";
       try
       {
         s = new String(b,code);
       }
       catch(Exception e)
       {
         return s;
       }
       return s;
    }
    //****************************************************************************
    // MARK:ClipBoard(コピペ)
    //****************************************************************************
    // ビジーフラグ
    static volatile boolean isClipBoardBusy = false;
    // クリップボード文字列の取得を開始
    static void startGetClipBoardString() {
        // The flag is set and the old text cleared before posting, so between this call and the
        // posted task a caller sees busy true and a null string.
        isClipBoardBusy = true;
        strClipBoard = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The text is stored before the flag is cleared, so once isGetClipBoardStringBusy
                // returns false the string is ready.
                strClipBoard = Main.app().getClipBoardText();
                isClipBoardBusy = false;
                Util.TRACE("ClipBoardBusy終了");
            }
        });
        Util.TRACE("ClipBoardBusy開始");
    }
    // クリップボード文字列の取得中か
    static boolean isGetClipBoardStringBusy() {
        // Turns false only after the posted read has stored its text; before that
        // getClipBoardString returns the null set when the read started.
        return isClipBoardBusy;
    }
    // 取得したクリップボード文字列を返す
    public static String getClipBoardString() {
        // Returns the field as it stands: null while a read is pending or when the read produced
        // null, otherwise the last text fetched or set.
        TRACE( "クリップボードテキスト>>\n%s\n<<", strClipBoard == null ? "null":strClipBoard);
        return( strClipBoard );
    }
    // クリップボードに文字列を設定
    static void setClipBoardString(String str) {
        strClipBoard = str;
        // The posted task reads strClipBoard when it runs, not the str argument, so the value
        // written is whatever the field holds at that moment.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Main.app().setClipBoardString(strClipBoard);
            }
        });
    }
    // Uriからファイル名の取得
    static String getFileNameFromUri(Context context, Uri uri) {
        String fileName = null;
        // file: Uris carry the name in their path, so the last segment is used directly; any other
        // scheme is asked for its DISPLAY_NAME column.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            fileName = uri.getLastPathSegment();
        } else {
            // A null cursor or an empty result leaves fileName null, and the finally block closes
            // the cursor on every path.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex(
                            OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return fileName;
    }
    // 指定Uriにファイル保存
    static void saveFileTextFromUri(Context context, Uri uri, String text) {
        // Mode "wt" opens for writing with truncation, so old content is replaced, not appended.
        // Failures only print a stack trace; the caller gets no result.
        try (OutputStream os = context.getContentResolver().openOutputStream(uri, "wt")) {
            // No charset is given, so the writer uses the platform default, which is UTF-8 on
            // Android.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
            bw.write(text);
            bw.flush();
            bw.close();
            // The writer's close already closes os, and the try closes it on every path. This
            // close is harmless but not required.
            if( os != null ) os.close();
        }
        catch (FileNotFoundException e) {
            STACK(e);
        }
        catch(IOException e)
        {
            STACK(e);
        }
    }

    // ファイル読み込み
    static String getFileTextFromUri(Context context, Uri uri) {
        // Stays "" only for a zero-length file; every error path shows STR_FILE_READ_ERR and
        // returns null, so callers must check for null.
        String filein = "";// 読み込んだテキスト

        // バイトデータの取得
        try (ParcelFileDescriptor parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(uri, "r")) {
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // Size comes from the descriptor's stat. Files above 1024*1024 = 1,048,576 bytes, and
            // those whose provider reports no size (-1, such as a pipe), are refused with a toast
            // and null.
            int cnt = (int)parcelFileDescriptor.getStatSize();
            TRACE( "size:%d",cnt);
            // 1MBを超えるファイルは読み込まない
            if(cnt < 0 || cnt > 1024 * 1024) {
                parcelFileDescriptor.close();
                Toast.makeText(context, R.string.STR_FILE_READ_ERR, Toast.LENGTH_LONG).show();
                return null;
            }
            FileInputStream is = new FileInputStream( fileDescriptor );
            byte[] b = new byte[cnt];
            is.read(b);
            is.close();
            parcelFileDescriptor.close();

            // テキストコード判定
            int nKind = chkTextCodeNo(b);
            TRACE("テキストコードNo:%d",nKind );
            // Decoding follows the code from chkTextCodeNo: 0 decodes as UTF-8, 1 as Shift_JIS.
            if(nKind == 0 )
            {
                TRACE("UTF8");
                filein = getStringData(b,"UTF8");
            }
            else if(nKind == 1 )
            {
                TRACE("Shift_JIS");
                filein = getStringData(b,"Shift_JIS");
            }
            else
            {// UTF_8　と Shift_JIS以外
                TRACE("UTF8、Shift_JIS以外（仮でUTF8で");
                // Undetected data is still decoded as UTF-8, so invalid sequences become
                // replacement characters instead of failing the read.
                filein = getStringData(b,"UTF8");
            }
        }
        catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so this branch behaves the same
            // as the one below it.
            STACK(e);
            Toast.makeText(context, R.string.STR_FILE_READ_ERR, Toast.LENGTH_LONG).show();
            return null;
        }
        catch (IOException e){
            STACK(e);
            Toast.makeText(context, R.string.STR_FILE_READ_ERR, Toast.LENGTH_LONG).show();
            return null;
        }
        return(filein);
    }
    // HTTP処理
    // HTTPでのget
    public static void startHttpAsync(String urlStr) {Main.app().startHttpAsync(urlStr);};
    // テキストがコンプリートされたときつかう
    public static String getHttpText() {return(Main.app().getHttpText());};
    // エラーコード取得
    public static int getHttpErrCode() {return(Main.app().getHttpErrCode());};
    // ビジー中か
    public static boolean isHttpBusy(){return(Main.app().isHttpBusy());};
    //-----------------------------------------------------------------------------------------------------------
    // SAF関連のメソッド
    //-----------------------------------------------------------------------------------------------------------
    public static void startStorageAccessFrameworkOpen() {Main.app().startStorageAccessFrameworkOpen();}
    /**
     * The HTTP methods above and the SAF, fba, UAC, input-text and token methods below each
     * forward their arguments unchanged to the same-named method on Main.app() and return its
     * result; their work and state live there.
     */
    public static void startStorageAccessFrameworkSave(String fname, String text) {Main.app().startStorageAccessFrameworkSave(fname, text);}
    public static String getDataTextSAF() {return(Main.app().getDataTextSAF());} // 取得したデータ
    /**
     * The result code comes from Main.app() as is; its values are defined there.
     */
    public static int getResultSAF() {return(Main.app().getResultSAF());} // Succeed Failer
    public static boolean isBusySAF() {return(Main.app().isBusySAF());}
    //-----------------------------------------------------------------------------------------------------------
    // FBA関連のメソッド
    //-----------------------------------------------------------------------------------------------------------
    public static void fbaLogEventSelectContent(String key, String param) {Main.app().fbaLogEventSelectContent(key, param);}
    // パラメータなし
    public static void fbaLogEventWithName(String key) {Main.app().fbaLogEventWithName(key);}
    //-----------------------------------------------------------------------------------------------------------
    // UAC関連のメソッド
    //-----------------------------------------------------------------------------------------------------------
    // UAC処理の結果
    public static String getUacStr() {return(Main.app().getUacStr());}
    public static int getUacRes() {return(Main.app().getUacRes());}
    /**
     * Pairs with getUacStr and getUacRes above, all three read straight from Main.app().
     */
    public static boolean isUacBusy() {return(Main.app().isUacBusy());}
    // UAC認証情報取得
    public static void startGetUacAuthInfo() {Main.app().startGetUacAuthInfo();}
    // 認証コード取得
    public static void startPostUacAuthorize(String strAuthInfo) {Main.app().startPostUacAuthorize(strAuthInfo);}
    // code to Token
    public static void startGetUacCodeToToken(String strAuthInfo,String strCode) {Main.app().startGetUacCodeToToken(strAuthInfo,strCode);}
    // ユーザーデータ取得
    public static void startGetUacUsersData(String strAuthInfo,String strToken) {Main.app().startGetUacUsersData(strAuthInfo,strToken);}
    // トークン更新
    public static void startPostUacRefreshToken(String strAuthInfo) {Main.app().startPostUacRefreshToken(strAuthInfo);}
	 // ユーザーデータ更新
    public static void startPostUacUsersData(String strAuthInfo,String strToken) {Main.app().startPostUacUsersData(strAuthInfo,strToken);}
	 // マイページ情報の取得
    public static void startGetUacUsersMypage(String strAuthInfo,String strToken) {Main.app().startGetUacUsersMypage(strAuthInfo,strToken);}
	 // セッション開始POST
    public static void startPostUacSessionStart(String strAuthInfo,String strToken) {Main.app().startPostUacSessionStart(strAuthInfo,strToken);}
	 // セッションチェックPOST
    public static void startPostUacSessionCheck(String strAuthInfo,String strToken) {Main.app().startPostUacSessionCheck(strAuthInfo,strToken);}
	 // セッション開始GET
    public static void startGetUacSessionStart(String strAuthInfo,String strToken) {Main.app().startGetUacSessionStart(strAuthInfo,strToken);}
	 // セッションチェックGET
    public static void startGetUacSessionCheck(String strAuthInfo,String strToken) {Main.app().startGetUacSessionCheck(strAuthInfo,strToken);}
    /**
     * Same forwarding for the test-result, license, nickname and SGF-send calls: strAuthInfo and
     * strToken pass through untouched.
     */
    public static void startGetUacUsersTestResData(String strAuthInfo,String strToken) {Main.app().startGetUacUsersTestResData(strAuthInfo,strToken);}
    public static void startPostUacUsersTestResData(String strAuthInfo,String strToken) {Main.app().startPostUacUsersTestResData(strAuthInfo,strToken);}
    public static void startGetUacUsersLicense(String strAuthInfo,String strToken) {Main.app().startGetUacUsersLicense(strAuthInfo,strToken);}
    public static void startPostUacUsersNickName(String strAuthInfo,String strToken) {Main.app().startPostUacUsersNickName(strAuthInfo,strToken);}
    public static void startPostUacUsersSgfSend(String strAuthInfo,String strToken) {Main.app().startPostUacUsersSgfSend(strAuthInfo,strToken);}
	 // Header付きのPOSTの利用
    public static void startPostJsonHeaderBasic(String strAuthInfo,String strHeader,String strJson) {Main.app().startPostJsonHeaderBasic(strAuthInfo,strHeader,strJson);}
    // Header付きのPOST、ウエイト無しの利用
    public static void startPostJsonHeaderBasicNoWait(String strAuthInfo,String strHeader,String strJson) {Main.app().startPostJsonHeaderBasicNoWait(strAuthInfo,strHeader,strJson);}
    // 未認証、ヘッダなし　GETで
    public static void startGetHttp(String strAuthInfo) {Main.app().startGetHttp(strAuthInfo);}
    //-----------------------------------------------------------------------------------------------------------
    // InputNameのメソッド
    //-----------------------------------------------------------------------------------------------------------
    public static String getStrInputText() {return(Main.app().getStrInputText());}// 入力Text
    public static int getResCodeInputText() {return(Main.app().getResCodeInputText());}// いずれかの結果
    public static boolean isBusyInputText() {return(Main.app().isBusyInputText());}
    // ダイアログの表示
    public static void startInputName(String title, String message, String defaultName, String buttonName) {Main.app().startInputName(title, message, defaultName, buttonName);}
    /**
     * Takes the same four strings as startInputName and forwards them unchanged.
     */
    public static void startInputMatchingPassword(String title, String message, String defaultName, String buttonName) {Main.app().startInputMatchingPassword(title, message, defaultName, buttonName);}
    //-----------------------------------------------------------------------------------------------------------
    // 暗号化関連のメソッド
    //-----------------------------------------------------------------------------------------------------------
    //　文字列の暗号化
    public static String getEncodeString(String str,String pass)
    {
        // Any exception from CAes.encrypt is discarded and leaves the result null.
        String encoded = null;
        try {
            encoded = CAes.encrypt(pass, str);
        } catch (Exception ignored) {}
        TRACE("キー:%s エンコード:%s",pass,encoded);
        return( encoded );
    }
    // 復号化メソッド
    public static String getDecodeString(String str,String pass)
    {
        // Likewise, any exception from CAes.decrypt gives null.
        String decoded = null;
        try {
            decoded = CAes.decrypt(pass, str);
        } catch (Exception ignored) {}
        TRACE("キー:%s エンコード:%s",pass,decoded);
        return( decoded );
    }
    // base64のエンコーディング
    public static String getEncodeToStringBase64(String str)
    {
        // Passes straight through to CAes; the two TRACE calls have no effect.
        String str64 = CAes.getEncodeToStringBase64(str);
        TRACE("base64 エンコード前:%s",str);
        TRACE("base64 エンコード後:%s",str64);
        return( str64 );
    }
    // base64の復号
    public static String getDecodeToStringBase64(String str)
    {
        String str64 = CAes.getDecodeToStringBase64(str);
        TRACE("base64 デコード前:%s",str);
        TRACE("base64 デコード後:%s",str64);
        return( str64 );
    }
    // 暗号化保存
    public static void setPreferenceEncryptionStr(String str,String strKey,String strpass)
    {
        // The value is encrypted with strpass before storage; if encryption fails, null is handed
        // to setPreferenceStr. Note that method's argument order: value first, key second.
        String strEncode = getEncodeString(str, strpass);
        TRACE("暗号化前:%s",str);
        TRACE("保存文字:%s",strEncode);
        Main.app().setPreferenceStr(strEncode,strKey);
    }
    // 復号してから返事
    public static String getPreferenceEncryptionStr(String strKey,String strpass)
    {
        // A missing entry returns null before any decryption, and a failed decryption also returns
        // null, so both cases look the same to the caller.
        String pref = Main.app().getPreferenceStr(strKey);
        if( pref == null ) return( null );
        String str = getDecodeString(pref, strpass);
        TRACE("保存文字:%s %d",pref,pref.length());
        TRACE("暗号解除:%s",str);
        return( str );
    }
    // 保存文字消去
    public static void removePreferenceStr(String strKey)
    {
        // Forwards to Main.app() to delete the stored entry for strKey.
        Main.app().removePreferenceStr(strKey);
    }
    // JSON処理
    public static boolean isJsonKey(String jsn,String strKey)
    {
        // Each JSON helper below parses jsn afresh on every call and maps any JSONException,
        // including malformed text, to a fixed default instead of throwing.
        boolean bKey = false;
        JSONObject json = null;
        try {// JSON処理
            json = new JSONObject(jsn);
            // True if the key exists, whatever its value. A missing key, or unparseable JSON,
            // gives false.
            json.get(strKey);
            bKey = true;
        }
        catch(JSONException e ) {}// エラーはキー無し判定
        TRACE("キー:%s 値:%b(キーがある場合true)",strKey,bKey);
        return( bKey );
    }
    /**
     * The false default covers a missing key, bad JSON and a value org.json cannot read as
     * boolean; the strings "true" and "false" are accepted as well as real booleans.
     */
    public static boolean getJsonValueBool(String jsn,String strKey) {
        boolean bRes = false;
        JSONObject json = null;
        try {// JSON処理
            json = new JSONObject(jsn);
            bRes = json.getBoolean(strKey);
        }
        catch(JSONException e ) {}// エラーはデフォルトfalse処理、
        TRACE("キー:%s 値:%b",strKey,bRes);
        return( bRes );
    }
    // JSON処理(Int)
    // エラー時は-1
    public static int getJsonValueInt(String jsn,String strKey) {
        // エラー時は-1
        int nRes = -1;
        JSONObject json = null;
        try {// JSON処理
            json = new JSONObject(jsn);
            // getInt also accepts other numbers and numeric strings, truncating them, so 3.9 or
            // "3" gives 3. The -1 default cannot be told apart from a stored -1.
            nRes = json.getInt(strKey);
        }
        catch(JSONException e ) {}// エラーはデフォルト-1
        TRACE("getJsonValueInt jsonテキスト:%s",jsn);
        TRACE("キー:%s 値:%d",strKey,nRes);
        return( nRes);
    }
    // エラー時は-1
    public static int getJsonValueInt2key(String jsn,String strKey1,String strKey2) {
        // エラー時は-1
        int nRes = -1;
        JSONObject json = null;
        try {// JSON処理
            json = new JSONObject(jsn);
            // The outer key must hold an object: {"a":{"b":7}} with ("a","b") gives 7, while "a"
            // holding an array or a number gives -1.
            json = json.getJSONObject(strKey1);
            nRes = json.getInt(strKey2);
        }
        catch(JSONException e ) {}// エラーはデフォルト-1
        TRACE("キー:(%s,%s) 値:%d",strKey1,strKey2,nRes);
        return( nRes);
    }
    // エラー時はnull
    public static String getJsonValueStr(String jsn,String strKey) {
        // エラー時はnull
        String strRes = null;
        JSONObject json = null;
        try {// JSON処理
            json = new JSONObject(jsn);
            // getString turns non-string values into text, so {"k":5} gives "5"; null comes back
            // only for a missing key or bad JSON.
            strRes = json.getString(strKey);
        }
        catch(JSONException e ) {}// エラーはデフォルトnull
        TRACE("キー:%s 値:%s",strKey,strRes);
        return( strRes );
    }
    // エラー時はnull
    public static String getJsonValueStr2key(String jsn,String strKey1,String strKey2) {
        // エラー時はnull
        String strRes = null;
        JSONObject json = null;
        try {// JSON処理
            json = new JSONObject(jsn);
            // Same two-level lookup as getJsonValueInt2key, returning the inner value as text or
            // null.
            json = json.getJSONObject(strKey1);
            strRes = json.getString(strKey2);
        }
        catch(JSONException e ) {}// エラーはデフォルトnull
        TRACE("キー:(%s,%s) 値:%s",strKey1,strKey2,strRes);
        return( strRes );
    }
    // 配列のno番目の要素をJSON文字列で返す
    public static String getJsonValueJsonStrArray(String jsn,String strKey,int no) {
        String strRes = null;
        JSONObject json = null;
        try {// JSON処理
            json = new JSONObject(jsn);
            JSONArray jsonArray = json.getJSONArray(strKey);
            // Example: {"a":[{"x":1},{"y":2}]} with key "a" and no 1 gives {"y":2}; an index out
            // of range or an element that is not an object gives null.
            json = jsonArray.getJSONObject(no);
            strRes = json.toString();
        }
        catch(JSONException e ) {}// エラーはデフォルトnull処理、
        TRACE("キー:(%s) no=%d 値:%s",strKey,no,strRes);
        return( strRes );
    }
    // キーのオブジェクトをJSON文字列で返す
    public static String getJsonValueJsonStr(String jsn,String strKey) {
        String strRes = null;
        JSONObject json = null;
        try {// JSON処理
            json = new JSONObject(jsn);
            // The nested object is re-serialized with toString, so whitespace from the input text
            // is not kept.
            json = json.getJSONObject(strKey);
            strRes = json.toString();
        }
        catch(JSONException e ) {}// エラーはデフォルトnull
        TRACE("キー:(%s) 値:%s",strKey,strRes);
        return( strRes );
    }
    // URLからクエリーを取得
    public static String getUrlQuery(String urlschem) {
        Uri uri = Uri.parse(urlschem);
        // Uri.getQuery returns the decoded part after '?' and before any '#', or null when there
        // is none; "?a=1&b=2" yields "a=1&b=2".
        String query = uri.getQuery();
        TRACE("クエリー:%s",query);
        return( query );
    }
    //-----------------------------------------------------------------------------------------------------------
    // FirebaseのTokenの取得
    //-----------------------------------------------------------------------------------------------------------
    public static String getFirebaseToken() {return(Main.app().getFirebaseToken());}
    //-----------------------------------------------------------------------------------------------------------
    // デバッグ出力（無効）
    //-----------------------------------------------------------------------------------------------------------
    static void TRACE(String fmt, Object... args) {}
    /**
     * Unlike TRACE, whose empty body drops every message, this prints the stack trace.
     */
    static void STACK(Exception ex) { ex.printStackTrace(); }
}
