/*
 * Shows a splash image, then opens the main activity, passing along any data URI it was launched
 * with, and closes itself. onCreate saves the launching intent and inflates the layout, and
 * onStart wires a handler callback and an image click listener, both given this activity, and
 * posts a message delayed by 1000 ms.
 */
package com.obsatec.android.splashscreen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.obsatec.android.MainActivity;
import com.obsatec.android.R;

public class SplashScreenActivity extends Activity {

    private ImageView splashImageView;
    private Intent launchIntent;

    Handler handler = null;
    Message message = null;

    void launchMainActivity() {
        Intent localIntent = new Intent("android.intent.action.VIEW");
        // 32768 is Intent.FLAG_ACTIVITY_CLEAR_TASK, which clears the existing task before the main
        // activity starts.
        localIntent.addFlags(32768);
        localIntent.setClassName(this, MainActivity.class.getName());
        if (launchIntent != null)
        {
            // Only a non-null data URI is forwarded, so a plain launch starts the main activity
            // without data.
            Uri localUri = launchIntent.getData();
            if (localUri != null)
                localIntent.setData(localUri);
        }
        startActivity(localIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        launchIntent = getIntent();

        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.activity_splash);

        splashImageView = (ImageView) findViewById(R.id.SplashScreenImageView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // These run on every onStart, so each restart posts another delayed message.
        handler = new Handler(new SplashHandlerCallback(this));
        splashImageView.setOnClickListener(new SplashClickListener(this));

        // Move on after a one second delay unless the image is tapped first
        message = handler.obtainMessage();
        handler.sendMessageDelayed(message, 1000L);
    }
}
