/*
 * A deprecated AsyncTask that drives a full-screen web ad. The constructor prepares a
 * non-cancelable dialog holding a WebView and a close button, but does not show it. When
 * onPostExecute receives a non-empty URL, it installs a JavaScript bridge and a WebViewClient,
 * then loads that URL. The page shows the dialog by calling showAdSplashScreen, which also flips
 * splashLoaded so that later link taps open outside the app. The bridge also gives the page the
 * advertising ID and Android ID, and it can set up a video ad view held in static fields;
 * showPlayer launches VideoAdActivity.
 */
package com.obsatec.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.obsatec.android.R;
import com.obsatec.android.videoad.VideoAdActivity;
import com.obsatec.android.videoad.VideoPlayerController;
import com.obsatec.android.videoad.VideoPlayerWithAdPlayback;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONArray;

/**
 * The String result type is the URL that onPostExecute loads, and implementing IisLoaded makes
 * showPlayer available as a callback.
 */
@Deprecated
public class SplashScreenDialogAd extends AsyncTask<String, Void, String> implements VideoPlayerController.IisLoaded {

    private Dialog mDialog;
    private WebView wv;
    /**
     * Stays false until the page calls showAdSplashScreen, and it decides whether
     * shouldOverrideUrlLoading keeps a URL inside the WebView or hands it to another app.
     */
    private boolean splashLoaded = false;
    private Activity mgact = null;

    /**
     * These are static, so each initVideoAd call replaces the view and player for every instance
     * of this class.
     */
    public static View mVideoFragment; // VIDEO AD
    public static VideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback; // VIDEO AD

    /**
     * All three stay at -1 until initVideoAd parses an array; loadNext then advances mCurrentItem
     * only while it is below mArrayLength.
     */
    private JSONArray mJSONArray; // VIDEO AD
    private int mArrayLength = -1; // VIDEO AD
    private int mCurrentItem = -1; // VIDEO AD

    private ImageButton dcb;

    /**
     * Inflates views and creates the Dialog, so it must run on a thread that can build UI; the
     * dialog is only prepared here and is shown later from the JavaScript bridge.
     */
    public SplashScreenDialogAd(Activity mga) {
        mgact = mga;
        LayoutInflater inflater = (LayoutInflater) mgact.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.splash_ad, (ViewGroup) mgact.findViewById(R.id.dialogView));
        mDialog = new Dialog(mgact, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        mDialog.setContentView(v);
        // Back presses cannot close the dialog, so the close button's dismiss is the only way out.
        mDialog.setCancelable(false);
        wv = (WebView) v.findViewById(R.id.splashAdContainer);
        wv.getSettings().setJavaScriptEnabled(true);
        // Every load goes to the network and skips the HTTP cache.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        dcb = (ImageButton) v.findViewById(R.id.btnCloseSplashAd);
        dcb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Whatever this returns is passed to onPostExecute on the UI thread, and a null return makes
     * it skip loading.
     */
    @Override
    protected String doInBackground(String... params) {

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null or empty result leaves the WebView untouched, with no bridge and no page.
        if (result != null && !result.equals("")) {
            // Page scripts reach JavascriptListener as window.mediagetApp, and only its
            // @JavascriptInterface methods are callable.
            wv.addJavascriptInterface(new JavascriptListener(), "mediagetApp");
            wv.getSettings().setJavaScriptEnabled(true);
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean result;
                    // Before the splash is shown, navigations such as redirects load inside the
                    // WebView; afterwards each one goes out as an ACTION_VIEW intent to whichever
                    // app handles the URL.
                    if (!splashLoaded) {
                        view.loadUrl(url);
                        result = false;
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mgact.startActivity(intent);
                        result = true;
                    }
                    return result;
                }
            });
            wv.loadUrl(result);
        }
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the activity's content resolver.
     */
    private String getDeviceId() {
        return Settings.Secure.getString(mgact.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Any exception from the Play services lookup, such as services being unavailable, returns an
     * empty string instead of propagating.
     */
    private String getAdId(Context c) {
        String s = "";
        AdvertisingIdClient.Info adInfo;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(c);
        } catch (Exception e) {
            return s;
        }
        s = adInfo.getId();
        return s;
    }

    /**
     * WebView runs these methods on a background thread, not the UI thread, so the methods that
     * touch views or dialog state post their work through runOnUiThread.
     */
    private class JavascriptListener {
        @JavascriptInterface
        public void showAdSplashScreen() {
            mgact.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    splashLoaded = true;
                    if (mgact != null) {
                        mDialog.show();
                    }
                }
            });
        }

        @JavascriptInterface
        public String getAdvertisingId() {
            return getAdId(mgact);
        }

        @JavascriptInterface
        public String getDeviceId() {
            return SplashScreenDialogAd.this.getDeviceId();
        }

        @JavascriptInterface
        public void showChartBoost() {
        }

        @JavascriptInterface
        public void showVideoAd(final String jsonArray) {
            mgact.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initVideoAd(jsonArray);
                }
            });
        }
    }

    /**
     * Inflates the player layout without a parent, stores it in the static fields, parses the JSON
     * text, sets the index to the first item and calls loadNext. A parse failure is swallowed
     * after the views have already been replaced.
     */
    private void initVideoAd(String jsonArray) {
        // VIDEO AD
        LayoutInflater inflater2 = (LayoutInflater) mgact.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mVideoFragment = inflater2.inflate(R.layout.videoad_fragment_video, null, false);
        mVideoPlayerWithAdPlayback = (VideoPlayerWithAdPlayback) mVideoFragment
                .findViewById(R.id.videoPlayerWithAdPlayback);
        try {
            mJSONArray = new JSONArray(jsonArray);
            mArrayLength = mJSONArray.length();
            if (mArrayLength > -1) {
                mCurrentItem = 0;
            }
            loadNext();
        } catch (Exception e) {
        }
    }

    /**
     * Substitutes each placeholder in turn, and String.replace covers every occurrence. For
     * example, "os={DEVICE_OS}" becomes "os=android", while {CACHE_BREAKER} becomes a fresh
     * non-negative 64-bit random number in decimal on each call.
     */
    private String infoReplacer(String s) {
        SecureRandom rnd = new SecureRandom();
        String[][] rep = { { "{CACHE_BREAKER}", new BigInteger(64, rnd).toString(10) },
                { "{ADVERTISING_ID}", getAdId(mgact) }, { "{DEVICE_ID}", getDeviceId() },
                { "{DEVICE_MODEL}", Build.MODEL }, { "{DEVICE_MAKE}", Build.MANUFACTURER },
                { "{DEVICE_OSV}", Build.VERSION.RELEASE }, { "{DEVICE_OS}", "android" },
                { "{APP_NAME}", mgact.getString(R.string.app_name) } };

        for (String[] t : rep) {
            s = s.replace(t[0], t[1]);
        }
        return s;
    }

    /**
     * Moves mCurrentItem forward by one if items remain, and swallows any exception from reading
     * the array.
     */
    private void loadNext() {
        try {
            if (mCurrentItem < mArrayLength) {
                mJSONArray.get(mCurrentItem).toString();
                mCurrentItem++;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts VideoAdActivity from the host activity.
     */
    @Override
    public void showPlayer() {
        Intent i = new Intent(mgact, VideoAdActivity.class);
        mgact.startActivity(i);
    }

}
