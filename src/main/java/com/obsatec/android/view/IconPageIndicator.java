/*
 * Horizontal row of dot images, one for each ViewPager page, centered by flexible spacers, with
 * the current page's dot highlighted. setViewPager rebuilds the dots from the adapter's page count
 * and subscribes to page changes. Each change callback is forwarded to an optional listener, and a
 * selection first updates the highlight. The dots are built only inside setViewPager, from the
 * count at that moment.
 */
package com.obsatec.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsatec.android.R;
import com.obsatec.android.utils.Utils;

public class IconPageIndicator extends LinearLayout {
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mListener;
	
	public IconPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public IconPageIndicator(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public void setViewPager(ViewPager pager) {
		this.mPager = pager;
		
		// Clears the dots and spacers from any earlier pager before rebuilding.
		removeAllViews();
		
		// The forwarding listener reads mListener when each callback arrives, so
		// setOnPageChangeListener works whether called before or after this.
		this.mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mListener != null)
					mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				setPageIndex(position);
				
				if (mListener != null)
					mListener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mListener != null)
					mListener.onPageScrollStateChanged(state);
			}
		});
		
		PagerAdapter adapter = mPager.getAdapter();	
		if (adapter != null) {
			// Weighted empty views at both ends split the leftover width equally and so center the
			// dots. For example, 3 pages give 5 children: spacer, three dots, spacer.
			addSpacing();
			for (int i = 0; i < adapter.getCount(); i++) {
				ImageView img = new ImageView(getContext());
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// 12 dp margins on each side put 24 dp between neighboring dots.
				params.setMargins(Utils.DPtoPixels(getContext(), 12), 0, Utils.DPtoPixels(getContext(), 12), 0);
				addView(img, params);
				img.setImageResource(R.drawable.ic_help_indicator);
			}
			addSpacing();
		}
		
		// Highlights the pager's current page at once instead of waiting for a selection event.
		// With no adapter there are no dots, and this does nothing.
		setPageIndex(mPager.getCurrentItem());
	}
	
	private void addSpacing() {
		View fill = new View(getContext());
		LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		addView(fill, params);
	}
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}
	
	private void setPageIndex(int i) {
		// idx counts only ImageView children and skips the spacers, so it matches the page index.
		// For example, page 1 highlights the second dot, which is child 2.
		int idx = 0;
		View v;
		for (int k = 0; k < getChildCount(); k++)
		{
			v = getChildAt(k);
			if (v instanceof ImageView) {
				((ImageView)v).setImageResource(i == idx ? R.drawable.ic_help_indicator_hover : R.drawable.ic_help_indicator);
				idx++;
			}
		}
	}
	
}
