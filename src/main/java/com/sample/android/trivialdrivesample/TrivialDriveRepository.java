/*
 * Keeps a static product catalogue with lookups by SKU, ID and type, and an instance holding the
 * billing source and game state. The billing source doubles as the lifecycle observer, and buySku
 * passes straight to its launchBillingFlow.
 */
package com.sample.android.trivialdrivesample;

import android.app.Activity;

import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

// The app's products, and the entry to billing (BillingDataSource) and saved game state (GameStateModel).
public class TrivialDriveRepository {
    /**
     * details and enable are not set by the constructor; they are public fields left for callers.
     */
    public static class StoreItem {
        public int itemID;
        public int value;
        public String sku;
        public String type;
        public SkuDetails details;
        public boolean enable;

        StoreItem(int itemID, int value, String sku, String type) {
            this.itemID = itemID; this.value = value; this.sku = sku; this.type = type;
        }
    }

    /**
     * A single subscription entry, so skusOfType("inapp") is empty and BillingDataSource skips the
     * in-app details query.
     */
    public static final StoreItem[] STORE_ITEMS = {
            new StoreItem(0, 1, "ad_free_subscription", "subs"),
    };

    /**
     * Linear search returning the first match, or null when none matches.
     */
    public static StoreItem storeItem(String sku) {
        for (StoreItem item : STORE_ITEMS) if (item.sku.equals(sku)) return item;
        return null;
    }

    public static StoreItem storeItemWithID(int id) {
        for (StoreItem item : STORE_ITEMS) if (item.itemID == id) return item;
        return null;
    }

    /**
     * A new list each call, in catalogue order.
     */
    static List<String> skusOfType(String type) {
        List<String> skus = new ArrayList<>();
        for (StoreItem item : STORE_ITEMS) if (item.type.equals(type)) skus.add(item.sku);
        return skus;
    }

    private final BillingDataSource billingDataSource;
    private final GameStateModel gameStateModel;

    TrivialDriveRepository(BillingDataSource billingDataSource, GameStateModel gameStateModel) {
        this.billingDataSource = billingDataSource;
        this.gameStateModel = gameStateModel;
    }

    public BillingDataSource billingDataSource() { return billingDataSource; }

    public GameStateModel gameStateModel() { return gameStateModel; }

    /**
     * The same object as billingDataSource(); adding it to a lifecycle makes ON_CREATE start the
     * store connection.
     */
    public LifecycleObserver getBillingLifecycleObserver() { return billingDataSource; }

    // Starts the store's purchase flow for sku, replacing oldSku's subscription when given; false when it cannot start.
    public boolean buySku(Activity activity, String sku, String oldSku) {
        return billingDataSource.launchBillingFlow(activity, sku, oldSku);
    }
}
