/*
 * Shows one tab per ViewPager page inside a horizontal scroll view, so each tab keeps its title's
 * width and the row can be wider than the screen. The tabs live in the inflated inner
 * LinearLayout, not directly in this FrameLayout. setViewPager rebuilds them from the adapter and
 * hooks a page-change listener; on each selection that listener restyles the tabs, scrolls the
 * selected one into view and passes the event on to the listener from setOnPageChangeListener. Tab
 * clicks move the pager, and child index equals page index throughout.
 */
package com.obsatec.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsatec.android.R;
import com.obsatec.android.utils.Utils;

public class TabPageIndicator2 extends FrameLayout implements View.OnClickListener {
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mListener;
    private LinearLayout mLinearLayout;
    private HorizontalScrollView mScrollView;

	public TabPageIndicator2(Context context) {
		super(context);
		init(context);
	}

	public TabPageIndicator2(final Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabPageIndicator2(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

    private void init(Context context) {
        // Inflating with attachToRoot true puts the layout inside this view; the lookups that
        // follow need it to contain linear_layout and scroll_view.
        LayoutInflater.from(context).inflate(R.layout.view_tab_page_indicator2, this, true);
        mLinearLayout = findViewById(R.id.linear_layout);
        mScrollView   = findViewById(R.id.scroll_view);

        setBackgroundColor(ContextCompat.getColor(context, R.color.actionbar_color));
    }

    public void setViewPager(ViewPager pager) {
		mPager = pager;

        // Clears tabs from an earlier call so child index matches page index from 0.
        mLinearLayout.removeAllViews();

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


		Context context = getContext();

		PagerAdapter adapter = mPager.getAdapter();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				TextView textView = new TextView(getContext());
                // Wrap-content width lets each tab size to its title; horizontal padding is added
                // later, in setPageIndex.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.DPtoPixels(getContext(), 48));
                lp.leftMargin       = Utils.DPtoPixels(context, i == 0 ? 16 : 4);
                lp.rightMargin      = Utils.DPtoPixels(context, i == adapter.getCount()-1 ? 16 : 4);
                mLinearLayout.addView(textView, lp);

                textView.setText(adapter.getPageTitle(i));
                textView.setGravity(Gravity.CENTER);
                textView.setOnClickListener(this);
			}
		}

        // Applies styling and scrolling for the page already showing, as onPageSelected fires only
        // on later changes.
        setPageIndex(mPager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private void setPageIndex(int newPageIndex) {
        Context context = getContext();

        // Stays null when the selected tab already lies fully inside the visible window, so the
        // row scrolls only when needed.
        Integer scrollToX = null;
        for (int idx = 0; idx < mLinearLayout.getChildCount(); idx++) {
            View view = mLinearLayout.getChildAt(idx);
            if (view instanceof TextView) {
                TextView btn = (TextView) view;
                btn.setBackgroundResource(newPageIndex == idx ? R.drawable.tab_indicator_bg_hover : R.drawable.tab_indicator_bg);
                btn.setTextColor(ContextCompat.getColor(context,
                        newPageIndex == idx ? R.color.tab_text_active : R.color.tab_text_inactive));

                // Padding of 32dp on each side is set on every restyle rather than when the tab is
                // created.
                btn.setPadding(Utils.DPtoPixels(context, 32), 0, Utils.DPtoPixels(context, 32), 0);

                if (idx == newPageIndex) {
                    // Scrolls so the selected tab ends up 40dp in from the edge it was hidden
                    // past. At density 1, a tab with left 100 and scrollX 300 gives scrollTo 60; a
                    // tab with right 1200 in a 1080-wide view at scrollX 0 gives 1200 - 1080 + 40
                    // = 160.
                    int addOffset = Utils.DPtoPixels(context, 40);
                    if (btn.getLeft() < mScrollView.getScrollX()) {
                        scrollToX = btn.getLeft() - addOffset;
                    } else if (btn.getRight() > mScrollView.getScrollX() + mScrollView.getWidth()) {
                        scrollToX = btn.getRight() - mScrollView.getWidth() + addOffset;
                    }
                }
            }
        }

        if (scrollToX != null) {
            mScrollView.smoothScrollTo(scrollToX, 0);
        }
	}

	@Override
	public void onClick(View v) {
		// Searches the inner layout, since the tabs are not direct children of this view; -1 means
		// no pager or an unknown view, and the click is ignored.
		int idx = -1;
		for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
			if (mPager != null && mLinearLayout.getChildAt(i).equals(v)) {
                idx = i;
                break;
			}
		}

		if (idx != -1) {
            mPager.setCurrentItem(idx);
		}
    }
}
