// Stand-in for the house-ad library: it has no house ad of its own, so every setting request is
// answered at once with an ordinary ad (DelegateType.Ads).
package jp.co.unbalance.android.unbads;

import android.app.Activity;
import android.content.Context;

public class UnbAds {
    public interface Delegate {
        void onStart(Activity activity, DelegateType type);
        void onStop(Activity activity, DelegateWhich which);
    }

    public enum DelegateType { All, Ads }

    public enum DelegateWhich { Close, Next }

    private static UnbAds obj;

    public int m_settingID;
    private String downloadUrl;

    public static void start(Context context) { obj = new UnbAds(); }

    public static UnbAds obj() { return obj; }

    public void startDownload(String url) { downloadUrl = url; }

    public String getDownloadUrl() { return downloadUrl; }

    public void startSetting(int id, Activity activity, Delegate delegate) {
        m_settingID = id;
        delegate.onStart(activity, DelegateType.Ads);
    }

    public int getVersion() { return 1; }
}
