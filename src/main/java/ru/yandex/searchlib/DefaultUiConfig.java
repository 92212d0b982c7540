/*
 * Default UiConfig: it shows no prefs button on the splash screen or on the bar, and returns no
 * prefs intent for either.
 */
package ru.yandex.searchlib;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class DefaultUiConfig implements UiConfig {

    @Override
    public boolean showPrefsButtonOnSplashScreen() {
        return false;
    }

    @Override
    public boolean showPrefsButtonOnBar() {
        return false;
    }

    @Nullable
    @Override
    public Intent createBarPrefsIntent(@NonNull Context context) {
        return null;
    }

    @Nullable
    @Override
    public Intent createSplashPrefsIntent(@NonNull Context context) {
        return null;
    }
}
