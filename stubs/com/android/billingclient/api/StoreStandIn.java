// Test-side control of the Play Billing stand-in: the products the store lists, the purchases it holds,
// which purchase flows go through, and how often each sku's purchase was acknowledged. Call from the main thread.
package com.android.billingclient.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class StoreStandIn {
    static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    static final Set<String> approved = new HashSet<>();
    static final Map<String, Integer> acks = new HashMap<>();
    private static int tokens;

    private StoreStandIn() {}

    public static void reset() {
        products.clear(); purchases.clear(); approved.clear(); acks.clear();
    }

    public static void addProduct(String sku, String type, String title, String description, String price, long micros) {
        products.put(sku, new SkuDetails(sku, type, title, description, price, micros));
    }

    // The purchase's type is its product's type, or "subs" when no such product was added.
    public static Purchase addPurchase(String sku, boolean autoRenewing) {
        SkuDetails d = products.get(sku);
        return hold(sku, d != null ? d.getType() : BillingClient.SkuType.SUBS, autoRenewing);
    }

    // The next purchase flow for sku goes through (once).
    public static void approvePurchase(String sku) { approved.add(sku); }

    public static int acknowledgeCount(String sku) { return acks.getOrDefault(sku, 0); }

    static Purchase hold(String sku, String type, boolean autoRenewing) {
        Purchase p = new Purchase(sku, type, autoRenewing, "token-" + (++tokens) + "-" + sku, System.currentTimeMillis());
        purchases.put(sku, p);
        return p;
    }
}
