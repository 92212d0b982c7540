/*
 * Shows a three-page swipeable tour. onCreate connects a ViewPager to an adapter that builds one
 * FastTourFragment per page, attaches the icon indicator to the same pager, sends a screen view to
 * the analytics tracker and sets up the close button. The close button and the Back key both open
 * a confirmation dialog. Only that dialog's close button finishes the activity, and it can also
 * store a preference.
 */
package com.obsatec.android.tours;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obsatec.android.MediaGetApplication;
import com.obsatec.android.R;
import com.obsatec.android.utils.Utils;
import com.obsatec.android.view.IconPageIndicator;

public class FastTourActivity extends FragmentActivity {

	/**
	 * Checkbox from the most recently built close dialog. It is replaced each time the dialog is
	 * shown and read only when the close button is pressed.
	 */
	private CheckBox dontShowAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fta_activity);

		// Phones are locked to portrait, while tablets keep the default orientation.
		if(!Utils.isTablet(this)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ViewPager fpager = (ViewPager) findViewById(R.id.pager);

		PagerAdapter adapter = new FastTourAdapter(getSupportFragmentManager());
		// Keeping two pages on each side of the current one keeps all three tour pages alive. From
		// page 0, for example, pages 1 and 2 are both retained.
		fpager.setOffscreenPageLimit(2);
		fpager.setAdapter(adapter);

		IconPageIndicator indicator = (IconPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(fpager);

        // Get tracker.
        Tracker t = ((MediaGetApplication) getApplication()).getDefaultTracker();
        // Set screen name.
        t.setScreenName("Fast_tour");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

		findViewById(R.id.FTAclosebtn).setOnClickListener(mOnCloseClick);

	}

	/**
	 * Serves one fragment per tour page.
	 */
	private class FastTourAdapter extends FragmentPagerAdapter {

		public FastTourAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return FastTourFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return FastTourFragment.FTA_TAB_COUNT;
		}

	}

    private View.OnClickListener mOnCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShowCloseDialog();
        }
    };

	private void ShowCloseDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View eulaLayout = layoutInflater.inflate(R.layout.checkbox, null);
		dontShowAgain = (CheckBox) eulaLayout.findViewById(R.id.skip);
		adb.setView(eulaLayout);
		adb.setTitle(R.string.fast_tour_close_dialog_title);
		// The positive button only dismisses the dialog, so the tour stays open and the preference
		// is unchanged.
		adb.setPositiveButton(R.string.fast_tour_close_dialog_button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		adb.setNegativeButton(R.string.fast_tour_close_dialog_button_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The checkbox is read when the button is clicked, from the layout inflated for
				// this dialog.
				close(dontShowAgain.isChecked());
			}
		});
		adb.show();
	}

	@Override
	public void onBackPressed() {
		ShowCloseDialog();
	}

	/**
	 * false is written under the tour key only when the box was checked; otherwise any stored
	 * value is left as it is. finish runs in both cases.
	 */
	public void close(boolean dontShowAgain) {
		if (dontShowAgain) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.edit().putBoolean("tour.fast.key", false).apply();
		}
		finish();
	}
}
