/*
 * Wraps the Play Billing client: on ON_CREATE it connects if not ready, loads SkuDetails for the
 * known in-app and subscription SKUs, then queries both purchase types, using pendingQueries to
 * know when each async stage has answered. Purchases are held per type and searched by SKU; after
 * every change to them, canPurchase LiveData values are recomputed. Purchases that need it are
 * acknowledged once per token through the acknowledging set. launchBillingFlow records the flow's
 * type and replaced token, which onPurchasesUpdated uses and then clears, so calls alternate
 * between the two.
 */
package com.sample.android.trivialdrivesample;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// The app's link to the store. On the first ON_CREATE it connects, then loads the known products' details and
// then the purchases; the SkuDetails flow flag stays true until both are loaded, so state read on its end is complete.
// Store answers arrive on the main thread.
public class BillingDataSource implements LifecycleEventObserver, BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * Gets the list from getPurchasesAsync; it is empty, never null, even when the query failed.
     */
    public interface PurchasesListener {
        void onPurchases(List<Purchase> purchases);
    }

    /**
     * Only SKUs in one of these lists count as purchased; an empty list skips that type's details
     * query.
     */
    private final List<String> knownInapp, knownSubs;
    private final BillingClient billingClient;
    private final MutableLiveData<Boolean> setupFlowInProcess = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> skuDetailsFlowInProcess = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> billingFlowInProcess = new MutableLiveData<>(false);
    private String setupErrorMessage, skuDetailsErrorMessage, purchaseErrorMessage;
    /**
     * Keyed by SKU and filled by querySkuDetails; an entry is required before launchBillingFlow
     * can start.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    /**
     * Keyed by SKU type; both keys exist from the constructor, so get(INAPP) or get(SUBS) never
     * returns null.
     */
    private final Map<String, List<Purchase>> purchases = new HashMap<>();
    /**
     * One LiveData per SKU, made on first request and later changed only by refreshCanPurchase.
     */
    private final Map<String, MutableLiveData<Boolean>> canPurchase = new HashMap<>();
    /**
     * Tokens with an acknowledge sent or done; a failed acknowledge removes its token so a later
     * answer retries it.
     */
    private final Set<String> acknowledging = new HashSet<>();
    /**
     * Outstanding async answers in the current stage; reused first for details, then for
     * purchases.
     */
    private int pendingQueries;
    private String flowType, replacedToken;

    BillingDataSource(Application app, List<String> knownInapp, List<String> knownSubs) {
        this.knownInapp = knownInapp;
        this.knownSubs = knownSubs;
        // Both lists are put here so onPurchasesUpdated can addAll to the flow type's list without
        // a null check.
        purchases.put(SkuType.INAPP, new ArrayList<>());
        purchases.put(SkuType.SUBS, new ArrayList<>());
        billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build();
    }

    public LiveData<Boolean> getSetupFlowInProcess() { return setupFlowInProcess; }
    public LiveData<Boolean> getSkuDetailsFlowInProcess() { return skuDetailsFlowInProcess; }
    public LiveData<Boolean> getBillingFlowInProcess() { return billingFlowInProcess; }
    public String getSetupErrorMessage() { return setupErrorMessage; }
    public String getSkuDetailsErrorMessage() { return skuDetailsErrorMessage; }
    public String getPurchaseErrorMessage() { return purchaseErrorMessage; }

    public SkuDetails getSkuDetails(String sku) { return skuDetails.get(sku); }

    /**
     * The purchase found first must be PURCHASED, so a pending purchase counts as not purchased.
     */
    public boolean isStatePurchased(String sku) {
        Purchase p = findPurchase(sku);
        return p != null && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && (knownInapp.contains(sku) || knownSubs.contains(sku));
    }

    /**
     * Looks through both type lists; null when no held purchase lists the SKU.
     */
    private Purchase findPurchase(String sku) {
        for (List<Purchase> list : purchases.values())
            for (Purchase p : list) if (p.getSkus().contains(sku)) return p;
        return null;
    }

    public LiveData<Boolean> canPurchase(String sku) {
        MutableLiveData<Boolean> data = canPurchase.get(sku);
        if (data == null) {
            // Starts with the current value, so a SKU whose details have not loaded yet begins as
            // false.
            data = new MutableLiveData<>(computeCanPurchase(sku));
            canPurchase.put(sku, data);
        }
        return data;
    }

    public void getPurchasesAsync(String type, PurchasesListener listener) {
        billingClient.queryPurchasesAsync(type, (result, list) -> {
            // A successful answer also replaces the held list of that type, acknowledges and
            // refreshes canPurchase.
            if (result.getResponseCode() == BillingResponseCode.OK && list != null) processQueriedPurchases(type, list);
            listener.onPurchases(list != null ? list : new ArrayList<>());
        });
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // The setup flag stops a second connection attempt when ON_CREATE comes again while one is
        // running.
        if (event == Lifecycle.Event.ON_CREATE && !billingClient.isReady()
                && !Boolean.TRUE.equals(setupFlowInProcess.getValue())) {
            setupFlowInProcess.setValue(true);
            billingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        boolean ok = result.getResponseCode() == BillingResponseCode.OK;
        setupErrorMessage = ok ? null : message(result, "Billing setup failed");
        setupFlowInProcess.setValue(false);
        // On failure nothing is loaded and the details flag stays false; a new attempt needs
        // another ON_CREATE.
        if (ok) loadProducts();
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Reconnects on the next ON_CREATE.
    }

    private void loadProducts() {
        skuDetailsErrorMessage = null;
        skuDetailsFlowInProcess.setValue(true);
        // Example: no in-app SKUs and one subscription SKU give 1, so the single answer counts it
        // to 0 and starts loadPurchases; with both lists empty the details stage is skipped.
        pendingQueries = (knownInapp.isEmpty() ? 0 : 1) + (knownSubs.isEmpty() ? 0 : 1);
        if (pendingQueries == 0) { loadPurchases(); return; }
        if (!knownInapp.isEmpty()) querySkuDetails(SkuType.INAPP, knownInapp);
        if (!knownSubs.isEmpty()) querySkuDetails(SkuType.SUBS, knownSubs);
    }

    private void querySkuDetails(String type, List<String> skus) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
        billingClient.querySkuDetailsAsync(params, (result, list) -> {
            // A failed query still counts down below, so purchases load anyway; details from an
            // earlier load stay in the map.
            if (result.getResponseCode() != BillingResponseCode.OK) {
                skuDetailsErrorMessage = message(result, "Loading product details failed");
            } else if (list != null) {
                for (SkuDetails d : list) skuDetails.put(d.getSku(), d);
            }
            if (--pendingQueries == 0) loadPurchases();
        });
    }

    private void loadPurchases() {
        // Both types are always queried, whatever the known lists hold; the flag turns false only
        // after both answers.
        pendingQueries = 2;
        for (String type : new String[]{SkuType.INAPP, SkuType.SUBS}) {
            billingClient.queryPurchasesAsync(type, (result, list) -> {
                if (result.getResponseCode() == BillingResponseCode.OK && list != null) processQueriedPurchases(type, list);
                if (--pendingQueries == 0) {
                    // Refreshes even when both queries failed, so canPurchase reflects the newly
                    // loaded details.
                    refreshCanPurchase();
                    skuDetailsFlowInProcess.setValue(false);
                }
            });
        }
    }

    // A query answer is the store's full list for that type.
    private void processQueriedPurchases(String type, List<Purchase> list) {
        // The copy is mutable for removeIf and addAll in onPurchasesUpdated, and replaces the
        // previous list rather than merging.
        purchases.put(type, new ArrayList<>(list));
        acknowledge(list);
        refreshCanPurchase();
    }

    private void acknowledge(List<Purchase> list) {
        for (Purchase p : list) {
            // add returns false for a token already present, so a purchase seen in both a query
            // and an update is acknowledged once.
            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !p.isAcknowledged()
                    && acknowledging.add(p.getPurchaseToken())) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(p.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(params, result -> {
                    if (result.getResponseCode() != BillingResponseCode.OK) acknowledging.remove(p.getPurchaseToken());
                });
            }
        }
    }

    /**
     * True only means the store flow started; its outcome comes to onPurchasesUpdated. oldSku is
     * ignored when no held purchase lists it.
     */
    boolean launchBillingFlow(Activity activity, String sku, String oldSku) {
        SkuDetails details = skuDetails.get(sku);
        if (details == null) {
            purchaseErrorMessage = "No product details for " + sku;
            return false;
        }
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(details);
        Purchase old = oldSku != null ? findPurchase(oldSku) : null;
        if (old != null) {
            builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldSkuPurchaseToken(old.getPurchaseToken()).build());
        }
        BillingResult result = billingClient.launchBillingFlow(activity, builder.build());
        if (result.getResponseCode() != BillingResponseCode.OK) {
            purchaseErrorMessage = message(result, "Purchase could not start");
            return false;
        }
        // flowType picks the list that receives new purchases; replacedToken is dropped from the
        // held lists on success.
        flowType = details.getType();
        replacedToken = old != null ? old.getPurchaseToken() : null;
        billingFlowInProcess.setValue(true);
        return true;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        int code = result.getResponseCode();
        if (code == BillingResponseCode.OK && list != null) {
            Set<String> tokens = new HashSet<>();
            for (Purchase p : list) tokens.add(p.getPurchaseToken());
            if (replacedToken != null) tokens.add(replacedToken);
            // Removing matching tokens first keeps one copy per token. Example: upgrading from
            // subscription A (token t1) to B (token t2) gives tokens {t2, t1}, so A leaves the
            // SUBS list and B is added.
            for (List<Purchase> held : purchases.values()) held.removeIf(p -> tokens.contains(p.getPurchaseToken()));
            // INAPP is used when no flow was recorded here.
            purchases.get(flowType != null ? flowType : SkuType.INAPP).addAll(list);
            purchaseErrorMessage = null;
            acknowledge(list);
            refreshCanPurchase();
        } else if (code == BillingResponseCode.USER_CANCELED) {
            purchaseErrorMessage = "Purchase cancelled";
        } else {
            purchaseErrorMessage = message(result, "Purchase failed");
        }
        // Cleared on every outcome, so the next flow starts with no stale type or token.
        flowType = replacedToken = null;
        if (Boolean.TRUE.equals(billingFlowInProcess.getValue())) billingFlowInProcess.setValue(false);
    }

    private boolean computeCanPurchase(String sku) {
        // A SKU without loaded details, or already purchased, cannot be bought.
        return skuDetails.containsKey(sku) && !isStatePurchased(sku);
    }

    private void refreshCanPurchase() {
        for (Map.Entry<String, MutableLiveData<Boolean>> e : canPurchase.entrySet()) {
            boolean value = computeCanPurchase(e.getKey());
            // setValue only when the value changes, so observers are not notified for unchanged
            // values.
            if (!Boolean.valueOf(value).equals(e.getValue().getValue())) e.getValue().setValue(value);
        }
    }

    private static String message(BillingResult result, String fallback) {
        String msg = result.getDebugMessage();
        // Falls back when the store gives no debug text, for example "Purchase failed (7)".
        return msg == null || msg.isEmpty() ? fallback + " (" + result.getResponseCode() + ")" : msg;
    }
}
