/*
 * Shows a horizontal row of dot images that tracks a ViewPager's page. The dot drawables and
 * spacing come from XML attributes or setters. setCount adds or removes ImageView children, and
 * setItemIndex gives the active drawable to the dot at the index and the inactive one to the rest.
 * setViewPager syncs the count and index once, then listens to scrolling, moves the active dot
 * past the middle of a swipe and forwards every callback to an optional listener.
 */
package lib.app.store.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import lib.app.store.R;

public class ViewPagerIndicator
		extends LinearLayout {
	/**
	 * Index of the active dot; it is stored even when no drawables are set, so setDotActive and
	 * setDotInactive can apply it later.
	 */
	private int mItemIndex;
	private int mResIdActiveDot;
	private int mResIdInactiveDot;
	private int mDotMargin;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;

	public ViewPagerIndicator(Context context) {
		super(context);
		init(null);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	/**
	 * attrs is null for code-only construction, so the drawables stay 0 until the setters run. In
	 * the layout editor it shows five dots with the second one active.
	 */
	private void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
			mResIdActiveDot = arr.getResourceId(R.styleable.ViewPagerIndicator_dotActive, 0);
			mResIdInactiveDot = arr.getResourceId(R.styleable.ViewPagerIndicator_dotInactive, 0);
			mDotMargin = arr.getDimensionPixelSize(R.styleable.ViewPagerIndicator_dotMargin, 0);
			arr.recycle();

			setItemIndex(mItemIndex);
		}

		if (isInEditMode()) {
			setCount(5);
			setItemIndex(1);
		}
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;

		// The dot count is read once here; later adapter changes need a separate setCount call.
		if (mViewPager.getAdapter() != null)
			setCount(mViewPager.getAdapter().getCount());

		setItemIndex(mViewPager.getCurrentItem());
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mOnPageChangeListener != null)
					mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);

				// position is the page on the left side of the swipe, so past halfway the next dot
				// turns active; e.g. position 2 with offset 0.7 marks dot 3.
				if (positionOffset > 0.5)
					position++;
				if (getItemIndex() != position)
					setItemIndex(position);
			}

			@Override
			public void onPageSelected(int position) {
				if (mOnPageChangeListener != null)
					mOnPageChangeListener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mOnPageChangeListener != null)
					mOnPageChangeListener.onPageScrollStateChanged(state);
			}
		});
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
		mOnPageChangeListener = onPageChangeListener;
	}

	public void setCount(int count) {
		// Only the missing or extra dots change. Existing dots keep their images, and new ones
		// show the inactive drawable until setItemIndex runs.
		if (count > getChildCount()) {
			for (int i = getChildCount(); i < count; i++) {
				ImageView imageView = new ImageView(getContext());
				imageView.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				if (mResIdInactiveDot > 0)
					imageView.setImageResource(mResIdInactiveDot);
				// Spacing is applied as padding, so the gap is inside each dot's bounds on all
				// four sides.
				if (mDotMargin > 0)
					imageView.setPadding(mDotMargin, mDotMargin, mDotMargin, mDotMargin);
				addView(imageView);
			}
		} else {
			for (int i = getChildCount() - 1; i >= count; i--)
				removeViewAt(i);
		}
	}

	public int getItemIndex() {
		return mItemIndex;
	}

	public void setItemIndex(int itemIndex) {
		mItemIndex = itemIndex;

		// Unless both drawables are set, no dot changes and only the index is stored.
		if (mResIdActiveDot <= 0 || mResIdInactiveDot <= 0)
			return;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ImageView) {
				ImageView imageView = ((ImageView) child);
				// An index outside 0 to childCount - 1 leaves every dot inactive.
				imageView.setImageResource(i == itemIndex ? mResIdActiveDot : mResIdInactiveDot);
			}
		}
	}

	public int getDotActive() {
		return mResIdActiveDot;
	}

	public void setDotActive(int resourceId) {
		mResIdActiveDot = resourceId;
		// Re-applies the current index so the new drawable shows at once.
		setItemIndex(mItemIndex);
	}

	public int getDotInactive() {
		return mResIdInactiveDot;
	}

	public void setDotInactive(int resourceId) {
		mResIdInactiveDot = resourceId;
		setItemIndex(mItemIndex);
	}
}
