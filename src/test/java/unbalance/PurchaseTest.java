/*
 * Checks the purchase flow from the core's calls on AndroidView to the reports it gets back
 * through ShadowApp: purchase states, prices and end codes. StoreStandIn is reset before each test
 * and given the products and purchases each case needs. Whether app-open ads are in use is read by
 * reflection from a private static field of AppOpenManager. The last test checks that ticket
 * counts and premium status outlive a restart of Main.
 */
package unbalance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.StoreStandIn;

import java.lang.reflect.Field;
import java.util.Arrays;

import jp.co.unbalance.android.gocsdllite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * The product ID used throughout, which listProduct lists as a subscription.
     */
    static final String SKU = "ad_free_subscription";

    @Before public void store() { StoreStandIn.reset(); }

    /**
     * Reads the static field, hence the null target; setAccessible is needed because the field is
     * private.
     */
    static boolean openAdsInUse() throws Exception {
        Field f = AppOpenManager.class.getDeclaredField("bUseOpenAds");
        f.setAccessible(true);
        return f.getBoolean(null);
    }

    private static void listProduct() {
        // Lists the product as a "subs" item titled "No ads" and priced at "¥300".
        StoreStandIn.addProduct(SKU, "subs", "No ads", "Plays without ads", "¥300", 300_000_000L);
    }

    // The core's calls, each followed by the GL thread's delivery of the results.
    private static void core(Runnable call) throws Exception {
        // Clearing first leaves only the reports made by this call.
        ShadowApp.endPurchases.clear();
        ShadowApp.purchaseStates.clear();
        call.run();
        TestSupport.idle();
        TestSupport.glSync();
    }

    /**
     * Gives the latest purchase state as its two parts joined by "/", for example none/none before
     * anything is bought.
     */
    private static String state() {
        String[] s = ShadowApp.purchaseStates.get(ShadowApp.purchaseStates.size() - 1);
        return s[0] + "/" + s[1];
    }

    @Test public void unpaidStartReportsNoneAndNoProductGivesMinusTwo() throws Exception {
        TestSupport.startMain();
        // Start-up with an items list holding the one SKU, and nothing owned, reports none/none
        // and end code 0, and leaves open ads in use.
        core(() -> AndroidView.initPurchase(Util.getEncodeToStringBase64("{\"items\":[\"" + SKU + "\"]}")));
        assertEquals("none/none", state());
        assertEquals(Arrays.asList(0), ShadowApp.endPurchases);
        assertTrue(openAdsInUse());
        // With no product listed, the info request gives no prices and ends with -2.
        core(AndroidView::requestPurchaseInfo);
        assertTrue(ShadowApp.purchasePrices.isEmpty());
        assertEquals(Arrays.asList(-2), ShadowApp.endPurchases);
    }

    @Test public void listedProductReachesTheCore() throws Exception {
        listProduct();
        TestSupport.startMain();
        core(AndroidView::requestPurchaseInfo);
        assertArrayEquals(new String[] {SKU, "¥300"}, ShadowApp.purchasePrices.get(0));
        // With the product listed, the core gets its ID and price, and the info request ends with
        // 100.
        assertEquals(Arrays.asList(100), ShadowApp.endPurchases);
    }

    @Test public void refusedPurchaseEndsInMinusOneAndAGoodOneTurnsOpenAdsOff() throws Exception {
        listProduct();
        Main main = TestSupport.startMain().get();
        core(AndroidView::requestPurchaseInfo);
        // Until StoreStandIn approves the purchase, it ends with -1, records no state and leaves
        // the store not busy.
        core(AndroidView::requestPurchase);
        assertEquals(Arrays.asList(-1), ShadowApp.endPurchases);
        assertTrue(ShadowApp.purchaseStates.isEmpty());
        assertFalse(main.SK_isBusy());

        StoreStandIn.approvePurchase(SKU);
        core(AndroidView::requestPurchase);
        // An approved purchase reports the SKU as both parts of the state, ends with 0, turns
        // app-open ads off and is acknowledged once. A later info request does not acknowledge it
        // again.
        assertEquals(SKU + "/" + SKU, state());
        assertEquals(Arrays.asList(0), ShadowApp.endPurchases);
        assertFalse(openAdsInUse());
        assertEquals(1, StoreStandIn.acknowledgeCount(SKU));
        core(AndroidView::requestPurchaseInfo);
        assertEquals(1, StoreStandIn.acknowledgeCount(SKU));
    }

    @Test public void ownedSubscriptionsThatCannotBeReplacedRefuseAPurchase() throws Exception {
        listProduct();
        // An owned old_plan makes the purchase end in -1 with the re-register explanation dialog.
        // The dialog is shown again when two owned plans are added with true.
        StoreStandIn.addPurchase("old_plan", false);
        TestSupport.startMain();
        core(AndroidView::requestPurchaseInfo);
        core(AndroidView::requestPurchase);
        String explain = Main.app().getString(R.string.STR_REREGIST_EXPLAIN);
        assertEquals(explain, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Arrays.asList(-1), ShadowApp.endPurchases);

        // Resetting the dialogs makes sure the message read next comes from a new dialog.
        ShadowAlertDialog.reset();
        StoreStandIn.addPurchase("old_plan", true);
        StoreStandIn.addPurchase("older_plan", true);
        core(AndroidView::requestPurchase);
        assertEquals(explain, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test public void ticketsAndPremiumLastAcrossARestartAndSubscriptionsCanBeManaged() throws Exception {
        listProduct();
        StoreStandIn.addPurchase(SKU, true);
        ActivityController<Main> first = TestSupport.startMain();
        assertTrue(first.get().SK_isPremium());
        first.get().SK_setTicketData(5, 1234L);
        first.get().SK_setTicketCount(6);
        first.pause().stop().destroy();

        // The store is emptied before the restart, so the counts, bonus time and premium status
        // read afterwards come from what the app kept, not from the store.
        StoreStandIn.reset();
        Main again = TestSupport.startMain().get();
        assertEquals(6, again.SK_getTicketCount());
        assertEquals(1234L, again.SK_getLastBonusTicketTime());
        assertTrue(again.SK_isPremium());
        again.SK_openManageSubscriptions();
        Intent manage = shadowOf(again).getNextStartedActivity();
        assertEquals("market://details?id=" + again.getPackageName(), manage.getDataString());
    }
}
