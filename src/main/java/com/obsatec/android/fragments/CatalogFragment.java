/*
 * Shows a web catalog inside a WebView created in code. The start URL is built from a stored base
 * address, the device language, the theme and either a menu id or a path given at creation.
 * setupWebView sets the clients, the settings, a JavaScript bridge and a cached user-agent string,
 * then loads the URL from getUrl. Pages on the catalog's host or its subdomains load in place.
 * mailto links become a send intent, and any other address goes to Utils.openUrl. The bridge set
 * up there is also used by onActivityResult and onUserChange, so those expect the view to have
 * been created first.
 */
package com.obsatec.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsatec.android.R;
import com.obsatec.android.utils.AppSettings;
import com.obsatec.android.utils.GlobalStorage;
import com.obsatec.android.utils.JsInterface;
import com.obsatec.android.utils.Style;
import com.obsatec.android.utils.Utils;

import java.util.Locale;

public class CatalogFragment extends AppFragment {
    private WebView mWebView;
    private JsInterface mJsInterface;
    /**
     * Default base address, used by getCatalogUrl when no "catalog_url" preference is stored.
     */
    public static final String catalogUrl = "https://catalog.example";

    /**
     * Stores a menu id; getUrl maps three known ids to subsections and any other id to the
     * catalogue root.
     */
    public static CatalogFragment newInstance(int id) {
        CatalogFragment fragment = new CatalogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores a slash-separated path; getUrl splits it and appends each segment after the base,
     * with no "catalogue" prefix.
     */
    public static CatalogFragment newInstance(String url) {
        CatalogFragment fragment = new CatalogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("catalogUrl", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is a plain WebView with no layout, which is what the instanceof check in
        // onViewCreated expects.
        return new WebView(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view instanceof WebView) {
            mWebView = (WebView)view;
            setupWebView(mWebView);
        }
    }

    private void setupWebView(WebView webView) {
        Context context = getContext();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Parses the mailto address into to, body, subject and cc. Returning true keeps
                // the WebView from loading the link, even when starting the activity fails and the
                // error is swallowed.
                if ("mailto".equals(Utils.getScheme(url))) {
                    try {
                        MailTo mt = MailTo.parse(url);
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                        i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                        i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                        i.putExtra(Intent.EXTRA_CC, mt.getCc());
                        i.setType("message/rfc822");
                        startActivity(i);
                    } catch (Throwable ignored) { }
                    return true;
                }
                // Non-web schemes and foreign hosts are handed to Utils.openUrl. Returning true
                // keeps the current page showing.
                if (!isCatalogHost(context, url)) {
                    try {
                        Utils.openUrl(getActivity(), url);
                    } catch (Throwable ignored) { }
                    return true;
                }
                // Only catalog-host http(s) URLs reach this, so they load inside the view.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                try {
                    Utils.log("wvconsole", consoleMessage.message());
                } catch (Throwable ignored) {

                }
                // After logging, the default handling still runs.
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                try {
                    // A window a script opens without a tap is not opened. Otherwise the new
                    // window's target is read from the last hit-test result, which is the
                    // tapped link. Returning false on any failure means no window is opened.
                    if (!isUserGesture) {
                        return false;
                    }
                    String href = view.getHitTestResult().getExtra();
                    Utils.openUrl(getActivity(), href);
                    return true;
                } catch (Throwable ignored) {
                    return false;
                }
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Geolocation data is kept in the app's private files directory.
        String dbPath = context.getFilesDir().getPath();
        settings.setGeolocationDatabasePath(dbPath);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSaveFormData(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // The bridge is kept in mJsInterface so onActivityResult and onUserChange can reach it.
        // Both would throw NullPointerException if called before this line runs.
        webView.addJavascriptInterface(mJsInterface = new JsInterface(this, webView), JsInterface.INTERFACE);

        // userAgent
        GlobalStorage storage = GlobalStorage.getInstance(context);
        // Uses the stored user agent if one exists. If it is missing or empty, takes the WebView
        // default, appends a fixed tag and stores the result, so later instances reuse the same
        // string.
        String userAgent = "";
        if (storage != null && storage.has("userAgent")) {
            userAgent = storage.getString("userAgent");
        }
        if (Utils.isStringEmpty(userAgent)) {
            userAgent = settings.getUserAgentString();
            userAgent += " " + "[mediaget android]";
            if (storage != null) {
                storage.set("userAgent", userAgent);
            }
        }
        settings.setUserAgentString(userAgent);

        String url = getUrl();
        Utils.log("catalog URL: " + url);
        webView.loadUrl(url);
    }

    private String getUrl() {
        // With no activity the result is "", and that empty string is passed to loadUrl.
        if (getActivity() == null) {
            return "";
        }
        String url = getCatalogUrl(getActivity());
        url = addParams(url, "lang", Locale.getDefault().getLanguage());
        url = addParams(url, "mobile", "true");
        url = addParams(url, "style", Style.isDark(getActivity()) ? "dark" : "light");
        if (AppSettings.isFull()) {
            url = addParams(url, "withWidget", "true");
        }

        Bundle arguments = getArguments();
        String path;
        if (arguments != null && arguments.containsKey("catalogUrl")) {
            String catalogUrl = arguments.getString("catalogUrl", "");
            // split drops trailing empty strings, so "a/b/" gives segments a and b, and the final
            // URL has no trailing slash.
            String[] cats = catalogUrl.split("/");
            path = addPaths(url, cats);
        } else {
            // Missing arguments or a missing id give 0, which none of the branches below matches,
            // so the catalogue root is used.
            int id = arguments != null ? arguments.getInt("id", 0) : 0;

            if (id == R.id.main_menu_subs) {
                path = addPath(url, "catalogue");
                path = addPath(path, "viewing");
                // Appending an empty segment adds only a trailing slash, turning
                // "/catalogue/viewing" into "/catalogue/viewing/".
                path = addPath(path, "");
            }
            else if (id == R.id.main_menu_bookmarks) {
                path = addPath(url, "catalogue");
                path = addPath(path, "bookmarks");
                path = addPath(path, "");
            }
            else if (id == R.id.main_menu_history) {
                path = addPath(url, "catalogue");
                path = addPath(path, "history");
                path = addPath(path, "");
            }
            else {
                path = addPath(url, "catalogue");
                path = addPath(path, "");
            }
        }
        Utils.log("URL: " + path);

        return path;
    }

    /**
     * Accepts only http or https and compares hosts without regard to case. A subdomain must be
     * joined by a dot: with catalog host "shop.test", "a.shop.test" matches but "othershop.test"
     * does not. Any parse failure returns false, which sends the URL outside the view.
     */
    public static boolean isCatalogHost(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
                return false;
            }
            String host = uri.getHost();
            String catalogHost = Uri.parse(getCatalogUrl(context)).getHost();
            if (host == null || catalogHost == null) {
                return false;
            }
            host = host.toLowerCase(Locale.ROOT);
            catalogHost = catalogHost.toLowerCase(Locale.ROOT);
            return host.equals(catalogHost) || host.endsWith("." + catalogHost);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * If building fails, the input is returned unchanged, so a path step never throws and never
     * loses the URL built so far.
     */
    private static String addPath(String url, String path) {
        try {
            Uri.Builder b = Uri.parse(url).buildUpon();
            url = b.appendPath(path).build().toString();
        } catch (Throwable ignored) { }
        return url;
    }

    /**
     * Appends every segment in order on one builder. A failure part way through keeps the earlier
     * URL whole.
     */
    private static String addPaths(String url, String[] paths) {
        try {
            Uri.Builder b = Uri.parse(url).buildUpon();
            for(String path : paths) {
                b.appendPath(path);
            }
            url = b.build().toString();
        } catch (Throwable ignored) { }
        return url;
    }

    /**
     * Each call appends another key=value pair with the value encoded. Repeating a key adds a
     * second entry rather than replacing the first.
     */
    private static String addParams(String url, String key, String value) {
        try {
            Uri.Builder b = Uri.parse(url).buildUpon();
            url = b.appendQueryParameter(key, value).build().toString();
        } catch (Throwable ignored) { }
        return url;
    }

    public String getTitle() {
        try {
            // Returns "" instead of throwing when the fragment has no context, for example when it
            // is detached.
            return getContext().getString(R.string.navigation_menu_catalog);
        } catch (Throwable ignored) {
            return "";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the bridge, whatever the request code.
        mJsInterface.onActivityResult(requestCode, resultCode, data);
    }

    public void onUserChange() {
        // Relies on mJsInterface, which is set only after the view has been created.
        mJsInterface.sendTokens(true);
    }

    /**
     * The URL set by setCatalogUrl, else the catalog's own. The result always ends with "/", so
     * appended paths attach after the host and do not replace a last segment.
     */
    public static String getCatalogUrl(Context context) {
        String url = Utils.getNonsyncPrefs(context).getString("catalog_url", catalogUrl);
        // The slash is added when the value is read, so a stored value without it stays as it was
        // saved.
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url;
    }

    public static void setCatalogUrl(Context context, String url) {
        // apply() writes in the background. Only URLs built after this call, through
        // getCatalogUrl, see the new address.
        Utils.getNonsyncPrefs(context).edit().putString("catalog_url", url).apply();
    }

    public boolean back() {
        // Returns true when the WebView can go back in its own history. With false, the caller
        // handles the back press itself.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
