/*
 * Loads one full-screen ad at a time through the SDK's asynchronous load. A successful load stores
 * the ad, raises a shared loaded flag and registers the full-screen callbacks. Dismissal drops the
 * ad and starts the next load at once. A failed load or a failed show sets an error flag, so a
 * later show() with no ad ready retries the load.
 */
package unbalance;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdInterstitial
{
    static boolean DEBUG;

    private Context      m_context;
    private String       m_uid;
    private InterstitialAd interstitial = null;
    /**
     * Set by a failed load or a failed show, and read by show() to decide whether to retry.
     */
    private boolean      m_LoadError = false;

    static void TRACE(String format, Object ... args)
    {
        if (DEBUG) {
            Log.d("gocsdllite", String.format(format, args));
        }
    }

    /**
     * Static, so shared by every instance: true from a successful load until the next load() call
     * or a failed show.
     */
    private static boolean interstitialAdCompleted = false;
    private static boolean interstitialWait = false;

    public AdInterstitial(Context context, String uid)
    {
        m_context = context;
        m_uid = uid;
    }

    void start(){
       load();
    }

    void load()
    {
        // Cleared before each request so isAdLoaded() reports false while the request is in
        // flight.
        interstitialAdCompleted = false;

        // 広告のリクエスト
        TRACE("インタースティシャルロード ID:%s", m_uid);
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(m_context, m_uid, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitial = ad;
                interstitialAdCompleted = true;
                TRACE("広告InterstitialAd.onAdLoaded: adapter='%s'", getStringMediationAdapterClassName());

                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // 全画面広告が閉じられたことを示すために呼び出されます。
                        TRACE("全面広告が閉じられました。");
                        // Dismissal consumes the ad; the immediate reload aims to have one ready
                        // for the next show().
                        interstitial = null;
                        load();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // 全画面広告のコンテンツ表示に失敗したことを示すために呼び出されます。
                        TRACE("[ERROR] InterstitialAd.onAdFailedToShowFullScreenContent: error='%s'", adError.getMessage());
                        interstitial = null;
                        interstitialAdCompleted = false;
                        m_LoadError = true;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // 広告が表示されたことを示すために呼び出されます。
                        TRACE("全面広告が開かれました。");
                    }
                });
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                TRACE("[ERROR] InterstitialAd.onAdFailedToLoad: error='%s'", loadAdError.getMessage());
                interstitial = null;
                m_LoadError = true;
            }
        });


    }

    /**
     * With no ad ready, a load is retried only if the last attempt failed. The flag is then
     * cleared either way, so repeated calls while a request is pending start no extra loads.
     */
    void show(Activity activity)
    {
        TRACE("インタースティシャル広告表示:");
        if (interstitial != null) {
            interstitial.show(activity);
        } else {
            TRACE("広告がまだ読み込まれていません。");
            if (m_LoadError) {
                load();
            }
            m_LoadError = false;
        }
    }

    void release()
    {
    }

    boolean isAdLoaded()
    {
        return  interstitialAdCompleted;
    }

    boolean isAdShowWait()
    {
        return interstitialWait;
    }

    private String getStringMediationAdapterClassName() {
        if (interstitial != null) {
            ResponseInfo responseInfo = interstitial.getResponseInfo();
            if (responseInfo != null) {
                return responseInfo.getMediationAdapterClassName();
            }
        }
        return "MediationAdapterClassName null";
    }
}
