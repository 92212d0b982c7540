/*
 * A home-screen widget provider that draws a search bar with an optional voice button and, when
 * trends are cached, the first trend query in place of the default text. onUpdate fills one
 * RemoteViews per widget id, wires the click intents through the launch intent builder and
 * registers each widget as an entry point with the clid manager. onEnabled and onDisabled set the
 * stored enabled flag and the enable time, and start or cancel the daily-report alarm. The alarm
 * broadcast and device boot both come back through onReceive to maybeStartDailyReport, which
 * reschedules or cancels the alarm based on the current widget count. forceUpdate only sends an
 * update broadcast while the stored enabled flag is set.
 */
package ru.yandex.searchlib.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.util.concurrent.Executor;

import ru.yandex.common.clid.AppEntryPoint;
import ru.yandex.common.clid.ClidManager;
import ru.yandex.searchlib.LaunchIntentBuilder;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.SearchLibInternal;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.notification.TrendResponse;
import ru.yandex.searchlib.notification.TrendRetriever;
import ru.yandex.searchlib.preferences.LocalPreferences;
import ru.yandex.searchlib.util.StandaloneUtils;
import ru.yandex.searchlib.util.Utils;

public class SimpleWidget extends AppWidgetProvider {

    public static final String TAG = SimpleWidget.class.getSimpleName();
    /**
     * Size label sent with the enable and disable metrics events.
     */
    private static final String WIDGET_SIZE = "4x1";

    private static final String ACTION_DAILY_REPORT = "ru.yandex.searchlib.widget.DAILY_REPORT";

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // The base class runs first and turns the standard widget broadcasts into the onUpdate,
        // onEnabled and onDisabled callbacks; the custom actions below are handled after it.
        super.onReceive(context, intent);

        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REMOVED:
                // Package broadcasts carry a "package:<name>" data URI, so the scheme-specific
                // part is the package name.
                final String packageName = intent.getData().getEncodedSchemeSpecificPart();
                // Installing or removing either package changes isVoiceSearchAvailable, so the
                // widgets are redrawn to show or hide the mic button.
                if ("ru.yandex.searchplugin.dev".equals(packageName)
                        || "ru.yandex.searchplugin".equals(packageName)) {
                    forceUpdate(context);
                }
                break;
            case ACTION_DAILY_REPORT:
            case Intent.ACTION_BOOT_COMPLETED:
                // The alarm's own broadcast and boot both land here; boot is handled because set
                // alarms do not survive a reboot.
                maybeStartDailyReport(context);
                break;
        }
    }

    @Override
    public void onUpdate(@NonNull final Context context, @NonNull AppWidgetManager appWidgetManager, @NonNull int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // The template is built once; a single widget uses it directly, while several widgets each
        // get a clone so one widget's click intents are not written into another's views.
        final RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.simple_widget);
        final String providerName = SimpleWidget.class.getName();

        final LaunchIntentBuilder launchIntentBuilder = SearchLibInternalCommon.getLaunchIntentBuilder();
        final ClidManager clidManager = SearchLibInternalCommon.getClidManager();
        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews;
            if (appWidgetIds.length == 1) {
                remoteViews = view;
            } else {
                remoteViews = view.clone();
            }

            if (isVoiceSearchAvailable(context)) {
                remoteViews.setViewVisibility(R.id.yandex_bar_voice_button, View.VISIBLE);

                remoteViews.setOnClickPendingIntent(R.id.yandex_bar_voice_button,
                        launchIntentBuilder.createWidgetPendingIntent(context, providerName, appWidgetId,
                                "mic_button", null));
            } else {
                remoteViews.setViewVisibility(R.id.yandex_bar_voice_button, View.GONE);
            }

            // The shown trend query also becomes the click payload, so tapping opens that query;
            // it is null when nothing is cached.
            final String query = fillTrendQuery(remoteViews);

            remoteViews.setOnClickPendingIntent(R.id.yandex_bar_click_area,
                    launchIntentBuilder.createWidgetPendingIntent(context, providerName, appWidgetId,
                            "content", query));

            try {
                clidManager.registerEntryPoint(AppEntryPoint.widget(providerName, appWidgetId));
            } catch (InterruptedException e) {
                // onUpdate cannot throw checked exceptions, so the interrupt is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Nullable
    private String fillTrendQuery(@NonNull RemoteViews remoteViews) {
        final TrendRetriever trendsRetriever = SearchLibInternalCommon.getTrendsRetriever();
        // Reads only the cache, so no network work happens on the broadcast thread.
        final TrendResponse trendResponse = trendsRetriever.getFromCache();
        String query = null;
        if (trendResponse != null) {
            query = trendResponse.getFirstQuery();
            // The text is set even when empty; visibility then picks the view, e.g. a query of ""
            // leaves yandex_text shown and the trend view gone.
            remoteViews.setTextViewText(R.id.yandex_bar_trend_query, query);
            if (!TextUtils.isEmpty(query)) {
                remoteViews.setViewVisibility(R.id.yandex_text, View.GONE);
                remoteViews.setViewVisibility(R.id.yandex_bar_trend_query, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.yandex_text, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.yandex_bar_trend_query, View.GONE);
            }
        } else if (trendsRetriever.isAvailable()) {
            Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    trendsRetriever.updateTrends();
                }
            });
        }
        return query;
    }

    @Override
    public void onEnabled(@NonNull Context context) {
        super.onEnabled(context);

        SearchLibInternal.getMetricaLogger().reportEnableWidget(true, WIDGET_SIZE);

        final LocalPreferences preferencesInternal = SearchLibInternal.getLocalPreferencesHelper()
                .openPreferences();
        // The enable time is stored before the first report, which runs with a count of 1 because
        // onEnabled fires when the first instance is added.
        preferencesInternal.setWidgetEnableTime(System.currentTimeMillis());
        startDailyReport(context, 1);

        SearchLibInternalCommon.getLocalPreferencesHelper().openPreferences().setSimpleWidgetEnabled(true);
    }

    @Override
    public void onDisabled(@NonNull Context context) {
        // The flag is cleared first, so forceUpdate stops broadcasting once the last widget is
        // gone.
        SearchLibInternalCommon.getLocalPreferencesHelper().openPreferences().setSimpleWidgetEnabled(false);

        cancelDailyReport(context);
        final LocalPreferences preferencesInternal = SearchLibInternal.getLocalPreferencesHelper()
                .openPreferences();
        preferencesInternal.resetWidgetEnableTime();

        SearchLibInternal.getMetricaLogger().reportEnableWidget(false, WIDGET_SIZE);

        super.onDisabled(context);
    }

    public static void forceUpdate(@NonNull Context context) {
        // A package change with no widgets placed therefore sends nothing.
        if (!SearchLibInternalCommon.getLocalPreferencesHelper().openPreferences().isSimpleWidgetEnabled()) {
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final ComponentName componentName = new ComponentName(context, SimpleWidget.class);
        final int[] ids = appWidgetManager.getAppWidgetIds(componentName);
        // The broadcast carries every id and returns through onReceive, where the base class calls
        // onUpdate with them.
        if (ids != null && ids.length > 0) {
            Intent updateIntent = new Intent(context, SimpleWidget.class)
                    .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(updateIntent);
        }
    }

    public static void maybeStartDailyReport(@NonNull Context context) {
        final ComponentName componentName = new ComponentName(context, SimpleWidget.class);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        // A count of zero means no widget remains, so the pending alarm is cancelled instead of
        // renewed.
        final int widgetsCount = appWidgetIds.length;
        if (widgetsCount > 0) {
            startDailyReport(context, widgetsCount);
        } else {
            cancelDailyReport(context);
        }
    }

    private static PendingIntent createDailyReportIntent(@NonNull Context context) {
        final Intent intent = new Intent(context, SimpleWidget.class).setAction(ACTION_DAILY_REPORT);
        // The same request code and action produce a matching PendingIntent, which lets
        // cancelDailyReport find the one set here; FLAG_ONE_SHOT fits because each alarm fires
        // once and is set again from onReceive.
        return PendingIntent.getBroadcast(context,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void scheduleDailyReport(@NonNull Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final long nextWidgetDailyReportTime = SearchLibInternal.getLocalPreferencesHelper()
                .openPreferences().nextWidgetDailyReportTime();
        // RTC alarms do not wake the device, so a report due while asleep is delivered at the next
        // wake-up.
        alarmManager.set(AlarmManager.RTC, nextWidgetDailyReportTime, createDailyReportIntent(context));
    }

    private static void cancelDailyReport(@NonNull Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createDailyReportIntent(context));
    }

    private static void reportDayUse(int widgetsCount) {
        final LocalPreferences prefs = SearchLibInternal.getLocalPreferencesHelper().openPreferences();
        final long now = System.currentTimeMillis();
        final long nextWidgetDailyReportTime = prefs.nextWidgetDailyReportTime();
        // This check allows at most one report per period even when boot and the alarm both fire;
        // if now is still before the stored time, nothing is reported and only the alarm is set
        // again.
        if (now >= nextWidgetDailyReportTime) {
            // The next report time is advanced before logging, so a second call in the same period
            // takes the early exit.
            prefs.updateNextWidgetDailyReportTime(now);
            SearchLibInternal.getMetricaLogger().reportWidgetDayUse(prefs,
                    now, widgetsCount, SearchLibInternal.getStartupHelper().getUuid());
        }
    }

    private static void startDailyReport(@NonNull Context context, int widgetsCount) {
        // Reporting comes first so scheduleDailyReport reads the next report time that
        // reportDayUse has just advanced.
        reportDayUse(widgetsCount);
        scheduleDailyReport(context);
    }

    private static boolean isVoiceSearchAvailable(@NonNull Context context) {
        // The mic button shows if standalone voice search works or either search package is
        // enabled.
        return StandaloneUtils.canDoVoiceSearch(context) ||
                Utils.isPackageEnabled(context, "ru.yandex.searchplugin.dev") ||
                Utils.isPackageEnabled(context, "ru.yandex.searchplugin");
    }
}
