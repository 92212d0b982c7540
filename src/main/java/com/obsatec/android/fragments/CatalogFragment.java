package com.obsatec.android.fragments;

import android.content.Context;

import com.obsatec.android.utils.Utils;

/**
 * Interim, for the paywall's base URL only: the catalog fragment's URL helpers, the pref
 * catalog_url read as the full CatalogFragment (brought in from src/unbuilt by the catalog's
 * issue) reads it. That file replaces this one.
 */
public class CatalogFragment {
    public static final String catalogUrl = "https://catalog.example";

    /**
     * The result always ends with "/", so appended paths attach after the host and do not replace
     * a last segment.
     */
    public static String getCatalogUrl(Context context) {
        String url = Utils.getNonsyncPrefs(context).getString("catalog_url", catalogUrl);
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url;
    }

    public static void setCatalogUrl(Context context, String url) {
        Utils.getNonsyncPrefs(context).edit().putString("catalog_url", url).apply();
    }
}
