/*
 * Tests the paywall and the ad switches. The drawer's purchase item leads to AdsActivity, whose
 * plan texts come from the catalog server when it answers and from the app's own plans when it
 * doesn't. A purchase with no store clears the saved subscription record and leaves ads on, and
 * the secret menu's first item turns the ad check off. Starting MainActivity makes no request
 * under /client/. setUp starts a StandInServer, adds the counting /client/ route once and marks a
 * rewarded video as available.
 */
package com.obsatec.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ironsource.mediationsdk.IronSource;
import com.obsatec.android.MainActivity;
import com.obsatec.android.R;
import com.obsatec.android.fragments.CatalogFragment;
import com.obsatec.android.libtorrent.Polls;
import com.obsatec.android.menu.SecretMenu;
import com.obsatec.android.partners.PartnerApi;
import com.obsatec.android.utils.AdsUtils;
import com.obsatec.android.utils.GlobalStorage;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

    /** What the partner config and the update check would ask the stand-in (partners.example, app-host.example). */
    private static final AtomicInteger sClientRequests = new AtomicInteger();
    /**
     * Static, so the route is registered only the first time setUp runs in this JVM. Because the
     * counter outlives each test, tests compare it against a value read beforehand, never against
     * zero.
     */
    private static boolean sClientRouted;

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        if (!sClientRouted) {
            server.route("/client/", exchange -> {
                sClientRequests.incrementAndGet();
                // Every /client/ request is counted and answered with 404 and an empty body.
                StandInServer.send(exchange, 404, "text/plain", "");
            });
            sClientRouted = true;
        }
        // Marks a rewarded video as available for every test. The secret-menu test checks that
        // this stays true after ads are turned off.
        IronSource.setRewardedVideoAvailable(true);
    }

    @Test
    public void theDrawersPurchaseItemOpensThePaywallWithTheServersPlans() throws Exception {
        CatalogFragment.setCatalogUrl(RuntimeEnvironment.getApplication(), server.baseUrl());
        AdsActivity ads = openPaywallFromTheDrawer();

        // The expected texts follow assertPlans' order: the title, the personal plan's summary,
        // the period and price of plans 1 and 2, and plan 2's discount.
        assertPlans(ads, "Watch and download without ads", "14.99 USD a year", "1 month", "2.99 USD a month",
                "6 months", "9.99 USD", "-44%");
    }

    @Test
    public void withoutTheServerThePaywallShowsTheShippedPlans() throws Exception {
        // With a catalog URL that cannot be reached, the plan request fails and the screen shows
        // the plans it carries.
        CatalogFragment.setCatalogUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/");
        AdsActivity ads = openPaywallFromTheDrawer();

        assertPlans(ads, "No ads with a subscription", "19.99 USD a year", "1 month", "2.99 USD a month",
                "6 months", "11.99 USD", "-33%");
    }

    @Test
    public void aPurchaseWithNoStoreLeavesTheProgramUnpaidWithAdsOn() throws Exception {
        GlobalStorage storage = GlobalStorage.getInstance(RuntimeEnvironment.getApplication());
        // A saved subscription record whose token the purchase will not find. After the purchase
        // attempt, the record must be gone.
        storage.set(GlobalStorage.SUB_RECORD_JSON, new JSONObject().put("purchaseToken", "token-the-store-no-longer-holds"));
        CatalogFragment.setCatalogUrl(RuntimeEnvironment.getApplication(), server.baseUrl());
        AdsActivity ads = openPaywallFromTheDrawer();

        // The personal plan is chosen first and then ads_button1 starts the purchase. Each click
        // is followed by idling so the posted work runs.
        ads.findViewById(R.id.personal_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ads.findViewById(R.id.ads_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(storage.has(GlobalStorage.SUB_RECORD_JSON));
        assertFalse(ads.isSubActive());
        // No screen starts, the paywall stays open and rewarded video stays on, so removing the
        // record is the only effect of the failed purchase.
        assertNull(shadowOf(ads).getNextStartedActivity());
        assertFalse(ads.isFinishing());
        assertTrue(AdsUtils.isRewardedVideo(ads));
    }

    @Test
    public void theSecretMenusFlagTurnsTheAdsCheckOff() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AdsUtils.isRewardedVideo(main));

        // show anchors a PopupMenu on the toolbar. Its first item must be the ads switch, which is
        // then fired as a tap.
        SecretMenu.show(main, main.findViewById(R.id.toolbar));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Turn off ADs", popup.getMenu().getItem(0).getTitle().toString());
        popup.getMenu().performIdentifierAction(popup.getMenu().getItem(0).getItemId(), 0);

        assertFalse(AdsUtils.isRewardedVideo(main));
        assertFalse(AdsUtils.showRewardedVideo(main, "DefaultRewardedVideo"));
        // The SDK still reports a video available, so the refusal above comes from the app's own
        // flag.
        assertTrue(IronSource.isRewardedVideoAvailable());
    }

    @Test
    public void withThePartnerAndUpdateFlagsAsTheCodeSetsThemNothingIsFetched() throws Exception {
        // The counter is shared across tests, so only the change made during this test counts.
        int before = sClientRequests.get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three idle rounds let posted and chained work run. Any request under /client/ would
        // raise the count.
        for (int i = 0; i < 3; i++) {
            Polls.idle();
        }

        assertEquals(before, sClientRequests.get());
        assertFalse(PartnerApi.isHasCurrentPartner(main));
        assertNull(GlobalStorage.getInstance(main).get(GlobalStorage.ACTIVE_PARTNER));
    }

    /** Opens the drawer's purchase item and follows the answer of the paywall's texts to its screen. */
    private static AdsActivity openPaywallFromTheDrawer() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.menu_drawer_layout);
        drawer.getMenu().performIdentifierAction(R.id.main_menu_purchase, 0);
        // The start happens after a background answer, not at once, hence the wait.
        // peekNextStartedActivity leaves the intent for the next line to take.
        Polls.await(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);

        Intent paywall = shadowOf(main).getNextStartedActivity();
        assertEquals(AdsActivity.class.getName(), paywall.getComponent().getClassName());
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, paywall).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ads;
    }

    /** The title, the personal plan's price and the two other plans' period and price, the last one's discount. */
    private static void assertPlans(AdsActivity ads, String... texts) {
        // ids and texts pair by index, so texts must hold at least seven entries or indexing
        // fails.
        int[] ids = {R.id.ads_title, R.id.ads_personal_summary, R.id.ads_other_period1, R.id.ads_other_price1,
                R.id.ads_other_period2, R.id.ads_other_price2, R.id.ads_other_discount2};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((TextView) ads.findViewById(ids[i])).getText().toString());
        }
    }
}
