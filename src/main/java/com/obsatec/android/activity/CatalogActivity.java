/*
 * Hosts the catalogue site in a WebView and bridges it to the app. The static show builds the
 * start URL from the catalogue base with language and mobile parameters, plus a redirect target
 * chosen by the menu id, then passes it as an extra. onCreate sets up the toolbar and the
 * WebView's routing rules: mailto links become send intents, pages on other hosts open outside,
 * and windows that scripts open without a tap are refused. It also enables JavaScript and adds a
 * JsInterface bridge, which also receives this activity's results.
 */
package com.obsatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.obsatec.android.R;
import com.obsatec.android.fragments.CatalogFragment;
import com.obsatec.android.utils.JsInterface;
import com.obsatec.android.utils.Utils;

import java.util.Locale;

public class CatalogActivity extends AppActivity {

    private WebView webView;
    private JsInterface mJsInterface;

    /**
     * Example: for the history menu id the URL becomes
     * "<catalog>/redirect/?lang=en&mobile=true&to=history"; any other id gives
     * "<catalog>/catalogue/?lang=en&mobile=true". Appending the empty segment is what adds the
     * trailing slash.
     */
    public static void show(Context context, int menuId) {
        Intent intent = new Intent(context, CatalogActivity.class);

        String url = addParams(CatalogFragment.getCatalogUrl(context), "lang", Locale.getDefault().getLanguage());
        url = addParams(url, "mobile", "true");

        if(menuId == R.id.main_menu_subs) {
            url = addPath(url, "redirect");
            url = addParams(addPath(url, ""), "to", "viewing");
        } else if(menuId == R.id.main_menu_bookmarks) {
            url = addPath(url, "redirect");
            url = addParams(addPath(url, ""), "to", "bookmarks");
        } else if(menuId == R.id.main_menu_history) {
            url = addPath(url, "redirect");
            url = addParams(addPath(url, ""), "to", "history");
        } else {
            url = addPath(url, "catalogue");
            url = addPath(url, "");
        }
        intent.putExtra("url", url);
        Utils.log("URL: " + url);

        context.startActivity(intent);
    }

    /**
     * On any parse or build failure the input URL is returned unchanged, so a bad base URL passes
     * through as is.
     */
    private static String addPath(String url, String path) {
        try {
            url = Uri.parse(url).buildUpon().appendPath(path).build().toString();
        } catch (Throwable e) {
        }
        return url;
    }

    private static String addParams(String url, String key, String value) {
        try {
            url = Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
        } catch (Throwable e) {
        }
        return url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_catalog);

        // Set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.navigation_menu_catalog));
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A mailto link is always consumed (returns true), even if parsing or starting the
                // send intent fails, so the WebView never tries to load it.
                if("mailto".equals(Utils.getScheme(url))) {
                    try {
                        MailTo mailTo = MailTo.parse(url);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo.getTo() });
                        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                        intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
                        intent.setType("message/rfc822");
                        startActivity(intent);
                    } catch (Throwable e) {
                    }
                    return true;
                }
                // Pages outside the catalogue host open in the browser, away from the native interface.
                if (!CatalogFragment.isCatalogHost(CatalogActivity.this, url)) {
                    Utils.openUrl(CatalogActivity.this, url);
                    return true;
                }
                // Returning the default result lets the WebView load catalogue-host pages itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                try {
                    Utils.log("wvconsole", consoleMessage.message());
                } catch (Throwable e) {
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                try {
                    // A window a script opens without a tap is not opened.
                    if (!isUserGesture) {
                        return false;
                    }
                    // For a tapped link the hit test extra holds the link's URL, which is opened
                    // outside the WebView instead of in a new WebView window.
                    String newURL = view.getHitTestResult().getExtra();
                    Utils.openUrl(CatalogActivity.this, newURL);
                    return true;
                } catch (Throwable e) {
                }
                return false;
            }
        });

        WebSettings ws = webView.getSettings();

        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(true);

        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setGeolocationDatabasePath(getFilesDir().getPath());
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setSupportMultipleWindows(true);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setSaveFormData(true);
        ws.setLoadWithOverviewMode(true);
        ws.setAllowContentAccess(true);
        // File access stays off while JavaScript and a native bridge are on, so loaded pages
        // cannot read local files through file URLs.
        ws.setAllowFileAccess(false);
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);

        mJsInterface = new JsInterface(this, webView);

        // Pages reach the bridge under the name JsInterface.INTERFACE; the bridge keeps this
        // activity and the WebView.
        webView.addJavascriptInterface(mJsInterface, JsInterface.INTERFACE);
        ws.setUserAgentString("mediaget android");

        // A missing url extra or a load failure is ignored and leaves the page blank.
        try {
            webView.loadUrl(getIntent().getStringExtra("url"));
        } catch (Throwable e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        // Reports every item as handled, and only the Up arrow does anything.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mJsInterface is created in onCreate, so results reach the bridge only after setup has
        // run.
        mJsInterface.onActivityResult(requestCode, resultCode, data);
    }
}
