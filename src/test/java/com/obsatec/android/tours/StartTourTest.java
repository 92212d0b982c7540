/*
 * Checks MainActivity's first-start tour, its rate prompt and the two older tour activities under
 * Robolectric. Activities built within one test share the application's stored state, so the order
 * of starts drives the first-start and rate logic. startedByMainScreen builds a main screen and
 * reports which activity it launched. dayPassed rewinds the rate timestamp by more than a day
 * instead of waiting.
 */
package com.obsatec.android.tours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RatingBar;

import androidx.viewpager.widget.ViewPager;

import com.obsatec.android.MainActivity;
import com.obsatec.android.R;
import com.obsatec.android.activity.RateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTourTest {

    @Test
    public void startTourShowsOnTheFirstStartOnly() {
        // setup runs create, start and resume, so whatever MainActivity does on start has happened
        // by the next line.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup overlay = first.findViewById(R.id.root_layout);
        // The tour is the only child of root_layout, and closing it removes it. The second build
        // then shows the closed tour was remembered.
        assertEquals(1, overlay.getChildCount());
        // The main tour's pager holds 7 pages, against 6 and 3 in the older tours below.
        assertEquals(7, ((ViewPager) first.findViewById(R.id.view_pager)).getAdapter().getCount());
        first.findViewById(R.id.StartTourCloseButton).performClick();
        assertEquals(0, overlay.getChildCount());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) second.findViewById(R.id.root_layout)).getChildCount());
    }

    @Test
    public void rateAsksAtMostOnceADayUntilRated() {
        assertNull(startedByMainScreen());                 // the first start shows the tour instead
        assertEquals(RateActivity.class.getName(), startedByMainScreen());
        assertNull(startedByMainScreen());                 // the same day

        dayPassed();
        // The rating screen is built directly rather than through MainActivity's start, since only
        // its stored result matters here.
        Intent rate = new Intent(RuntimeEnvironment.getApplication(), RateActivity.class);
        RateActivity rating = Robolectric.buildActivity(RateActivity.class, rate).setup().get();
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(3);
        // Submitting even a middling rating of 3 counts as rated, and the final check depends on
        // that.
        rating.findViewById(R.id.submit_button).performClick();

        dayPassed();
        assertNull(startedByMainScreen());                 // rated: never asks again
    }

    @Test
    public void olderToursOpenAndPage() {
        StartTourActivity start = Robolectric.buildActivity(StartTourActivity.class).setup().get();
        ViewPager pager = start.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        // The pager jumps to the last page, and idling lets it settle before close is pressed.
        pager.setCurrentItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        start.findViewById(R.id.close_button).performClick();
        assertTrue(start.isFinishing());

        FastTourActivity fast = Robolectric.buildActivity(FastTourActivity.class).setup().get();
        ViewPager fastPager = fast.findViewById(R.id.pager);
        assertEquals(3, fastPager.getAdapter().getCount());
        fastPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        fast.findViewById(R.id.FTAclosebtn).performClick();
        // Closing the fast tour raises a dialog. Checking skip and pressing its negative button
        // both finishes the activity and stores tour.fast.key as false.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.skip)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fast.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(fast).getBoolean("tour.fast.key", true));
    }

    /**
     * The screen the main screen's start opens, if any.
     */
    private static String startedByMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // This returns null when MainActivity started nothing during setup.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void dayPassed() {
        Context context = RuntimeEnvironment.getApplication();
        // The timestamp goes 25 hours back, past a full day, so the once-a-day check passes.
        // commit makes the change visible to the next build at once.
        context.getSharedPreferences("rate_activity", Context.MODE_PRIVATE).edit()
                .putLong("last_time", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
    }
}
