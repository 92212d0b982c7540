/*
 * Gives the default shared preferences as the settings store and holds the defaults that need code
 * to work out.
 */
package com.obsatec.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The program's settings store: the default shared preferences that the settings screens write.
 */
public class SettingsManager {

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Default values of settings whose default is not a constant of the preference screens.
     */
    public static class Default {
        /**
         * The system's default notification sound, as a URI string.
         */
        public static final String notifySound = android.provider.Settings.System.DEFAULT_NOTIFICATION_URI.toString();

        public static int ledIndicatorColorNotify(Context context) {
            // Read from a colour resource, so it needs a context.
            return androidx.core.content.ContextCompat.getColor(context, com.obsatec.android.R.color.primary);
        }
    }
}
