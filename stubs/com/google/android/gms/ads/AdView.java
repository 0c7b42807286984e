// Stand-in for Google Mobile Ads' banner (not served as a jar here): a plain placeholder box
// sized to its AdSize in dp; loadAd reports onAdLoaded on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;

public class AdView extends View {
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener adListener;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * It can be called again here, unlike the library, where a second setAdSize throws
     * IllegalStateException.
     */
    public void setAdSize(AdSize size) { adSize = size; requestLayout(); }
    public AdSize getAdSize() { return adSize; }
    public void setAdUnitId(String id) { adUnitId = id; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdListener(AdListener listener) { adListener = listener; }
    public AdListener getAdListener() { return adListener; }
    public ResponseInfo getResponseInfo() { return responseInfo; }

    public void loadAd(AdRequest request) {
        // Every load succeeds without a request, so onAdFailedToLoad is never called.
        new Handler(Looper.getMainLooper()).post(() -> {
            responseInfo = new ResponseInfo(AdView.class.getName());
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public void pause() {}
    public void resume() {}
    public void destroy() {}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.getWidth(), getResources().getDisplayMetrics());
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.getHeight(), getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }
}
