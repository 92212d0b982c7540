/*
 * Prompts for an app rating at most once a day until the user submits. The static show keeps
 * "is_show" and "last_time" in private preferences and starts the screen only when more than a day
 * has passed. Submit stays disabled until the rating bar changes, and submitting clears "is_show"
 * for good. Ratings above 3 open the store page and switch to the thanks layout after two seconds;
 * lower ratings switch to it at once.
 */
package com.obsatec.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.utils.Utils;

public class RateActivity extends AppActivity {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which still fits in int before it is widened to long.
     */
    private static final long MILLIS_IN_DAY = 24 * 60 * 60 * 1000;
    private RatingBar ratingBar;
    private TextView titleTextView;

    public static void show(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("rate_activity", MODE_PRIVATE);
        // "is_show" starts true and is set to false only by the submit button, after which show
        // never starts the screen again.
        if(sharedPreferences.getBoolean("is_show", true)) {
            long lastTime = sharedPreferences.getLong("last_time", 0L);
            // On the first call last_time is 0, so the gap is far larger than a day and the screen
            // opens.
            if(System.currentTimeMillis() - lastTime > MILLIS_IN_DAY) {
                // The time is saved before the screen starts, so closing it with "later" still
                // holds the next prompt back for a day.
                sharedPreferences.edit().putLong("last_time", System.currentTimeMillis()).apply();
                Intent intent = new Intent(activity, RateActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Skips both preference checks and does not update last_time.
     */
    public static void showDebug(Activity activity) {
        Intent intent = new Intent(activity, RateActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(0x00FFFFFF);
        setContentView(R.layout.activity_rate);

        View submitButton = findViewById(R.id.submit_button);
        // Disabled and half transparent until the first rating change, so an untouched bar cannot
        // be submitted.
        submitButton.setEnabled(false);
        submitButton.setAlpha(0.5f);
        ratingBar = findViewById(R.id.rating_bar);
        ratingBar.setOnRatingBarChangeListener((ratingBar1, v, b) -> {
            submitButton.setEnabled(true);
            submitButton.setAlpha(1f);
        });
        try {
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            // Tints the third layer of the bar's drawable; if it is not a LayerDrawable or has
            // fewer layers, the tint is skipped.
            stars.getDrawable(2).setColorFilter(0xFFFFCA38, PorterDuff.Mode.SRC_ATOP);
        } catch (Throwable e) {
        }

        findViewById(R.id.later_button).setOnClickListener(v -> {
            finish();
        });

        titleTextView = findViewById(R.id.title_text_view);

        submitButton.setOnClickListener(v -> {
            getSharedPreferences("rate_activity", MODE_PRIVATE).edit().putBoolean("is_show", false).apply();
            if (ratingBar.getRating() > 3) {
                rate();
                // The delay gives the store intent time to open before this screen changes behind
                // it.
                new Handler().postDelayed(() -> {
                    changeLayout(true);
                }, 2000);

            } else {
                changeLayout(false);
            }
        });
    }

    /**
     * Makes the bar read-only, shows one of two thank-you titles, hides the body text and buttons,
     * and makes a tap anywhere close the screen.
     */
    private void changeLayout(boolean isHigh) {
        ratingBar.setIsIndicator(true);
        ratingBar.setPadding(0, 0, 0, Utils.DPtoPixels(this, 16));
        titleTextView.setText(isHigh ? R.string.rate_thank_you : R.string.rate_thank);
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        findViewById(R.id.text_view).setVisibility(View.GONE);
        findViewById(R.id.root_layout).setOnClickListener(v -> {
            finish();
        });

        findViewById(R.id.buttons_layout).setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the exit animation, matching the zero transition used when the screen is
        // opened.
        overridePendingTransition(0, 0);
    }

    private void rate() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // These flags open the store page as a separate document task that is not kept in the
            // history.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);

            } catch (ActivityNotFoundException e) {
                // Used when no app handles the market scheme; a failure here is swallowed by the
                // outer catch.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result for request code 555 switches to the high-rating layout; any other code is
        // ignored.
        if (requestCode == 555) {
            changeLayout(true);
        }
    }
}
