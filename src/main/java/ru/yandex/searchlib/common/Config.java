package ru.yandex.searchlib.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/**
 * Application-wide config holder.
 */
public class Config {

    /**
     * Library build information.
     */
    public static final int VERSION = BuildConfig.SEARCHLIB_VERSION_NUMBER;
    /**
     * Search-lib logic specific parameters.
     */
    public static final String IDENTITY = "ru.yandex.searchplugin";
    public static final String USER_AGENT = "Example Search Plugin Android/" + VERSION;
    public static final int HISTORY_COUNT = 15;
    public static final String INFORMERS_URL = "https://mobile.example/search/assistant";
    public static final String MAPS_AUDIO_URL = "https://maps.example/searchaudio?&widget_sample=1";

    /**
     * Uncategorized stuff needed by other parts of the library.
     */
    public static final String LOG_ID = "yaSearchWidget";
    public static final String PREF_EXAMPLES_VERSION = "examples_version";
    /**
     * Five minutes in milliseconds (1000 * 60 * 5 = 300000).
     */
    public static final long MAX_FILL_CACHE_TIME = 1000 * 60 * 5;

    /**
     * Ten seconds in milliseconds (1000 * 10 = 10000).
     */
    public static final long GPS_TIME_ACCURACY = 1000 * 10;

    public static final boolean DEBUG = BuildConfig.DEBUG;

    /**
     * Caches the canCall result for the process lifetime; null means not yet checked.
     */
    private static Boolean canCall = null;

    /**
     * Check, if "Phone Call" platform possibility exists.
     *
     * @param context for receiving PackageManager.
     * @return whether phone call possible or not.
     */
    public static boolean canCall(Context context) {
        // Only whether some activity resolves ACTION_CALL for a sample tel: URI is checked, and
        // the answer is computed once and reused. The unsynchronized check lets concurrent first
        // calls each compute it.
        if (canCall == null) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + "123");
            intent.setData(data);
            final PackageManager packageManager = context.getPackageManager();
            final ResolveInfo resolveInfo = intent.resolveActivity(packageManager) == null ? null : new ResolveInfo();
            canCall = (resolveInfo != null);
        }
        return canCall;
    }
}
