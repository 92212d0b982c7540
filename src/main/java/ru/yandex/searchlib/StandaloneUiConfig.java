/*
 * Implements UiConfig with two flags fixed at construction and builds the preferences intents for
 * the bar and splash buttons, both targeting MainSettingsActivity, returning null when the
 * matching flag is off.
 */
package ru.yandex.searchlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.yandex.searchlib.lamesearch.MainSettingsActivity;

public class StandaloneUiConfig implements UiConfig {

    private final boolean mShowPrefsOnSplashScreen;
    private final boolean mShowPrefsOnBar;

    public StandaloneUiConfig(boolean showPrefsOnSplashScreen, boolean showPrefsOnBar) {
        mShowPrefsOnSplashScreen = showPrefsOnSplashScreen;
        mShowPrefsOnBar = showPrefsOnBar;
    }

    @Override
    public boolean showPrefsButtonOnSplashScreen() {
        return mShowPrefsOnSplashScreen;
    }

    @Override
    public boolean showPrefsButtonOnBar() {
        return mShowPrefsOnBar;
    }

    @Override
    @Nullable
    public Intent createBarPrefsIntent(@NonNull Context context) {
        Intent result = null;
        if (showPrefsButtonOnBar()) {
            result = createSettingsIntent(context);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK; the splash intent gets no such flag.
            if (!(context instanceof Activity)) {
                result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        return result;
    }

    @Override
    @Nullable
    public Intent createSplashPrefsIntent(@NonNull Context context) {
        return showPrefsButtonOnSplashScreen() ? createSettingsIntent(context) : null;
    }

    @NonNull
    private Intent createSettingsIntent(@NonNull Context context) {
        return new Intent(context, MainSettingsActivity.class);
    }
}
