/*
 * Activity with no layout: on creation it passes its launching intent to the library's
 * launch-intent handler and then finishes immediately.
 */
package ru.yandex.searchlib;

import android.app.Activity;
import android.os.Bundle;

public class LaunchActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SearchLibInternalCommon.getLaunchIntentHandler().handleLaunchIntent(this, getIntent());
        finish();
    }
}
