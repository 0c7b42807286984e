/*
 * Wraps a single Mobile Ads banner view for an activity. On first start() it adds a full-screen
 * RelativeLayout over the activity content and creates the AdView inside it, hidden. The size type
 * picks one of three fixed ad sizes, and the position type picks the layout rules. The first
 * successful load reveals the banner if a position is set; after that, show() and stop() re-place
 * it and slide it in or push it off screen. load, suspend, resume and release do nothing until
 * start() has created the view.
 */
package unbalance;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

public class AdBanner
{
    static boolean DEBUG;

    private Context m_context;
    private AdView m_adView = null;
    private int     m_adSizeType;
    private String  m_uid;
    private int     m_nAdType;
    /**
     * True until the first successful load. While it is true, onAdLoaded places and reveals the
     * view and show() changes nothing visible. The constructor clears it for ST_300_250, so that
     * size is never revealed by the load callback.
     */
    private boolean m_bFirst = true;
    private boolean m_bFirstError;
    private String  m_name;
    /**
     * Full-screen container that is added to the activity once and kept afterwards; the AdView is
     * its only child and is placed by RelativeLayout rules.
     */
    private RelativeLayout    m_adViewLayout;

    // 広告のサイズ
    static final int ST_320_050 = 0;
    static final int ST_300_250 = 1;
    static final int ST_728_090 = 2;

    // 広告のポジションタイプ
    static final int TYPE_NONE	= 0;
    /**
     * Bottom-centre, top-right and centre-of-parent placements; TYPE_NONE, or any unknown value,
     * parks the view above the top edge instead.
     */
    static final int TYPE_B_C   = 1;
    static final int TYPE_T_R   = 2;
    static final int TYPE_C_C   = 3;

    static void TRACE(String format, Object ... args)
    {
        if (DEBUG) {
            Log.d("gocsdllite", String.format(format, args));
        }
    }

    /**
     * Starts with no position, so nothing shows until a type is set. A 300x250 banner is built at
     * once by start(), which needs the context to be an Activity; other sizes wait for an explicit
     * start().
     */
    public AdBanner(Context context, String uid, int adSizeType, String name)
    {
        m_context = context;
        m_uid = uid;
        m_adSizeType = adSizeType;
        m_name  = name;
        m_bFirstError = false;
        setAdType(TYPE_NONE);
        if (m_adSizeType == ST_300_250) {
            m_bFirst = false;
            start();
        }
    }

    public AdView getAdView()
    {
        return m_adView;
    }

    public boolean isAdType(int type)
    {
        return m_nAdType == type;
    }

    public void setAdType(int type)
    {
        m_nAdType = type;
    }

    /**
     * Returns dp from the standard sizes (320, 300 or 728); any unknown size type falls back to
     * the 320x50 banner, matching start().
     */
    public int getAdWidth() {
        int width;
        if (m_adSizeType == ST_300_250) {
            width = AdSize.MEDIUM_RECTANGLE.getWidth();
        } else if (m_adSizeType == ST_728_090) {
            width = AdSize.LEADERBOARD.getWidth();
        } else {
            width = AdSize.BANNER.getWidth();
        }
        return width;
    }

    public int getAdHeight() {
        int height;
        if (m_adSizeType == ST_300_250) {
            height = AdSize.MEDIUM_RECTANGLE.getHeight();
        } else if (m_adSizeType == ST_728_090) {
            height = AdSize.LEADERBOARD.getHeight();
        } else {
            height = AdSize.BANNER.getHeight();
        }
        return height;
    }

    /**
     * Rebuilds the layout params from scratch on every call, so rules from an earlier position
     * never linger. m_adView must already exist.
     */
    void showAdViewLayout()
    {
        int   adWidthDp  = getAdWidth();
        int   adHeightDp = getAdHeight();
        int   nAdWidth  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adWidthDp,  m_context.getResources().getDisplayMetrics());
        int   nAdHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adHeightDp, m_context.getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nAdWidth, nAdHeight);
        TRACE("タイプ:%d", m_nAdType);
        switch (m_nAdType) {
        case TYPE_B_C:
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0, 0, 0, 0);
            break;
        case TYPE_T_R:
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(0, 0, 0, 0);
            break;
        case TYPE_C_C:
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(0, 0, 0, 0);
            break;
        default:
            // 画面の上の外側へ追い出す
            TRACE("範囲外に");
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The 50 is added after the dp-to-pixel conversion, so it is in pixels. For example, a
            // 50 dp banner on a 2.0-density screen is 100 px tall, the top margin becomes -150,
            // and the whole view sits above the screen.
            nAdHeight += 50;
            params.setMargins(0, nAdHeight * -1, 0, 0);
            break;
        }
        m_adView.setLayoutParams(params);
    }

    /**
     * Returns true only when a new AdView was made; false tells the caller the existing view was
     * reused and nothing was loaded here.
     */
    boolean start()
    {
        // 広告用ビューを設定
        if (m_adViewLayout == null) {
            m_adViewLayout = new RelativeLayout(m_context);
            ((Activity) m_context).addContentView(m_adViewLayout,
                    new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        }

        if (m_adView != null) {
            // Removes the fill-after slide animation from show(); otherwise its final offset would
            // stay applied to the reused view.
            m_adView.clearAnimation();
        }
        if (m_adView == null) {
            TRACE("m_adView作成");
            m_adView = new AdView(m_context);
            // 広告のサイズを設定
            if (m_adSizeType == ST_300_250) {
                m_adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            } else if (m_adSizeType == ST_728_090) {
                m_adView.setAdSize(AdSize.LEADERBOARD);
            } else {
                m_adView.setAdSize(AdSize.BANNER);
            }
            // AdUnitIDを設定
            m_adView.setAdUnitId(m_uid);
            // バナーにそれぞれのリスナーを登録
            m_adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    // 広告が開かれ終わった時に呼ばれます。
                }

                // The null check covers callbacks that arrive after release(true). Later loads
                // leave visibility to show() and stop().
                @Override
                public void onAdLoaded() {
                    // 広告が読み込み終わり、表示を開始する時に呼ばれます。
                    if (m_adView == null) {
                        return;
                    }
                    TRACE("広告onReceiveAd:%d '%s' '%s'", m_nAdType,
                            m_name, getStringMediationAdapterClassName());
                    if (m_bFirst) {
                        if (m_nAdType > TYPE_NONE) {
                            showAdViewLayout();
                            m_adView.setVisibility(View.VISIBLE);
                        }
                        m_bFirst = false;
                    }

                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    // 広告の読み込みに失敗した時に呼ばれます。
                    int code = error.getCode();
                    if (m_adView == null) {
                        return;
                    }
                    // Set on every failed load; show() clears it once a position is set.
                    m_bFirstError = true;
                    TRACE("広告onFailedToReceiveAd '%s' error='%d' adaptername=%s",
                            m_name, code, getStringMediationAdapterClassName());

                }

                @Override
                public void onAdClosed() {
                    // 広告を閉じた時に呼ばれます。
                }
            });
            // Attached and placed for the current type, but kept GONE until the first load or
            // show() reveals it.
            m_adViewLayout.addView(m_adView);
            // 表示場所を設定する
            showAdViewLayout();
            // 最初は非表示
            m_adView.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    void show()
    {
        if (m_adView == null) {
            return;
        }

        if (!m_bFirst) {
            showAdViewLayout();

            if (m_nAdType == TYPE_NONE) {
                TRACE("広告消します '%s'", m_name);
                m_adView.setVisibility(View.GONE);
            } else {
                TRACE("広告出します '%s'", m_name);
                // Start offset of the slide in pixels: 100, or 500 for the 300x250 size.
                // Bottom-centre keeps it positive, so the banner rises 100 px into place.
                // Top-right negates it, so the banner drops from -100. Centre is shown at once
                // with no animation.
                int from = 100;
                if (m_adSizeType == ST_300_250) {
                    from = 500;
                }
                if (m_nAdType == TYPE_B_C)  {
                } else if (m_nAdType == TYPE_T_R)  {
                    from = from * (-1);
                } else if (m_nAdType == TYPE_C_C)  {
                    m_adView.setVisibility(View.VISIBLE);
                    return;
                }
                m_adView.setVisibility(View.VISIBLE);
                // 最初の位置から0（実際に表示される位置）に移動する
                TranslateAnimation animation = new TranslateAnimation(
                        0, 0,	  // 始まりの位置x,終わりの位置x
                        from, 0); // 始まりの位置y,終わりの位置y
                animation.setDuration(200);
                animation.setFillAfter(true);
                m_adView.startAnimation(animation);
            }
        }
        if (m_nAdType != TYPE_NONE) {
            // エラーは放す
            if (m_bFirstError) {
                m_bFirstError = false;
            }
        }
    }

    /**
     * Hides only by re-running the layout. The caller sets TYPE_NONE first, so the view moves
     * above the screen but its visibility is left unchanged.
     */
    void stop()
    {
        if (m_adView == null) {
            return;
        }
        showAdViewLayout();
        TRACE("admob stop 広告消します '%s'", m_name);
    }

    /**
     * Pause and resume are forwarded to the AdView; both do nothing before start().
     */
    void suspend()
    {
        if (m_adViewLayout == null || m_adView == null) return;
        TRACE("suspendAdMob '%s'", m_name);
        m_adView.pause();
    }

    void resume()
    {
        if (m_adViewLayout == null || m_adView == null) return;
        TRACE("resumeAdMob '%s'", m_name);
        m_adView.resume();
    }

    void release()
    {
        release(false);
    }

    /**
     * Only true tears down. The view is detached, its listener is cleared and it is destroyed and
     * nulled. The container stays, so a later start() builds a new AdView in it. With false it
     * only logs.
     */
    void release(boolean bDestroy)
    {
        // AdViewを破棄
        if (m_adViewLayout == null || m_adView == null) return;
        TRACE("releaseAdMob");
        if (bDestroy) {
            TRACE("releaseAdMob destroy '%s'", m_name);
            if (m_adViewLayout.indexOfChild(m_adView) >= 0) {
                m_adViewLayout.removeView(m_adView);
            }
            if (m_adView != null) {
                m_adView.setAdListener(null);
                m_adView.destroy();
                m_adView = null;
            }
        }
    }

    void load()
    {
        if (m_adViewLayout == null || m_adView == null) return;
        TRACE("loadAdMob '%s'", m_name);
        m_adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Adapter name for log lines, or fixed text when there is no view or no response yet.
     */
    private String getStringMediationAdapterClassName() {
        if (m_adView != null) {
            ResponseInfo responseInfo = m_adView.getResponseInfo();
            if (responseInfo != null) {
                return responseInfo.getMediationAdapterClassName();
            }
        }
        return "MediationAdapterClassName null";
    }
}
