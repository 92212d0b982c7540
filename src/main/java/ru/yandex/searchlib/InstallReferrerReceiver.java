/*
 * Forwards every received broadcast intent to SearchLibInternalCommon.onInstallReferrer; this
 * receiver does no action check of its own.
 */
package ru.yandex.searchlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        SearchLibInternalCommon.onInstallReferrer(intent);
    }
}
