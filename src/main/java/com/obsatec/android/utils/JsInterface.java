/*
 * Bridges a WebView page and the app: the page calls the annotated methods, and each one re-posts
 * its work to the main thread through mHandler. There, tokens are saved to or read from the
 * non-synced preferences, the login screen is opened, or app events are posted. Tokens go back to
 * the page by running window.setExternalParams through loadUrl. The host must forward
 * onActivityResult so that a successful login pushes the stored tokens.
 */
package com.obsatec.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.obsatec.android.activity.LoginActivity;
import com.obsatec.android.fragments.AuthFragment;

import java.util.Locale;

import org.json.JSONObject;

public class JsInterface {

    private WebView mWebView;
    /**
     * Only one of mActivity and mFragment is set, depending on the constructor; authRequest uses
     * whichever is set to decide how LoginActivity is shown.
     */
    private Activity mActivity;
    private Fragment mFragment;
    private Handler mHandler;

    public static String INTERFACE = "nativeInterface";

    public JsInterface(Activity activity, WebView webView) {
        this.mActivity = activity;
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mWebView = webView;
    }

    public JsInterface(Fragment fragment, WebView webView) {
        this.mFragment = fragment;
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mWebView = webView;
    }

    // data: {
    // access_token: "",
    // refresh_token: ""
    // }
    @JavascriptInterface
    public void refreshTokens(final String data) {
        Utils.log("JsInterface.refreshTokens - " + data);

        mHandler.post(() -> {

            Context context = mWebView.getContext();
            // Json.create turns malformed data into an empty object, so both tokens then come back
            // as empty strings.
            JSONObject json = Json.create(data);

            String access_token = Json.getString(json, "access_token");
            String refresh_token = Json.getString(json, "refresh_token");

            // Both tokens must pass Utils.isString to be stored together; otherwise the user is
            // reset through AuthFragment.resetUser.
            if (Utils.isString(access_token) && Utils.isString(refresh_token)) {
                Utils.getNonsyncPrefs(context).edit()
                        .putString("auth_access_key", access_token)
                        .putString("auth_refresh_token", refresh_token)
                        .apply();
            } else {
                AuthFragment.resetUser(context);
            }
        });
    }

    @JavascriptInterface
    public void authRequest(final String type) {
        mHandler.post(() -> {
            // "silent" always pushes the stored tokens, even empty ones; "authIsNeed" pushes them
            // only when both exist and otherwise opens login; every other type opens login
            // directly.
            switch (type) {
                case "silent": {
                    sendTokens(true);
                    break;
                }
                case "authIsNeed": {
                    if (sendTokens(false)) {
                        break; // all done
                    }
                    // no stored tokens: fall through to the login screen
                }
                default: {
                    try {
                        if (mFragment != null) {
                            LoginActivity.show(mWebView.getContext(), mFragment);
                        } else if (mActivity != null){
                            LoginActivity.show(mActivity);
                        }
                    } catch (Throwable e) {

                    }
                    break;
                }
            }
        });
    }

    /**
     * Only request code 3 with RESULT_OK is handled, and it then sends the stored tokens in
     * non-silent mode.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        switch (requestCode) {
            case 3: {
                if (responseCode == Activity.RESULT_OK) {
                    sendTokens(false);
                }
            } break;
        }
    }

    /**
     * In non-silent mode this returns false without touching the page unless both stored tokens
     * pass Utils.isString. It returns true once a send has been attempted, even if loadUrl threw.
     * It must run on the main thread because it drives the WebView.
     */
    public boolean sendTokens(boolean silent) {

        Context context = mWebView.getContext();
        SharedPreferences prefs = Utils.getNonsyncPrefs(context);
        String access_token = prefs.getString("auth_access_key", "");
        String refresh_token = prefs.getString("auth_refresh_token", "");
        if (!silent) {
            if (!Utils.isString(access_token) || !Utils.isString(refresh_token)) {
                return false;
            }
        }

        String json = String.format(Locale.ENGLISH,
                "{\"access_token\": \"%s\", \"refresh_token\": \"%s\"}",
                access_token,
                refresh_token);

        // Quotes are backslash-escaped so the JSON arrives as one JS string literal; with tokens a
        // and b the page runs window.setExternalParams("{\"access_token\": \"a\",
        // \"refresh_token\": \"b\"}").
        String cmd = String.format(Locale.ENGLISH, "window.setExternalParams(\"%s\")",
                json.replace("\"", "\\\""));
        try {
            mWebView.loadUrl("javascript:" + cmd);
        } catch (Throwable e) {

        }
        return true;
    }

    @JavascriptInterface
    public void onBackClick() {
        Utils.log("JsInterface.onBackClick");
        mHandler.post(() -> Event.post(Event.JsBackEvent.class));
    }

    @JavascriptInterface
    public void magnetDownload(final String link) {
        Utils.log("JsInterface.magnetDownload - " + link);

        mHandler.post(() -> {
            Event.MagnetEvent event = new Event.MagnetEvent();
            event.magnet = link;
            Event.post(event);
        });
    }
}
