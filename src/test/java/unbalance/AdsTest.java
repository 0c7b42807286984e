/*
 * Checks, under Robolectric, how the ad and messaging calls made through AndroidView and Util show
 * up on Main: the bottom banner, house-ad interstitials, app-open ads on return to the foreground,
 * Firebase analytics and in-app message clicks. Each test builds Main with TestSupport.startMain
 * and makes its calls. It then runs TestSupport.idle or glSync before asserting, because the
 * effects are read only after that step. Ad counts are compared with the static shownCount taken
 * just before the action, so the checks do not depend on the count earlier work left behind.
 */
package unbalance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;

import jp.co.unbalance.android.gocsdllite.R;
import jp.co.unbalance.android.unbads.UnbAds;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Sends an in-app message click for the given action URL to the registered click listener. The
     * size check makes the test fail if Main registered none or more than one, rather than picking
     * one of several.
     */
    private static void click(String url) {
        List<FirebaseInAppMessagingClickListener> listeners = FirebaseInAppMessaging.getInstance().getClickListeners();
        assertEquals(1, listeners.size());
        listeners.get(0).messageClicked(new InAppMessage(new CampaignMetadata("c1", "sale")), new Action(url));
    }

    /**
     * Starting the banner makes it visible, aligned to the parent's bottom and centred. Both stop
     * calls move it off screen with a negative top margin, but only stopBanner clears isAdStarted.
     */
    @Test public void bannerShowsBottomCentreAndStopsOffScreen() {
        Main main = TestSupport.startMain().get();
        AndroidView.startBanner();
        TestSupport.idle();
        AdView ad = main.getAdView();
        assertEquals(View.VISIBLE, ad.getVisibility());
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) ad.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, at.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, at.getRules()[RelativeLayout.CENTER_HORIZONTAL]);

        AndroidView.stopBannerNoStopLoader();
        TestSupport.idle();
        assertTrue(((RelativeLayout.LayoutParams) ad.getLayoutParams()).topMargin < 0);
        // stopBannerNoStopLoader hides the banner but keeps the ad marked as started, which is how
        // it differs from stopBanner, checked below.
        assertTrue(main.isAdStarted());
        AndroidView.startBanner();
        AndroidView.stopBanner();
        TestSupport.idle();
        assertTrue(((RelativeLayout.LayoutParams) ad.getLayoutParams()).topMargin < 0);
        assertFalse(main.isAdStarted());
    }

    /**
     * The house-ad setup takes its download URL from the unb_ads_url resource. Each
     * startSettingUnbAds call records its setting ID and shows one interstitial.
     */
    @Test public void houseAdsAskForAnInterstitialThatIsReloadedAfterItCloses() {
        Main main = TestSupport.startMain().get();
        assertEquals(main.getString(R.string.unb_ads_url), UnbAds.obj().getDownloadUrl());
        assertEquals(UnbAds.obj().getVersion(), AndroidView.getVersionUnbAds());
        assertTrue(main.isInterstitialAd());
        int shown = InterstitialAd.shownCount;
        AndroidView.startSettingUnbAds(5);
        assertEquals(5, UnbAds.obj().m_settingID);
        TestSupport.idle();
        assertEquals(shown + 1, InterstitialAd.shownCount);
        // An interstitial is available again after the first one was shown, which is why the
        // second setting call can raise the count to shown + 2.
        assertTrue(main.isInterstitialAd());
        AndroidView.startSettingUnbAds(6);
        TestSupport.idle();
        assertEquals(shown + 2, InterstitialAd.shownCount);

        // Calling onStart with DelegateType.All opens the unb_app_url address as the next started
        // activity.
        main.onStart(main, UnbAds.DelegateType.All);
        Intent app = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.unb_app_url), app.getDataString());
    }

    /**
     * An app-open ad is shown when Main comes back from stop. It is not shown when the logo screen
     * starts, on the first return after an in-app message click, or while open ads are marked
     * temporarily invalid.
     */
    @Test public void appOpenAdShowsOnReturnUnlessSkipped() throws Exception {
        ActivityController<Main> c = TestSupport.startMain();
        AndroidView.setTemporarilyInvalidOpenAds(false);
        // Purchase start-up runs first, with an empty JSON object encoded as Base64 as its data.
        AndroidView.initPurchase(Util.getEncodeToStringBase64("{}"));
        TestSupport.idle();
        int shown = AppOpenAd.shownCount;
        c.pause().stop();
        c.restart().resume();
        TestSupport.idle();
        assertEquals(shown + 1, AppOpenAd.shownCount);

        // Not on the logo screen.
        c.pause().stop();
        ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
        TestSupport.idle();
        assertEquals(shown + 1, AppOpenAd.shownCount);
        logo.pause().stop().destroy();

        // Not once after an in-app message click, nor while temporarily invalid.
        click("https://www.example.com/sale");
        // The click skips only this one return: the count stays at shown + 1 here, while the last
        // return below, with open ads valid again, reaches shown + 2.
        c.restart().resume();
        TestSupport.idle();
        assertEquals(shown + 1, AppOpenAd.shownCount);
        AndroidView.setTemporarilyInvalidOpenAds(true);
        c.pause().stop();
        c.restart().resume();
        TestSupport.idle();
        assertEquals(shown + 1, AppOpenAd.shownCount);
        AndroidView.setTemporarilyInvalidOpenAds(false);
        c.pause().stop();
        c.restart().resume();
        TestSupport.idle();
        assertEquals(shown + 2, AppOpenAd.shownCount);
    }

    /**
     * Util's analytics helpers write to FirebaseAnalytics, and the Firebase token is the same
     * whether read from Util or from Main. In-app message clicks reach the core as a request type.
     */
    @Test public void analyticsTokenAndInAppPurchaseClick() throws Exception {
        Main main = TestSupport.startMain().get();
        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(main).getLoggedEvents();
        // The log is cleared first so that events logged during start-up do not shift the indices
        // checked below.
        events.clear();
        // The first argument becomes CONTENT_TYPE and the second becomes ITEM_ID, as the asserts
        // below show.
        Util.fbaLogEventSelectContent("button", "start");
        Util.fbaLogEventWithName("opened");
        assertEquals(FirebaseAnalytics.Event.SELECT_CONTENT, events.get(0).name);
        assertEquals("start", events.get(0).params.getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("button", events.get(0).params.getString(FirebaseAnalytics.Param.CONTENT_TYPE));
        assertEquals("opened", events.get(1).name);

        assertNotNull(Util.getFirebaseToken());
        // A second start must not change what is reported: the first Main's token still equals the
        // one Util gives.
        TestSupport.startMain();
        assertEquals(main.getFirebaseToken(), Util.getFirebaseToken());

        click("https://www.example.com/news");
        TestSupport.glSync();
        assertEquals(-1, ShadowApp.requestType);
        click("open_purchase://");
        TestSupport.glSync();
        assertEquals(1, ShadowApp.requestType);
    }
}
