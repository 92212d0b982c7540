/*
 * Not an activity: isOnline only forwards the given context to Utils.isInet.
 */
package com.obsatec.android.activity;

import android.content.Context;

import com.obsatec.android.utils.Utils;

/**
 * The search's network check.
 */
public class SearchActivity {
    public static boolean isOnline(Context context) {
        return Utils.isInet(context);
    }
}
