// Stand-in for the game's native core (libapp, not here): a Robolectric shadow of unbalance.App
// that replaces System.loadLibrary and every native. Setters keep the latest value, event-like calls
// are kept in order, and the core's own steps (run, start, ...) are counted, so tests can read them.
package unbalance;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The natives here store their arguments in the public static fields and lists instead of reaching
 * a native core, and getStr alone returns values built from them.
 */
@Implements(className = "unbalance.App", isInAndroidSdk = false)
public class ShadowApp {
    public static final Map<String, Integer> counts = new ConcurrentHashMap<>();
    public static final List<Object[]> inputEvents = new CopyOnWriteArrayList<>();
    public static final List<String[]> purchasePrices = new CopyOnWriteArrayList<>();
    public static final List<Integer> endPurchases = new CopyOnWriteArrayList<>();
    public static final List<Long> stoppedSounds = new CopyOnWriteArrayList<>();
    public static final List<String[]> purchaseStates = new CopyOnWriteArrayList<>();
    public static final List<String> uacAuthUrls = new CopyOnWriteArrayList<>();
    public static volatile int viewW, viewH, defViewW, defViewH, orientation, requestType = -1;
    public static volatile float density;
    public static volatile boolean singleRotation;
    public static volatile String appName, appVerStr, apkPath, docPath, sharePath, startUpSgfText, defLang;
    public static volatile AssetManager assetMgr;

    public static int count(String step) { return counts.getOrDefault(step, 0); }

    /**
     * Clears the counters and lists and restores only startUpSgfText and requestType; the other
     * volatile fields keep whatever an earlier test set.
     */
    public static void reset() {
        counts.clear();
        inputEvents.clear();
        purchasePrices.clear();
        endPurchases.clear();
        stoppedSounds.clear();
        purchaseStates.clear();
        uacAuthUrls.clear();
        startUpSgfText = null;
        requestType = -1;
    }

    /**
     * Adds one to the step's count, starting a missing step at 1, so two run calls make
     * count("run") return 2.
     */
    private static void step(String name) { counts.merge(name, 1, Integer::sum); }

    /**
     * An empty body, so App's own static initializer, with its System.loadLibrary call, does not
     * run under this shadow.
     */
    @Implementation protected static void __staticInitializer__() {}

    @Implementation protected static void run() { step("run"); }
    @Implementation protected static void start() { step("start"); }
    @Implementation protected static void stop() { step("stop"); }
    @Implementation protected static void suspend() { step("suspend"); }
    @Implementation protected static void resume() { step("resume"); }
    @Implementation protected static void save() { step("save"); }
    @Implementation protected static void onMemoryWarning() { step("onMemoryWarning"); }
    @Implementation protected static void gc() { step("gc"); }
    @Implementation protected static void onStopSound(long user) { stoppedSounds.add(user); }
    @Implementation protected static void startUacAuth(String name) { uacAuthUrls.add(name); }
    @Implementation protected static void setViewSize(int w, int h) { viewW = w; viewH = h; }
    @Implementation protected static void setDefViewSize(int w, int h, float d) { defViewW = w; defViewH = h; density = d; }
    @Implementation protected static void setAppName(Object obj, String str) { appName = str; }
    @Implementation protected static void setAppVerStr(String str) { appVerStr = str; }
    @Implementation protected static void setApkPath(Object obj, String path) { apkPath = path; }
    @Implementation protected static void setDocPath(String path) { docPath = path; }
    @Implementation protected static void setSharePath(String path) { sharePath = path; }
    @Implementation protected static void setStartUpSgfText(String text) { startUpSgfText = text; }
    @Implementation protected static void setDefLang(String lang) { defLang = lang; }
    @Implementation protected static void setAssetMgr(AssetManager mgr) { assetMgr = mgr; }
    @Implementation protected static void setDirectionType(int o, boolean single) { orientation = o; singleRotation = single; }
    @Implementation protected static void setInputEvent(int action, int id, float x, float y, double time) {
        inputEvents.add(new Object[] {action, id, x, y, time});
    }
    @Implementation protected static void setReqestType(int type) { requestType = type; }
    @Implementation protected static void setPurchaseState(String data, String sign) { purchaseStates.add(new String[] {data, sign}); }
    @Implementation protected static void addPurchasePrice(String kind, String price) { purchasePrices.add(new String[] {kind, price}); }
    @Implementation protected static void endPurchase(int result) { endPurchases.add(result); }

    // -1: the product the core asks Java to buy (the latest one handed over); 10: the ad network's
    // app id, which the core keeps from readers (empty here); others: none.
    @Implementation protected static String getStr(int id) {
        if (id == -1) return purchasePrices.isEmpty() ? null : purchasePrices.get(purchasePrices.size() - 1)[0];
        if (id == 10) return "";
        return null;
    }
}
