/*
 * Application subclass that sets up the app's ad systems at process start and keeps an optional
 * SGF text. onCreate initializes the Five SDK with the custom-layout and video-reward formats,
 * then Google Mobile Ads, adds test device IDs when DEBUG is set, and finally creates the single
 * static AppOpenManager. The three public setters pass the app-open ad settings on to that
 * manager, so they depend on onCreate having run first. The SGF text is a plain field that callers
 * set, read and reset to null.
 */
package unbalance;

import android.util.Log;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdFormat;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;

public class CAppData extends AFApplication
{
    private static boolean DEBUG;

    private static void TRACE0(String s, Object...v)    //テスト時のみTRACE
    {
        // Messages are formatted and logged only when DEBUG is true.
        if (DEBUG) Log.d("gocsdllite", String.format(s, v));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        TRACE0(">>>>>>>>>>>>>>>>>>>>>>>>>CApplication通過");

        // Five広告サブシステムの初期化
        String FIVE_APP_ID = App.getStr(10);
        TRACE0("appキー>>>>>>>>>>>>> FIVE_APP_ID:%s", FIVE_APP_ID);
        FiveAdConfig config = new FiveAdConfig(FIVE_APP_ID);
        config.formats = EnumSet.of(FiveAdFormat.CUSTOM_LAYOUT, FiveAdFormat.VIDEO_REWARD);
        // Test mode for Five ads follows DEBUG, just as the test device list below does.
        config.isTest = DEBUG;
        FiveAd.initialize(getApplicationContext(), config);

        // AdMob広告サブシステムの初期化
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            // Each adapter's initialization state is logged once the Mobile Ads SDK reports
            // completion; nothing else depends on this.
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
                String adapterClass = entry.getKey();
                AdapterStatus status = entry.getValue();
                TRACE("広告 >> %s (%s)", adapterClass, status.getInitializationState().name());
            }
            }
        });
        if( DEBUG) {
            RequestConfiguration configuration = MobileAds.getRequestConfiguration().toBuilder()
                    .setTestDeviceIds(Arrays.asList("34DE8C9B45E10AB89393CEF47C061CE2","70C3A6D32F1339AAA6F7FECF3D13D554", "7D30F2B5E2C21301C3268C8FE9130ED8","0DCB94CB886E92CCC1DA99AE80579DF9","8E7E0BE4244FB2953106BE2C9E3A265F"))
                    .build();
            MobileAds.setRequestConfiguration(configuration);
        }

        // The manager is created after both ad SDKs have been initialized, and it registers itself
        // for lifecycle events in its own constructor.
        appOpenManager = new AppOpenManager( this);
    }
    /**
     * Static and set only in onCreate; the forwarding setters below dereference it without a null
     * check.
     */
    private static AppOpenManager appOpenManager;

    private String m_sSgfText;			//指定sgfファイル
    void initSgfText(){m_sSgfText=null;}
    String  getSgfText(){ return m_sSgfText; }				// null 省略形/ファイルなし
    void setSgfText( String str ) { m_sSgfText = str; }

    public void setUseOpenAds( boolean bUse){
        appOpenManager.setUseOpenAds( bUse);
    }
    public void setTemporarilyInvalidOpenAds( boolean bInvalid){
        appOpenManager.setTemporarilyInvalidOpenAds( bInvalid);
    }
    public void setInvalidCountOpenAds(){
        appOpenManager.setInvalidCount();
    }
}
