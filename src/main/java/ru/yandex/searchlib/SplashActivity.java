/*
 * Shows the bar opt-in screen and turns each button press or Back into one answer: a statistics
 * event, a bar enable or disable with a status code, then finish. onCreate chooses the labels and
 * handlers from the splash mode. Enabling runs on a background serial executor, so the screen can
 * close without waiting for it.
 */
package ru.yandex.searchlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import androidx.annotation.NonNull;

import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;
import ru.yandex.searchlib.stat.MetricaEvents;
import ru.yandex.searchlib.stat.MetricaLogger;

/**
 * The library's bar opt-in screen. In splash mode 2 it asks whether to turn the bar on (yes/no);
 * in mode 1 the bar is turned on as it opens and the screen offers OK or the bar's settings.
 * The answer goes to the bar's status code and to the statistics.
 */
public class SplashActivity extends Activity {

    /**
     * True only in mode 2; modes 0 and 1 both take the non-opt-in path on this screen.
     */
    private boolean mOptIn;

    static void actionStartActivity(@NonNull Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets it be started from a context that is not an activity, such
        // as a service.
        context.startActivity(new Intent(context, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchlib_splash);
        mOptIn = SearchLibInternalCommon.getSplashConfig().getMode() == 2;
        final Button positive = findViewById(R.id.searchlib_splash_positive);
        final Button negative = findViewById(R.id.searchlib_splash_negative);
        if (mOptIn) {
            positive.setText(R.string.searchlib_splash_yes);
            negative.setText(R.string.searchlib_splash_no);
        } else {
            positive.setText(R.string.searchlib_splash_ok);
            negative.setText(R.string.searchlib_splash_settings);
            // In non-opt-in mode the settings button shows only when UiConfig allows it; in opt-in
            // mode the No button always stays visible.
            negative.setVisibility(SearchLibInternalCommon.getUiConfig().showPrefsButtonOnSplashScreen()
                    ? View.VISIBLE : View.GONE);
        }
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOptIn) {
                    answer(MetricaEvents.SplashAction.ACTION_YES, true,
                            NotificationPreferencesWrapper.NOTIFICATION_STATUS_CODE_YES);
                } else {
                    answer(MetricaEvents.SplashAction.ACTION_OK, true,
                            NotificationPreferencesWrapper.NOTIFICATION_STATUS_CODE_OK);
                }
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOptIn) {
                    answer(MetricaEvents.SplashAction.ACTION_NO, false,
                            NotificationPreferencesWrapper.NOTIFICATION_STATUS_CODE_NO);
                } else {
                    // The settings path sends no enable request here, because in this mode
                    // onCreate already enabled the bar. If no settings intent is given, the screen
                    // just closes.
                    getMetricaLogger().reportSplashAction(false, MetricaEvents.SplashAction.ACTION_SETTINGS);
                    final Intent settings = SearchLibInternalCommon.getUiConfig().createSplashPrefsIntent(SplashActivity.this);
                    if (settings != null) {
                        startActivity(settings);
                    }
                    finish();
                }
            }
        });
        // Only on the first creation, so recreating the activity (for example after rotation) does
        // not report the screen again or repeat the enable.
        if (savedInstanceState == null) {
            getMetricaLogger().reportSplashShown(mOptIn);
            if (!mOptIn) {
                // In non-opt-in mode the bar is turned on as soon as the screen first appears,
                // before any button is pressed.
                enableBar(true, NotificationPreferencesWrapper.NOTIFICATION_STATUS_CODE_OK);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back disables the bar when the screen asked yes or no and keeps it on otherwise.
        // Example: mode 2 and Back sends enable false; mode 1 and Back sends enable true. Both
        // record the BACK status code.
        answer(MetricaEvents.SplashAction.ACTION_BACK, !mOptIn,
                NotificationPreferencesWrapper.NOTIFICATION_STATUS_CODE_BACK);
    }

    private void answer(@NonNull String action, boolean enable, int statusCode) {
        // The event is reported first, the bar request is queued, and the activity finishes at
        // once without waiting for the request.
        getMetricaLogger().reportSplashAction(mOptIn, action);
        enableBar(enable, statusCode);
        finish();
    }

    /**
     * Off the main thread: enabling waits for the clid registration.
     */
    private void enableBar(final boolean enable, final int statusCode) {
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so the enable from
        // onCreate always runs before a later answer's request.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SearchLibInternalCommon.impl().enableBar(enable, MetricaEvents.Bar.INSTALL_SOURCE_SPLASH);
                SearchLibInternalCommon.getNotificationPreferences().setNotificationStatusCode(statusCode);
            }
        });
    }

    @NonNull
    private static MetricaLogger getMetricaLogger() {
        return SearchLibInternalCommon.getMetricaLogger();
    }
}
