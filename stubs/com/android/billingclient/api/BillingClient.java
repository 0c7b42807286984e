// Stand-in for Play Billing 4's BillingClient (not served as a jar here): a local store held by StoreStandIn.
// Connects OK; every answer is posted to the main looper; a purchase flow ends USER_CANCELED unless approved.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public Builder enablePendingPurchases() { return this; }
        /**
         * This builds even when enablePendingPurchases was not called or no listener was set,
         * unlike Play Billing 4, whose build throws IllegalArgumentException in both cases.
         */
        public BillingClient build() { return new BillingClient(listener); }
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    private static BillingResult result(int code, String msg) { return new BillingResult(code, msg); }

    private static final BillingResult DISCONNECTED = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");

    public boolean isReady() { return ready; }

    public void startConnection(BillingClientStateListener l) {
        // Setup always finishes OK and onBillingServiceDisconnected is never called, so the client
        // stays ready once connected; there is no endConnection.
        post(() -> { ready = true; l.onBillingSetupFinished(result(BillingResponseCode.OK, "")); });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        post(() -> {
            if (!ready) { l.onSkuDetailsResponse(DISCONNECTED, null); return; }
            List<SkuDetails> list = new ArrayList<>();
            for (SkuDetails d : StoreStandIn.products.values())
                if (params.skus.contains(d.getSku()) && d.getType().equals(params.type)) list.add(d);
            l.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), list);
        });
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
        post(() -> {
            if (!ready) { l.onQueryPurchasesResponse(DISCONNECTED, new ArrayList<>()); return; }
            List<Purchase> list = new ArrayList<>();
            for (Purchase p : StoreStandIn.purchases.values()) if (p.type.equals(skuType)) list.add(p);
            l.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list);
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return DISCONNECTED;
        SkuDetails d = params.skuDetails;
        if (d == null || !StoreStandIn.products.containsKey(d.getSku()))
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable");
        post(() -> {
            if (!StoreStandIn.approved.remove(d.getSku())) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                return;
            }
            String oldToken = params.updateParams != null ? params.updateParams.oldToken : null;
            if (oldToken != null) StoreStandIn.purchases.values().removeIf(p -> p.getPurchaseToken().equals(oldToken));
            Purchase p = StoreStandIn.hold(d.getSku(), d.getType(), SkuType.SUBS.equals(d.getType()));
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(p));
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        post(() -> {
            if (!ready) { l.onAcknowledgePurchaseResponse(DISCONNECTED); return; }
            for (Purchase p : StoreStandIn.purchases.values()) {
                if (p.getPurchaseToken().equals(params.token)) {
                    p.acknowledged = true;
                    StoreStandIn.acks.merge(p.getSkus().get(0), 1, Integer::sum);
                    l.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
                    return;
                }
            }
            l.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"));
        });
    }
}
