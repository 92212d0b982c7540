/*
 * Drives the search library's bar, widget, opt-in screen and launch path under
 * SearchLibTestApplication with StandInServer answering its requests. The library only records the
 * services and activities it starts, so runServicesUntil runs each recorded service as Android
 * would until a condition holds. The notification and bar helpers inflate the posted
 * notification's views so their text can be read. showSplash repeats installBar until the opt-in
 * screen is started.
 */
package ru.yandex.searchlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obsatec.android.libtorrent.Polls;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import ru.yandex.searchlib.common.R;
import ru.yandex.searchlib.notification.NotificationService;
import ru.yandex.searchlib.widget.SimpleWidget;
import standin.StandInServer;

/**
 * The search library's notification bar with its informers from the stand-in servers, its widget,
 * its opt-in screen and the bar's launch into the search screen. Robolectric records the services
 * the library starts; the tests run them as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SearchLibTestApplication.class)
public class SearchLibBarTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The servers start before any library call can issue a request.
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void barOnShowsTheStandInsWeatherRatesAndTrafficThenRefetchesAfterTheirTtl() throws Exception {
        // Enabling only records service starts, and runServicesUntil does the work.
        SearchLib.enableBar(true);

        // The weather value stays hidden, so text returns null, until the informers have arrived.
        runServicesUntil(() -> notification() != null && text(bar(), R.id.yandex_bar_weather_value) != null);

        final View bar = bar();
        assertEquals("17°", text(bar, R.id.yandex_bar_weather_value));
        assertEquals("89.55", text(bar, R.id.yandex_bar_rates_first_value));
        assertEquals("97.20", text(bar, R.id.yandex_bar_rates_second_value));
        assertEquals("6", text(bar, R.id.yandex_bar_traffic_value));
        // the shortest time to live (traffic, 600 s) schedules the next fetch, at the ten-minute floor
        final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // This is the delay until the next alarm in milliseconds, which must fall within one
        // minute of ten minutes.
        final long next = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(String.valueOf(next), Math.abs(next - TimeUnit.MINUTES.toMillis(10)) < TimeUnit.MINUTES.toMillis(1));
        // the informers request asked the startup server for the uuid it sends
        Polls.await(() -> "NL".equals(SearchLibInternal.getStartupHelper().getCountry()), 10000);
        assertNotNull(SearchLibInternal.getStartupHelper().getUuid());
    }

    @Test
    public void barOffRemovesTheNotification() throws Exception {
        SearchLib.enableBar(true);
        runServicesUntil(() -> notification() != null);

        SearchLib.enableBar(false);
        // Disabling also goes through services, which cancel the notification.
        runServicesUntil(() -> notification() == null);

        assertFalse(SearchLib.isBarEnabled());
    }

    @Test
    public void barsSearchButtonOpensTheSearchScreenThroughLaunchActivityWithItsData() throws Exception {
        SearchLib.enableBar(true);
        runServicesUntil(() -> notification() != null);

        bar().findViewById(R.id.yandex_bar_search_btn).performClick();
        // The bar's button starts LaunchActivity, and that intent is replayed to build it.
        final Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        final LaunchActivity launchActivity = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();

        // LaunchActivity forwards to the search screen and finishes itself.
        final Intent search = shadowOf(launchActivity).getNextStartedActivity();
        assertEquals("ru.yandex.searchlib.lamesearch.MainActivity", search.getComponent().getClassName());
        final LaunchIntentHandler handler = SearchLibInternalCommon.getLaunchIntentHandler();
        assertTrue(handler.isFromNotification(search));
        // The button is identified by the source query parameter of the intent's data.
        assertEquals("search_button", search.getData().getQueryParameter("source"));
        assertTrue(launchActivity.isFinishing());
    }

    @Test
    public void widgetUpdateFillsItsViewsAndItsTapOpensLaunchActivityFromTheWidget() throws Exception {
        final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs its update, which fills the views checked below.
        final int widgetId = widgets.createWidget(SimpleWidget.class, R.layout.simple_widget);

        final View widget = widgets.getViewFor(widgetId);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.yandex_text).getVisibility());
        widget.findViewById(R.id.yandex_bar_click_area).performClick();
        final Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        // A widget tap is marked by the "widget" authority and source "content" in the launch
        // data.
        assertEquals("widget", launch.getData().getAuthority());
        assertEquals("content", launch.getData().getQueryParameter("source"));
    }

    @Test
    public void splashYesTurnsTheBarOn() throws Exception {
        showSplash().findViewById(ru.yandex.searchlib.R.id.searchlib_splash_positive).performClick();

        // The flag is set asynchronously, and the notification appears only after the services
        // run.
        Polls.await(SearchLib::isBarEnabled, 10000);
        runServicesUntil(() -> notification() != null);
    }

    @Test
    public void splashNoLeavesTheBarOff() throws Exception {
        final SplashActivity splash = showSplash();
        splash.findViewById(ru.yandex.searchlib.R.id.searchlib_splash_negative).performClick();

        // Declining stores the NO status code asynchronously, so the test waits for it before
        // checking that no bar is shown.
        Polls.await(() -> SearchLibInternalCommon.getNotificationPreferences().getNotificationStatusCode()
                == ru.yandex.searchlib.notification.NotificationPreferencesWrapper.NOTIFICATION_STATUS_CODE_NO, 10000);
        assertTrue(splash.isFinishing());
        assertFalse(SearchLib.isBarEnabled());
        assertNull(notification());
    }

    /** installBar from the program's second start on (the manifest's splash count is 1) shows the opt-in screen. */
    private SplashActivity showSplash() throws Exception {
        Intent started = null;
        // At most two installBar calls are made, each with 5 seconds of idling, and the loop stops
        // as soon as an activity is started.
        for (int start = 0; start < 2 && started == null; start++) {
            SearchLib.installBar();
            final long end = System.currentTimeMillis() + 5000;
            while (started == null && System.currentTimeMillis() < end) {
                Polls.idle();
                started = shadowOf(app).getNextStartedActivity();
            }
        }
        assertNotNull("the opt-in screen was not started", started);
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, started).setup().get();
    }

    /** Runs the services the library starts, as Android would, until the condition holds. */
    @SuppressWarnings("unchecked")
    private void runServicesUntil(BooleanSupplier condition) throws Exception {
        // The budget is 20 seconds, and assertFalse fails with "timed out" once it is spent.
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            // Idling first lets posted work start services before the queue is read.
            shadowOf(Looper.getMainLooper()).idle();
            final Intent service = shadowOf(app).getNextStartedService();
            if (service == null) {
                // With nothing queued, a short sleep gives background threads time to make
                // progress.
                Thread.sleep(50);
            } else {
                // The class is resolved from the intent's component name, hence the unchecked
                // cast. The service is created, handles the intent once and is destroyed.
                Robolectric.buildIntentService((Class<? extends IntentService>)
                        Class.forName(service.getComponent().getClassName()), service)
                        .create().handleIntent().destroy();
            }
        }
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationService.NOTIFICATION_ID);
    }

    private View bar() {
        final Notification notification = notification();
        assertNotNull("no bar", notification);
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so their views
        // can be searched.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /** @return the view's text, null while it is not shown */
    private static String text(View root, int id) {
        final TextView view = root.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
