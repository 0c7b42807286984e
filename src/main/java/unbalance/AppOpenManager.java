/*
 * Loads and shows a Google Mobile Ads app-open ad whenever the whole app process comes back to the
 * foreground. Activity lifecycle callbacks keep currentActivity pointing at the latest started or
 * resumed activity, and the process lifecycle observer calls onStart. onStart either only
 * prefetches, when the logo screen is current, or calls showAdIfAvailable. That method runs a
 * fixed chain of gates: a one-shot skip, a temporary block, ad availability (which triggers a
 * fetch when no ad is ready) and the use setting. The gate flags are static, so they are shared by
 * every instance, and a loaded ad counts as usable for four hours.
 */
package unbalance;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**AppOpenAdを管理するクラス
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks{
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String LOG_TAG = "AppOpenManager";

    private final CAppData myApplication;

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private Activity currentActivity;

    /**
     * Set true only when the ad reports it is on screen and cleared on dismissal; while true,
     * showAdIfAvailable just calls fetchAd.
     */
    private static boolean isShowingAd = false;

    private static boolean bUseOpenAds = false;	// 使用可/不可 の状態
    /**
     * setInvalidCount sets this to 1. The next showAdIfAvailable call resets it to 0 and returns
     * before any other check, so that call neither shows nor fetches an ad.
     */
    private static int nInvalidCount = 0;   // 1 なら次の一回だけ広告を表示しない
    private static boolean bTemporarilyInvalidOpenAds = false;	//一時的使用不可　true の場合は表示されない

    /**
     * Epoch milliseconds of the last successful load; it only matters together with a non-null
     * appOpenAd.
     */
    private long loadTime = 0;
    private static void TRACE(String s, Object...v) {
        Log.d(LOG_TAG, String.format(s, v));
    }

    public AppOpenManager(CAppData myApplication) {
        this.myApplication = myApplication;
        // Activity callbacks keep currentActivity up to date, and the process observer below
        // delivers onStart when the app as a whole returns to the foreground.
        this.myApplication.registerActivityLifecycleCallbacks( this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver( this);
    }
    /** Shows the ad on resume, or only prefetches it when the current activity is the logo screen. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        TRACE("onStart レジューム広告呼び出し？");
        boolean bLogo = false;
        // Before any activity has started or resumed, currentActivity is null and the non-logo
        // path is taken.
        if( currentActivity != null) {
            String sName = currentActivity.getLocalClassName();
            TRACE(">> %s", sName);
            if( sName.equals( LogoActivity.class.getName())) bLogo = true;
        }
        if( bLogo){
            TRACE("LogoActivityから呼び出し");
            // On the logo screen nothing is ever shown; the only action is a fetch when no valid
            // ad is loaded or one is already showing.
            if( !isShowingAd && isAdAvailable()){
                TRACE("レジューム広告準備ありだけどロゴなので表示はなし");
            }else{
                TRACE("Can not show ad.レジューム広告がない？");
                fetchAd();
            }
        }else {
            TRACE("LogoActivity意外から呼び出し");
            showAdIfAvailable();
        }
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        TRACE( "onActivityCreated クリエート？");
    }
    @Override
    public void onActivityStarted(Activity activity) {
        TRACE( "onActivityStarted カレントアクティビティセット？");
        currentActivity = activity;
    }
    @Override
    public void onActivityResumed(Activity activity) {
        TRACE( "onActivityResumed カレントアクティビティセット？");
        currentActivity = activity;
    }
    @Override
    public void onActivityStopped(Activity activity) {
        TRACE( "onActivityStopped ストップ");
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed, not only the tracked one; the next start or
        // resume sets it again.
        currentActivity = null;
    }

    public void fetchAd() {
        // A loaded ad younger than four hours is kept, so repeated calls do not replace it.
        if (isAdAvailable()) {
            return;  // すでに広告を読み込んでいる場合は return
        }
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded( AppOpenAd ad) {
                appOpenAd = ad;
                // Stamping the load time here starts the four-hour validity window checked by
                // isAdAvailable.
                loadTime = (new Date()).getTime();
                TRACE("レジューム広告ロード成功");
            }
            @Override
            public void onAdFailedToLoad( LoadAdError loadAdError) {
                // A failure is only logged and appOpenAd keeps its old value, so the next show
                // attempt finds no usable ad and fetches again.
                TRACE("レジューム広告ロード失敗%s", loadAdError.toString());
            }
        };
        AdRequest request = getAdRequest();
        AppOpenAd.load(myApplication, AD_UNIT_ID, request, loadCallback);
    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Utility method to check if ad was loaded less than n hours ago. */
    private boolean wasLoadTimeLessThanNHoursAgo( long numHours) {
        // Example with numHours 4: the limit is 3,600,000 × 4 = 14,400,000 ms. An ad loaded 3
        // hours ago gives 10,800,000, so the result is true; one loaded 5 hours ago gives
        // 18,000,000, so the result is false.
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    private boolean isUseOpenAds(){
        return bUseOpenAds;
    }
    public void setUseOpenAds( boolean bUse){
        bUseOpenAds = bUse;
    }
    private boolean isTemporarilyInvalidOpenAds(){
        return bTemporarilyInvalidOpenAds;
    }
    public void setTemporarilyInvalidOpenAds( boolean bInvalid){
        bTemporarilyInvalidOpenAds = bInvalid;
    }
    public void setInvalidCount(){
        nInvalidCount = 1;
    }
      /** Shows the ad if one isn't already showing. */
    public void showAdIfAvailable() {
        // The skip counter is checked first, so a pending skip is consumed even when the temporary
        // block is also set.
        if( nInvalidCount > 0) {    //無効一回
            nInvalidCount = 0;
            TRACE("一回だけにレジューム広告無効");
            return;
        }
        if( isTemporarilyInvalidOpenAds()){
            TRACE("一時的にレジューム広告無効");
            return;
        }
        // When no ad can be shown, a load is started so an ad may be ready at the next foreground
        // return.
        if ( isShowingAd || !isAdAvailable()) {
            TRACE("Can not show ad.レジューム広告がない？");
            fetchAd();
            return;
        }
        TRACE("Will show ad.レジューム広告表示");
        // もし OpenAds の使用不可(設定) なら ここで抜ける
        if( !isUseOpenAds()){
            TRACE("OpenAds レジューム広告使用なし");
            return;
        }
        TRACE("OpenAds レジューム広告表示");
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Set the reference to null so isAdAvailable() returns false.
                appOpenAd = null;
                isShowingAd = false;
                fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent( AdError adError) {
                // The unusable ad is dropped and a new one is loaded, as after a dismissal.
                appOpenAd = null;
                fetchAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
            }
        };
        // The callback is attached before show so the on-screen, dismiss and failure events are
        // not missed.
        appOpenAd.setFullScreenContentCallback( fullScreenContentCallback);
        appOpenAd.show(currentActivity);
    }
}
