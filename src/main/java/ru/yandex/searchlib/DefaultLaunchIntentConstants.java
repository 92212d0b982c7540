/*
 * Constants for the default launch intents: one custom scheme with four authorities, each prebuilt
 * into a URI that has no path or query, plus the names of three intent parameters. The interface
 * is package-private and visible for testing.
 */
package ru.yandex.searchlib;

import android.net.Uri;
import androidx.annotation.VisibleForTesting;

@VisibleForTesting
interface DefaultLaunchIntentConstants {

    String SCHEME_SEARCH_PLUGIN = "searchPlugin";

    String AUTHORITY_NOTIFICATION = "notification";
    String AUTHORITY_WIDGET = "widget";
    String AUTHORITY_LABEL = "label";
    String AUTHORITY_OTHER = "other";

    String PARAM_ASK_FOR_TURN_OFF = "ask_for_turn_off";
    String PARAM_SOURCE = "source";
    String PARAM_TREND_QUERY = "trend_query";

    Uri URI_NOTIFICATION = new Uri.Builder()
            .scheme(SCHEME_SEARCH_PLUGIN)
            .authority(AUTHORITY_NOTIFICATION)
            .build();
    Uri URI_WIDGET = new Uri.Builder()
            .scheme(SCHEME_SEARCH_PLUGIN)
            .authority(AUTHORITY_WIDGET)
            .build();
    Uri URI_LABEL = new Uri.Builder()
            .scheme(SCHEME_SEARCH_PLUGIN)
            .authority(AUTHORITY_LABEL)
            .build();
    Uri URI_OTHER = new Uri.Builder()
            .scheme(SCHEME_SEARCH_PLUGIN)
            .authority(AUTHORITY_OTHER)
            .build();
}
