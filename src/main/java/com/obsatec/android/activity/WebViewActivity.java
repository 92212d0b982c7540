/*
 * A static show method puts the page address into the launching intent, and onCreate reads it back
 * and loads that page into the layout's WebView; the activity keeps no other state.
 */
package com.obsatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.obsatec.android.R;

/**
 * A web page inside the program, for the TV builds that have no browser to hand links to.
 */
public class WebViewActivity extends AppActivity {

    /**
     * The one key that both show and onCreate use, so the address sent is the address read.
     */
    private static final String EXTRA_URL = "url";

    public static void show(Activity activity, String url) {
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
