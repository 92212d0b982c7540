/*
 * Robolectric tests in which the program's own startup brings up the search library, each on a
 * fresh SearchLibTestApplication. They read the results back from the library's clid manager, its
 * local preferences and the analytics hits the test application records. Work posted to the main
 * looper is run with an explicit idle, and work that finishes later is polled for.
 */
package ru.yandex.searchlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obsatec.android.libtorrent.Polls;
import com.obsatec.android.splashscreen.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The search library as the program starts it (MediaGetApplication.onCreate), its install
 * referrer and its statistics in the program's analytics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SearchLibTestApplication.class)
public class SearchLibStartTest {

    private static SearchLibTestApplication app() {
        return (SearchLibTestApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void programStartInitializesTheLibraryWithTheManifestClids() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Runs the tasks queued on the main looper, so startup work the activity posted there is
        // done before the clids are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2100001", SearchLibInternalCommon.getClidManager().getStartupClid());
        assertEquals("2100002", SearchLibInternalCommon.getClidManager().getClidForEntryPoint(
                ru.yandex.common.clid.AppEntryPoint.BAR));
        assertFalse("the program does not install the bar", SearchLib.isBarEnabled());
    }

    @Test
    public void installReferrerBroadcastStoresItsTrackingIdAndTheConfigItsInstallType() throws Exception {
        StandInServer.start();
        // The referrer is percent-encoded: decoded it reads
        // utm_source=store&ym_tracking_id=track-1, so the tracking id only comes out after
        // decoding.
        app().sendBroadcast(new Intent(InstallReferrerHandler.ACTION_INSTALL_REFERRER)
                .setPackage(app().getPackageName())
                .putExtra(InstallReferrerHandler.KEY_REFERRER, "utm_source%3Dstore%26ym_tracking_id%3Dtrack-1"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("track-1",
                SearchLibInternalCommon.getLocalPreferencesHelper().openPreferences().getTrackingId());
        // The install type arrives later than the broadcast, so the test polls for it instead of
        // asserting it at once.
        Polls.await(() -> SearchLibInternalCommon.getLocalPreferencesHelper().openPreferences()
                .isOptOutInstallType(), 10000);
    }

    @Test
    public void firstStartAndDayUseReachTheProgramsAnalytics() throws Exception {
        Polls.await(() -> app().eventLabel("searchlib_install") != null, 10000);

        // The day-use event is read right after this call with no wait, so reportDaily gets its
        // hit to the tracker before returning.
        SearchLibInternal.reportDaily();

        final String dayUse = app().eventLabel("searchlib_dayuse");
        assertNotNull(dayUse);
        assertTrue(dayUse, dayUse.contains("dayuse=1"));
        assertTrue(dayUse, dayUse.contains("place=SearchLib"));
    }
}
