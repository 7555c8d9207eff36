/*
 * Drives the vendor wrapper singletons the way a game calls them and checks what reaches
 * callbacks, the view tree, AppLovin privacy settings and the logs. Every callback appends a short
 * string to events, so one assertion on events checks both which callbacks fired and in what
 * order. Work the wrappers post to the main looper runs only when idle() drains it, which is why
 * each step whose answer comes later is followed by idle(). AppsFlyer and Firebase traffic is
 * checked through the messages logged under their tags, which logs, matching, afEvent and value
 * filter and parse.
 */
package com.vellalia.sdk.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.vellalia.sdk.abroad.appsflyer.LeyoAppsFlyer;
import com.vellalia.sdk.abroad.appsflyer.callback.LeyoAppsFlyerInitCallback;
import com.vellalia.sdk.abroad.cmp.GoogleUMP;
import com.vellalia.sdk.abroad.cmp.LeyoConsentParam;
import com.vellalia.sdk.abroad.cmp.LeyoGoogleCMP;
import com.vellalia.sdk.abroad.firebase.LeyoFirebase;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoBannerAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoInterAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMaxParam;
import com.vellalia.sdk.abroad.thirdPartyAd.topon.LeyoTopon;
import com.vellalia.sdk.firebase.FirebaseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import support.SdkTestSupport;

/** Jobs 23-27: LeyoMax, LeyoTopon, LeyoAppsFlyer, Firebase and consent, called as a native game calls them. */
@RunWith(RobolectricTestRunner.class)
public class VendorModulesTest {
    private Activity host;
    /** What the callbacks under test were told, in order. */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = SdkTestSupport.freshHost();
    }

    private static void idle() {
        // Runs every task already queued on the main looper. Callbacks the wrappers post there are
        // not seen until this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void initMax() {
        // Uses a non-null activity and a non-empty key, so the init callback reports true. The
        // idle() that follows lets that callback land before any load starts.
        LeyoMax.getInstance().initSDK(new LeyoMaxParam.Builder().setActivity(host).setSdkKey("max-key").build(),
                ok -> events.add("init " + ok));
        idle();
    }

    // Job 23

    @Test
    public void maxRewardedLoadsShowsAndReportsRevenue() {
        // MaxAd.revenue is static and shared by every test, so it is saved here and restored in
        // finally.
        double before = MaxAd.revenue;
        // Each loaded ad reports this revenue, so the revenue callback records "paid 0.0125".
        MaxAd.revenue = 0.0125;
        try {
            initMax();
            // Registered before the show, so the paid event falls between "started" and
            // "completed" in the expected order.
            LeyoMax.getInstance().setMaxAdRevenueCallback(ad -> events.add("paid " + ad.getRevenue()));
            LeyoMax.getInstance().loadRewardVideoAd("reward-unit", rewardCallback());
            idle();
            assertTrue(LeyoMax.getInstance().isRewardVideoAdReady());

            LeyoMax.getInstance().showRewardVideoAd();
            idle();
            assertEquals(List.of("init true", "loaded", "started", "paid 0.0125", "completed", "closed"), events);
            // A loaded rewarded ad serves one show only. After that the ready flag is false until
            // the next load.
            assertFalse(LeyoMax.getInstance().isRewardVideoAdReady());
        } finally {
            MaxAd.revenue = before;
        }
    }

    @Test
    public void maxRewardedFailures() {
        // A null param makes init report false. The valid init that follows still reports true, so
        // a failed init does not block a retry.
        LeyoMax.getInstance().initSDK(null, ok -> events.add("init " + ok));
        initMax();
        // An empty unit id fails the load with code -1. The show that follows has no ad, so it
        // reports display failed with code -2.
        LeyoMax.getInstance().loadRewardVideoAd("", rewardCallback());
        idle();
        LeyoMax.getInstance().showRewardVideoAd();
        idle();

        assertEquals(List.of("init false", "init true", "load failed -1", "display failed -2"), events);
    }

    @Test
    public void maxInterstitialLoadsAndShowsOncePerLoad() {
        initMax();
        LeyoMax.getInstance().loadInterAd("inter-unit", new LeyoInterAdCallback() {
            public void onInterAdLoaded() { events.add("loaded"); }
            public void onInterAdLoadFailed(String code, String msg) { events.add("load failed " + code); }
            public void onInterAdDisplayed(double revenue) { events.add("displayed " + revenue); }
            public void onInterAdDisplayFailed(String code, String msg) { events.add("display failed " + code); }
            public void onInterAdClicked() { events.add("clicked"); }
            public void onInterAdHidden() { events.add("hidden"); }
        });
        idle();
        assertTrue(LeyoMax.getInstance().isInterAdReady());
        LeyoMax.getInstance().showInterAd();
        idle();
        // A second show with no new load finds no ad and reports display failed -2. The one load
        // served one show only.
        LeyoMax.getInstance().showInterAd();
        idle();

        // The displayed callback carries the revenue the MaxAd reports, here whatever
        // MaxAd.revenue currently holds.
        assertEquals(List.of("init true", "loaded", "displayed " + MaxAd.revenue, "hidden", "display failed -2"), events);
    }

    @Test
    public void maxBannerLoadsHiddenThenShowsAndHides() {
        initMax();
        // The activity's content root, where the wrapper adds the banner view.
        ViewGroup root = host.findViewById(android.R.id.content);
        LeyoMax.getInstance().loadBannerAd("banner-unit", new LeyoBannerAdCallback() {
            public void onBannerAdLoaded() { events.add("loaded"); }
            public void onBannerAdLoadFailed(String code, String msg) { events.add("load failed " + code); }
            public void onBannerAdDisplayed(double revenue) { events.add("displayed"); }
            public void onBannerAdDisplayFailed(String code, String msg) { events.add("display failed " + code); }
            public void onBannerAdClicked() { events.add("clicked"); }
            public void onBannerAdHidden() { events.add("hidden"); }
        });
        idle();
        // A loaded banner is already attached to the root but stays GONE until showBannerAd.
        View banner = banner(root);
        assertTrue(LeyoMax.getInstance().isBannerReady());
        assertEquals(View.GONE, banner.getVisibility());

        LeyoMax.getInstance().showBannerAd();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Hiding does more than turn the view invisible. It removes the view from the root, clears
        // the ready flag and fires onBannerAdHidden.
        LeyoMax.getInstance().hideBannerAd();
        idle();
        assertNull(banner(root));
        assertFalse(LeyoMax.getInstance().isBannerReady());
        assertEquals(List.of("init true", "loaded", "hidden"), events);
    }

    @Test
    public void maxPrivacySettingsReachAppLovin() {
        initMax();
        // Each flag is set to the opposite of its current value, so the assertions below cannot
        // pass on untouched defaults.
        boolean consent = !AppLovinPrivacySettings.hasUserConsent(host);
        boolean doNotSell = !AppLovinPrivacySettings.isDoNotSell(host);
        LeyoMax.getInstance().setHasUserConsent(consent);
        LeyoMax.getInstance().setDoNotSell(doNotSell);

        assertEquals(consent, AppLovinPrivacySettings.hasUserConsent(host));
        assertEquals(doNotSell, AppLovinPrivacySettings.isDoNotSell(host));
    }

    // Job 24

    @Test
    public void toponInitSucceedsOnlyWithAllArguments() {
        // A null activity, an empty id and an empty key each make init report false. All four
        // callbacks fire with no idle(), so each result is given straight away.
        LeyoTopon.getInstance().initSDK(null, "id", "key", ok -> events.add("no activity " + ok));
        LeyoTopon.getInstance().initSDK(host, "", "key", ok -> events.add("no id " + ok));
        LeyoTopon.getInstance().initSDK(host, "id", "", ok -> events.add("no key " + ok));
        LeyoTopon.getInstance().initSDK(host, "id", "key", ok -> events.add("init " + ok));

        assertEquals(List.of("no activity false", "no id false", "no key false", "init true"), events);
    }

    // Job 25

    @Test
    public void appsFlyerStartsAndSendsEvents() throws Exception {
        LeyoAppsFlyer af = LeyoAppsFlyer.getInstance();
        af.initSDK(host, "af-key", afCallback());
        idle();
        // The JSON numbers come back in the logged event as strings: level 5 is read back as "5".
        af.logEvent(host, "level_up", "{\"level\":5,\"mode\":\"hard\"}");
        af.loginEvent();
        af.purchaseEvent("gem_100", "GPA.1", "0.99");
        af.rewardEvent("0.002", "ad-1", "src-1");
        String afId = af.getAppsFlyerId(host);

        // The only callback is one init success. The event calls below report nothing through
        // callbacks.
        assertEquals(List.of("af ok"), events);
        assertEquals("5", afEvent("level_up").get("level"));
        assertEquals("hard", afEvent("level_up").get("mode"));
        // loginEvent sends two events, af_login and login, and both carry the id getAppsFlyerId
        // returns.
        assertEquals(afId, afEvent("af_login").getString("afid"));
        assertEquals(afId, afEvent("login").getString("afid"));
        JSONObject purchase = afEvent("af_purchase");
        // The currency is always USD, and the price string is passed through unchanged as
        // af_revenue and as price.
        assertEquals("USD", purchase.getString("af_currency"));
        assertEquals("0.99", purchase.getString("af_revenue"));
        assertEquals("gem_100", purchase.getString("product_id"));
        assertEquals("GPA.1", purchase.getString("transaction_id"));
        JSONObject success = afEvent("purchase_success");
        assertEquals("0.99", success.getString("price"));
        assertEquals(afId, success.getString("afid"));
        // rewardEvent sends two events. af_rv_ad_view carries the revenue. ads_success carries the
        // ad id, the source id and the same revenue as ecpm.
        assertEquals("0.002", afEvent("af_rv_ad_view").getString("af_revenue"));
        JSONObject ads = afEvent("ads_success");
        assertEquals("ad-1", ads.getString("ad_id"));
        assertEquals("src-1", ads.getString("source_id"));
        assertEquals("0.002", ads.getString("ecpm"));
    }

    @Test
    public void appsFlyerWithoutValidInitSendsOnlyExplicitEvents() throws Exception {
        LeyoAppsFlyer af = LeyoAppsFlyer.getInstance();
        // Neither an empty key nor a null activity calls onSuccess or onError; the empty events
        // list below shows that.
        af.initSDK(host, "", afCallback());
        af.initSDK(null, "af-key", afCallback());
        idle();
        // Without a valid init, login, purchase and reward events log nothing.
        af.loginEvent();
        af.purchaseEvent("gem_100", "GPA.1", "0.99");
        af.rewardEvent("0.002", "ad-1", "src-1");
        // A parameter string that is a JSON array, not an object, logs nothing. A null string is
        // logged as an event with an empty map.
        af.logEvent(host, "bad", "[1]");
        af.logEvent(host, "bare", null);

        assertEquals(List.of(), events);
        assertEquals(Collections.singletonList("logEvent bare {}"), logs("AppsFlyer"));
    }

    // Job 26

    @Test
    public void firebaseLogsEventsAndAdRevenue() {
        LeyoFirebase.getInstance().initSDK(host);
        // The nested object "boss" is logged as its JSON text, while level is logged as the number
        // 5.
        LeyoFirebase.getInstance().logEvent("level_up", "{\"level\":5,\"boss\":{\"hp\":3}}");
        // The running total goes 0.004, then 0.008, then 0.012. Only the third call reaches 0.01,
        // so exactly one Total_Ads_Revenue_001 event is logged, carrying 0.012.
        for (int i = 0; i < 3; i++) {
            LeyoFirebase.getInstance().adsRevenueEvent(host, 0.004);
        }
        FirebaseUtil.initSDK(host);
        FirebaseUtil.purchaseEvent("user-1", "gem_100", 4.99);

        List<String> logs = logs("FirebaseAnalytics");
        // Six lines: one custom event, three impressions, one total and one purchase.
        assertEquals(6, logs.size());
        assertEquals("logEvent level_up {boss={\"hp\":3}, level=5}", logs.get(0));
        for (int i = 1; i <= 3; i++) {
            assertEquals("logEvent Ad_Impression_Revenue {currency=USD, value=0.004}", logs.get(i));
        }
        assertTrue(logs.get(4), logs.get(4).startsWith("logEvent Total_Ads_Revenue_001 {currency=USD, value="));
        // The value is compared with a tolerance because three additions of 0.004 in double do not
        // give exactly 0.012.
        assertEquals(0.012, value(logs.get(4)), 1e-6);
        assertEquals("logEvent purchase {currency=USD, product_id=gem_100, user_id=user-1, value=4.99}", logs.get(5));
    }

    @Test
    public void revenueOfExactlyOneCentReportsTheTotalAtOnce() {
        LeyoFirebase.getInstance().initSDK(host);
        // A single 0.01 already reaches the threshold, so the total is sent on the first
        // impression. The comparison includes equality.
        LeyoFirebase.getInstance().adsRevenueEvent(host, 0.01);

        assertEquals(1, matching(logs("FirebaseAnalytics"), "logEvent Total_Ads_Revenue_001 ").size());
    }

    @Test
    public void firebaseTotalAdsRevenueSumsMaxAds() {
        double before = MaxAd.revenue;
        MaxAd.revenue = 0.006;
        try {
            FirebaseUtil.initSDK(host);
            // With 0.006 per ad, the first impression alone stays below 0.01 and logs no total.
            // The second brings the sum to 0.012 and logs one.
            FirebaseUtil.totalAdsRevenueEvent(new MaxAd("reward-unit", MaxAdFormat.REWARDED));
            assertTrue(matching(logs("FirebaseAnalytics"), "logEvent Total_Ads_Revenue_001 ").isEmpty());
            FirebaseUtil.totalAdsRevenueEvent(new MaxAd("reward-unit", MaxAdFormat.REWARDED));
        } finally {
            MaxAd.revenue = before;
        }

        List<String> logs = logs("FirebaseAnalytics");
        String impression = "logEvent ad_impression {ad_format=REWARDED, ad_platform=appLovin, ad_source=StandIn,"
                + " ad_unit_name=reward-unit, currency=USD, value=0.006}";
        assertEquals(List.of(impression, impression), logs.subList(0, 2));
        assertEquals(3, logs.size());
        // The total event carries the same ad fields as the impression of the ad that crossed the
        // threshold, plus the summed value.
        assertTrue(logs.get(2), logs.get(2).startsWith("logEvent Total_Ads_Revenue_001 {ad_format=REWARDED, ad_platform=appLovin,"
                + " ad_source=StandIn, ad_unit_name=reward-unit, currency=USD, value="));
        assertEquals(0.012, value(logs.get(2)), 1e-6);
    }

    // Job 27

    @Test
    public void cmpGathersConsentOnceAndResets() {
        // The wrappers share this consent object, and the test reads it to see the status they
        // leave behind.
        ConsentInformation info = UserMessagingPlatform.getConsentInformation(host);
        // A test device with a hashed id is gathered as if inside the EEA: after idle() the status
        // is OBTAINED and the callback has fired once.
        LeyoConsentParam eeaTester = new LeyoConsentParam.Builder().setIsTestDevice(true)
                .setTestDeviceHashedId(List.of("HASH-1")).build();
        LeyoGoogleCMP.getInstance().gatherConsent(host, eeaTester, () -> events.add("complete"));
        idle();
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, info.getConsentStatus());

        // A returning user is answered at once, and only once.
        LeyoGoogleCMP.getInstance().gatherConsent(host, eeaTester, () -> events.add("again"));
        // The second callback fired before any idle(), and idling adds no second call.
        assertEquals(List.of("complete", "again"), events);
        idle();
        assertEquals(List.of("complete", "again"), events);

        LeyoGoogleCMP.getInstance().resetConsent(host);
        // After a reset, ads may not be requested until consent is gathered again.
        assertFalse(info.canRequestAds());
        // A default param, with no test device, ends as NOT_REQUIRED. Its callback arrives only
        // after idle().
        LeyoGoogleCMP.getInstance().gatherConsent(host, new LeyoConsentParam.Builder().build(), () -> events.add("outside EEA"));
        idle();
        assertEquals(ConsentInformation.ConsentStatus.NOT_REQUIRED, info.getConsentStatus());
        assertEquals(List.of("complete", "again", "outside EEA"), events);
    }

    @Test
    public void umpUpdatesConsentAndResets() {
        ConsentInformation info = UserMessagingPlatform.getConsentInformation(host);
        GoogleUMP.getInstance().updateConsentInfomation(host);
        idle();
        // updateConsentInfomation finishes on the looper, so the status is OBTAINED only after
        // idle().
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, info.getConsentStatus());

        GoogleUMP.getInstance().resetConsent();
        // The reset takes effect at once, with no idle(), returning the status to UNKNOWN.
        assertEquals(ConsentInformation.ConsentStatus.UNKNOWN, info.getConsentStatus());
    }

    private LeyoRewardVideoAdCallback rewardCallback() {
        return new LeyoRewardVideoAdCallback() {
            public void onRewardVideoAdLoaded() { events.add("loaded"); }
            public void onRewardVideoAdLoadFailed(String code, String msg) { events.add("load failed " + code); }
            // The revenue is ignored here; the revenue test reads it through the revenue callback
            // instead.
            public void onRewardVideoAdStarted(double revenue) { events.add("started"); }
            public void onRewardVideoAdDisplayFailed(String code, String msg) { events.add("display failed " + code); }
            public void onRewardVideoAdClicked() { events.add("clicked"); }
            public void onRewardVideoAdCompleted() { events.add("completed"); }
            public void onRewardVideoAdClosed() { events.add("closed"); }
        };
    }

    private LeyoAppsFlyerInitCallback afCallback() {
        return new LeyoAppsFlyerInitCallback() {
            public void onSuccess() { events.add("af ok"); }
            public void onError(int code, String msg) { events.add("af error " + code); }
        };
    }

    private static View banner(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            // Returns the first MaxAdView child of the root, or null once hiding has removed it.
            if (root.getChildAt(i) instanceof MaxAdView) return root.getChildAt(i);
        }
        return null;
    }

    /** Values of the newest AppsFlyer event of that name. */
    private static JSONObject afEvent(String name) throws Exception {
        // The trailing space in the prefix keeps "login" from also matching any longer event name
        // that starts with it.
        List<String> found = matching(logs("AppsFlyer"), "logEvent " + name + " ");
        assertFalse("no AppsFlyer " + name, found.isEmpty());
        String line = found.get(found.size() - 1);
        // Everything after the prefix is the event's parameters as JSON, which the caller reads by
        // key.
        return new JSONObject(line.substring(("logEvent " + name + " ").length()));
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Lines starting with "start " are dropped, so counts and indexes only see event
            // lines.
            if (!item.msg.startsWith("start ")) messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> matching(List<String> logs, String prefix) {
        List<String> found = new ArrayList<>();
        for (String line : logs) {
            if (line.startsWith(prefix)) found.add(line);
        }
        return found;
    }

    private static double value(String line) {
        // Takes the text after "value=" up to the last character, which drops the closing brace.
        // For example, "...value=0.012}" gives 0.012. This relies on value being the last key in
        // the line.
        return Double.parseDouble(line.substring(line.indexOf("value=") + 6, line.length() - 1));
    }
}
