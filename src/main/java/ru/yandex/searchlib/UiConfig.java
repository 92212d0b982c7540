package ru.yandex.searchlib;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Library-wide settings of UI elements.
 */
public interface UiConfig {

    /**
     * @return intent that launches activity when user taps on bar preferences button.
     */
    @Nullable
    Intent createBarPrefsIntent(@NonNull Context context);

    /**
     * @return intent that launches activity when user taps on splash screen preferences button.
     */
    @Nullable
    Intent createSplashPrefsIntent(@NonNull Context context);

    /**
     * Whether to show preferences button in bar navigator.
     */
    boolean showPrefsButtonOnBar();

    /**
     * Whether to show preferences button on splash screen.
     */
    boolean showPrefsButtonOnSplashScreen();
}
