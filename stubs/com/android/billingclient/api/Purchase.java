// Stand-in for Play Billing's Purchase: a purchase held by the stand-in store (always PURCHASED).
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String sku, token;
    private final boolean autoRenewing;
    private final long time;
    final String type;
    boolean acknowledged;

    Purchase(String sku, String type, boolean autoRenewing, String token, long time) {
        this.sku = sku; this.type = type; this.autoRenewing = autoRenewing; this.token = token; this.time = time;
    }

    public ArrayList<String> getSkus() { ArrayList<String> l = new ArrayList<>(); l.add(sku); return l; }
    public boolean isAutoRenewing() { return autoRenewing; }
    public long getPurchaseTime() { return time; }
    public String getPurchaseToken() { return token; }
    /**
     * This is always PURCHASED here, while the library reports the actual state, which can be
     * PENDING.
     */
    public int getPurchaseState() { return PurchaseState.PURCHASED; }
    public boolean isAcknowledged() { return acknowledged; }
}
