/*
 * Pulls a tracking id out of an install-referrer broadcast and stores it in local preferences.
 * Intents with another action, or with an empty referrer, are ignored. A referrer without a
 * non-empty tracking id stores nothing. Decoding errors are logged and not rethrown.
 */
package ru.yandex.searchlib;

import android.content.Intent;
import android.net.Uri;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import ru.yandex.searchlib.preferences.LocalPreferencesHelper;

public class InstallReferrerHandler {

    static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    static final String KEY_REFERRER = "referrer";
    static final String KEY_YM_TRACKING_ID = "ym_tracking_id";

    @NonNull
    private final LocalPreferencesHelper mLocalPreferences;

    public InstallReferrerHandler(@NonNull final LocalPreferencesHelper localPreferencesHelper) {
        mLocalPreferences = localPreferencesHelper;
    }

    public void onReceive(@NonNull final Intent intent) {
        if (ACTION_INSTALL_REFERRER.equals(intent.getAction())) {
            final String referrer = intent.getStringExtra(KEY_REFERRER);
            if (!TextUtils.isEmpty(referrer)) {
                Throwable exception = null;
                try {
                    // The referrer arrives URL-encoded. Malformed percent escapes make URLDecoder
                    // throw IllegalArgumentException, which is caught below.
                    final String decoded = URLDecoder.decode(referrer, "UTF-8");
                    // Prefixing "://?" turns the decoded text into a query string that Uri can
                    // parse. For example, "utm_source=x&ym_tracking_id=abc" yields "abc" for the
                    // tracking-id parameter.
                    final Uri parsed = Uri.parse("://?" + decoded);
                    final String trackingId = parsed.getQueryParameter(KEY_YM_TRACKING_ID);
                    if (!TextUtils.isEmpty(trackingId)) {
                        mLocalPreferences.openPreferences().setTrackingId(trackingId);
                    }
                } catch (UnsupportedEncodingException e) {
                    exception = e;
                } catch (IllegalArgumentException e) {
                    exception = e;
                }
                if (exception != null) {
                    SearchLibInternalCommon.logException(exception);
                }
            }
        }
    }
}
