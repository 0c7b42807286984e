/*
 * Abstract activity base that owns one banner and one interstitial and ties them to the activity
 * lifecycle. onCreate starts loading the interstitial. Resume and pause are forwarded to the
 * banner and to the mediation SDK, and destroy releases both ads. The banner is built lazily by
 * startAdMob. m_isAdMobStart records whether it is meant to be visible, so a reused banner is
 * reloaded only when needed.
 */
package unbalance;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.IronSource;

public abstract class AdMobActivity extends UnbUtilActivity
{
    private static boolean DEBUG;

    private static void TRACE(String format, Object... args) {
        if (DEBUG) {
            Log.d("gocsdllite", String.format(format, args));
        }
    }

    /**
     * While this is false, initAdMob always builds the 320x50 banner and startAdMob always picks
     * bottom-centre, whatever m_pos holds.
     */
    private static final boolean USE_CHANGE_POS = false;
    private static final String MY_APP_ID        = "YOUR_ADMOB_APP_ID";
    // AdMob
    private static final String MY_AD_UNIT_ID_T = "";
    private static final String MY_AD_UNIT_ID   = "YOUR_BANNER_AD_UNIT_ID";
    private static final String MY_INTERSTITIAL_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    private static final int ADMOB_POS_T_R	= 0;
    private static final int ADMOB_POS_B_C	= 1;

    private AdBanner	m_ad = null;
    /**
     * True while the banner is meant to be shown; startAdMob reads the previous value to decide
     * whether a reused banner needs a new load.
     */
    private boolean		m_isAdMobStart = false;
    private int			m_pos = ADMOB_POS_B_C;
    private AdInterstitial m_interstitial = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TRACE(">>>>>>>>>>>>>>>>> AdMobActivity通過 this:" + this);
        // AdMob インタースティシャル広告を作成
        initAdInterstitial();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeAdMob();
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        suspendAdMob();
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Release with destroy detaches and destroys the AdView, then the interstitial reference
        // is dropped.
        releaseAdMob();
        releaseInterstitial();
        super.onDestroy();
    }

    /*package*/ AdView getAdView() {
        return (m_ad == null) ? null : m_ad.getAdView();
    }

    /*package*/void setAdMobPos(int pos)
    {
        m_pos = pos;
    }

    /*package*/ int getAdMobPos() {
        return m_pos;
    }

    /*package*/ boolean isAdStarted() {
        return m_isAdMobStart;
    }

    /*package*/void initAdMob()
    {
        if (ADMOB_POS_T_R == getAdMobPos() && USE_CHANGE_POS) {
            TRACE("上");
            m_ad = new AdBanner(this, MY_AD_UNIT_ID_T, AdBanner.ST_728_090, "T728x090_");
        } else {
            TRACE("通常バナー");
            m_ad = new AdBanner(this, MY_AD_UNIT_ID,   AdBanner.ST_320_050, "B320x050_");
        }
    }

    /*package*/ void startAdMob()
    {
        if (m_ad == null){
            initAdMob();
        }
        final int pos = getAdMobPos();

        // Bottom-centre is the only type ever set here, so seeing it means the banner is already
        // shown; repeated calls return with no work.
        if (m_ad.isAdType(AdBanner.TYPE_B_C)) {
            TRACE("すでに出てる");
            return;
        }
        if (ADMOB_POS_B_C == pos && USE_CHANGE_POS) {
            m_ad.setAdType(AdBanner.TYPE_B_C);
        } else if (ADMOB_POS_T_R == pos && USE_CHANGE_POS) {
            m_ad.setAdType(AdBanner.TYPE_T_R);
        } else {
            m_ad.setAdType(AdBanner.TYPE_B_C);
        }
        // On the first call start() builds the view and returns true, so a load follows. After
        // stopAdMob the saved flag is false: start() returns false, show() slides the banner in
        // and a new load is requested. After stopAdMobNoStopLoader the flag is still true, so the
        // banner is shown with no new load.
        boolean isStart = m_isAdMobStart;
        m_isAdMobStart = true;
        if (m_ad.start()) {
            TRACE("Admob新規作成");
            loadAdMob();
        } else {
            // 既に作成されていればそのポジションに表示する
            m_ad.show();
            // 表示中でなければAdBannerでロードもする
            if (!isStart) {
                loadAdMob();
            }
        }
    }

    /*package*/ void stopAdMob()
    {
        m_isAdMobStart = false;
        if (m_ad == null) return;
        m_ad.setAdType(AdBanner.TYPE_NONE);
        m_ad.stop();
    }

    /**
     * Same as stopAdMob but keeps m_isAdMobStart true, so the next startAdMob shows the banner
     * without requesting another ad.
     */
    void stopAdMobNoStopLoader()
    {
        TRACE("広告は消すがローダーは止めないバージョン");
        if (m_ad == null) return;
        m_ad.setAdType(AdBanner.TYPE_NONE);
        m_ad.stop();
    }

    /*package*/ void suspendAdMob()
    {
        if (m_ad != null) {
            m_ad.suspend();
        }
    }

    /*package*/ void resumeAdMob()
    {
        if (m_ad != null) {
            m_ad.resume();
        }
    }

    /*package*/ void releaseAdMob()
    {
        if (m_ad != null) {
            m_ad.release(true);
            m_ad = null;
        }
    }

    /*package*/ void loadAdMob()
    {
        if (m_ad != null) {
            m_ad.load();
        }
    }

    // AdMob インタースティシャル広告を作成
    /*package*/ void initAdInterstitial()
    {
        m_interstitial = new AdInterstitial(this, MY_INTERSTITIAL_UNIT_ID);
        startInterstitial();
    }

    /*package*/void startInterstitial()
    {
        if (m_interstitial != null) {
            m_interstitial.start();
        }
    }

    /*package*/void showInterstitial()
    {
        if (m_interstitial != null) {
            m_interstitial.show(this);
        }
    }

    /*package*/ void releaseInterstitial()
    {
        if (m_interstitial != null) {
            m_interstitial.release();
            m_interstitial = null;
        }
    }

    /*package*/ boolean isInterstitialAd()
    {
        // Reports false once the interstitial has been released, for example after onDestroy.
        return (m_interstitial !=null) ? m_interstitial.isAdLoaded() : false;
    }
    /*package*/ boolean isInterstitialAdWait()
    {
        return (m_interstitial !=null) ? m_interstitial.isAdShowWait() : false;
    }
}
