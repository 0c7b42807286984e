// Stand-in part shared by the full-screen ads (interstitial, app-open): show reports the ad shown at
// once and posts its dismissal to the main looper, as if the user closed it.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAdStandIn {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }

    public ResponseInfo getResponseInfo() { return new ResponseInfo(getClass().getName()); }

    protected void showAndDismiss() {
        final FullScreenContentCallback cb = callback;
        if (cb == null) return;
        cb.onAdShowedFullScreenContent();
        new Handler(Looper.getMainLooper()).post(cb::onAdDismissedFullScreenContent);
    }
}
