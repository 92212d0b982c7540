/*
 * Shows one equal-width tab per page of a ViewPager in a horizontal row and keeps the tab styling
 * in step with the pager. setViewPager rebuilds the tabs from the pager's adapter. It also hooks a
 * page-change listener that restyles the tabs when a page is selected and passes each event on to
 * the listener given through setOnPageChangeListener. Clicking a tab moves the pager. Tab index
 * and child index are the same number, which setPageIndex and onClick both rely on; with no
 * adapter attached, no tabs are built.
 */
package com.obsatec.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsatec.android.R;
import com.obsatec.android.utils.Utils;

public class TabPageIndicator extends LinearLayout implements View.OnClickListener {
	private ViewPager mPager;
	/**
	 * Optional outside listener, read at each event, so it may be set before or after
	 * setViewPager.
	 */
	private ViewPager.OnPageChangeListener mListener;

	public TabPageIndicator(Context context) {
		super(context);
		init(context);
	}

	public TabPageIndicator(final Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabPageIndicator(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.actionbar_color));
    }

    public void setViewPager(ViewPager pager) {
		mPager = pager;

        // Clears tabs from an earlier call so that child positions start again at page 0.
        removeAllViews();

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mListener != null) {
					mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				setPageIndex(position);

				if (mListener != null) {
					mListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mListener != null) {
					mListener.onPageScrollStateChanged(state);
				}
			}
		});

		PagerAdapter adapter = mPager.getAdapter();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				TextView textView = new TextView(getContext());
                // A width of 0 with weight 1 splits the row equally among the tabs, each 48dp
                // tall.
                LayoutParams lp = new LinearLayout.LayoutParams(0, Utils.DPtoPixels(getContext(), 48));
                lp.weight = 1;
                // The outer tabs get 16dp at the row edges and inner sides get 4dp, so neighbours
                // sit 8dp apart; with 3 pages the left/right margins are 16/4, 4/4 and 4/16.
                lp.leftMargin       = Utils.DPtoPixels(getContext(), i == 0 ? 16 : 4);
                lp.rightMargin      = Utils.DPtoPixels(getContext(), i == adapter.getCount()-1 ? 16 : 4);
                addView(textView, lp);

                textView.setLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);

                textView.setText(adapter.getPageTitle(i));
                textView.setGravity(Gravity.CENTER);
                textView.setOnClickListener(this);
			}
		}

        // Styles the page already showing, since onPageSelected only fires on later changes.
        setPageIndex(mPager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Gives the tab whose child index equals the page the active background and text color and
	 * resets all others; an index out of range leaves every tab inactive.
	 */
	private void setPageIndex(int newPageIndex) {
        for (int idx = 0; idx < getChildCount(); idx++) {
            View view = getChildAt(idx);
            if (view instanceof TextView) {
                TextView btn = (TextView) view;
                btn.setBackgroundResource(newPageIndex == idx ? R.drawable.tab_indicator_bg_hover : R.drawable.tab_indicator_bg);
                btn.setTextColor(ContextCompat.getColor(getContext(),
                        newPageIndex == idx ? R.color.tab_text_active : R.color.tab_text_inactive));
            }
        }
	}

	@Override
	public void onClick(View v) {
		// Stays -1 when no pager is set or the view is not a child, and then the click is ignored.
		int idx = -1;
		for (int i = 0; i < getChildCount(); i++) {
			if (mPager != null && getChildAt(i).equals(v)) {
                idx = i;
                break;
			}
		}

		if (idx != -1) {
            mPager.setCurrentItem(idx);
		}
    }
}
