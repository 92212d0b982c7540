/*
 * Lays out instant search suggestions as word-wrapped rows of clickable TextViews, with an
 * optional fact block below them. An Adapter supplies the suggestions, and its notifications reach
 * mObserver, which flags a repopulate and requests layout. onMeasure then either rebuilds the
 * suggestion children through populate, or recomputes the size from the children it already has;
 * onLayout places them in the same row order. Child 0 is the fact view added in init, and
 * suggestion TextViews occupy indices 1 and up, reused through RecycleBin. Each click handler
 * passes on the InstantSuggest stored as the clicked view's tag.
 */
package ru.yandex.searchlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Observable;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.searchlib.R;
import ru.yandex.searchlib.search.suggest.SuggestResponse;
import ru.yandex.searchlib.util.Assert;

public class InstantSuggestView extends ViewGroup {

    /**
     * Default suggestion text size in dp; init converts it to pixels for mSuggestTextSize.
     */
    private static final int DEFAULT_SUGGEST_SIZE = 14;
    private static final int DEFAULT_MAX_LINES = 2;

    /**
     * Scratch rect reused by populate and calculateClientSize and then edited in place by
     * onMeasure, so a returned rect is only valid until the next measure pass.
     */
    private final Rect mRect = new Rect();
    private final RecycleBin mBin = new RecycleBin();

    /**
     * Set by adapter changes, setAdapter and setSuggestTextSize, and cleared once onMeasure has
     * run populate.
     */
    private boolean mNeedPopulate = false;

    /**
     * Row limit applied by populate: with 2, the suggestion that would start a third row and all
     * later ones are dropped.
     */
    private int mMaxLines = DEFAULT_MAX_LINES;
    private int mLineSpacing = 0;
    private int mSuggestMargin = 0;
    @ColorInt private int mSuggestTextColor = Color.BLACK;
    @Nullable private Drawable mSuggestBackground = null;
    private View mFactView;
    @Nullable private Adapter mAdapter;

    @Nullable
    private SuggestClickListener mSuggestClickListener;
    @Nullable
    private SuggestClickListener mFactClickListener;

    /**
     * Text size in pixels, applied by obtainView only when it creates a new TextView.
     */
    private int mSuggestTextSize;

    /**
     * Width available to rows at the last populate; wrapping depends on it, so a different width
     * forces a repopulate.
     */
    private int mLastMaxWidth = 0;

    /**
     * Only marks the content stale; the rebuild itself happens in the next onMeasure.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            mNeedPopulate = true;
            requestLayout();
        }
    };

    public InstantSuggestView(Context context) {
        super(context);
        init(context);
    }

    public InstantSuggestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initFromAttrs(context, attrs);
    }

    public InstantSuggestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initFromAttrs(context, attrs);
    }

    /**
     * Text size is clamped to at least 1px. The fact view is inflated without attaching and then
     * added with addViewInLayout, which makes it child 0 without requesting a layout.
     */
    private void init(Context context) {
        mSuggestTextSize = Math.max(
                1,
                (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        DEFAULT_SUGGEST_SIZE,
                        context.getResources().getDisplayMetrics()
                        )
        );

        mFactView = LayoutInflater.from(context).inflate(R.layout.suggest_fact, this, false);
        addViewInLayout(mFactView, -1, mFactView.getLayoutParams());
        mFactView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the InstantSuggest set by updateFact.
                SuggestResponse.InstantSuggest suggest = (SuggestResponse.InstantSuggest) v.getTag();
                if (mFactClickListener != null) {
                    mFactClickListener.onClick(suggest);
                }
            }
        });
    }

    /**
     * Walks only the attributes actually present in attrs, so missing ones keep the field
     * defaults. Text color and background, like text size, only affect TextViews that obtainView
     * creates after this runs.
     */
    private void initFromAttrs(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.InstantSuggestView);
        if(arr != null) {
            for (int i = 0; i < arr.getIndexCount(); i++) {
                int attr = arr.getIndex(i);
                if (attr == R.styleable.InstantSuggestView_maxLines) {
                    mMaxLines = arr.getInteger(attr, DEFAULT_MAX_LINES);
                } else if (attr == R.styleable.InstantSuggestView_suggestMargin) {
                    mSuggestMargin = arr.getDimensionPixelSize(attr, 0);
                } else if (attr == R.styleable.InstantSuggestView_lineSpacing) {
                    mLineSpacing = arr.getDimensionPixelSize(attr, 0);
                } else if (attr == R.styleable.InstantSuggestView_suggestTextSize) {
                    int textSize = arr.getDimensionPixelSize(attr, mSuggestTextSize);
                    if (textSize != mSuggestTextSize) {
                        // The setter is skipped when the size is unchanged, to avoid a needless
                        // repopulate.
                        setSuggestTextSize(textSize);
                    }
                } else if (attr == R.styleable.InstantSuggestView_suggestBackground) {
                    mSuggestBackground = arr.getDrawable(attr);
                } else if (attr == R.styleable.InstantSuggestView_suggestTextColor) {
                    mSuggestTextColor = arr.getColor(attr, Color.BLACK);
                }
            }
            arr.recycle();
        }
    }

    /**
     * The observer is removed from the old adapter first, so that adapter's notifications stop
     * triggering layouts here. android.database.Observable throws if the same observer is
     * registered twice.
     */
    public void setAdapter(@Nullable Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerObserver(mObserver);
        }
        mNeedPopulate = true;
        requestLayout();
    }

    public void setSuggestTextSize(int suggestTextSize) {
        mSuggestTextSize = suggestTextSize;
        mNeedPopulate = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int paddings = getPaddingLeft() + getPaddingRight();
        final int vPaddings = getPaddingTop() + getPaddingBottom();

        // check max allowed width
        int maxLineWidth;
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                // Padding is subtracted so rows wrap within the content area, with the result
                // clamped at 0.
                maxLineWidth = Math.max(MeasureSpec.getSize(widthMeasureSpec) - paddings, 0);
                break;
            case MeasureSpec.UNSPECIFIED:
                maxLineWidth = Integer.MAX_VALUE;
                break;
            default:
                maxLineWidth = Integer.MAX_VALUE;
        }

        final Rect rect;

        // Repopulate only when data or width changed; otherwise reuse the measurements children
        // already have.
        if (mNeedPopulate || mLastMaxWidth != maxLineWidth) {
            rect = populate(maxLineWidth, widthMeasureSpec, heightMeasureSpec);
            mNeedPopulate = false;
            mLastMaxWidth = maxLineWidth;
            invalidate();
        } else {
            rect = calculateClientSize(maxLineWidth);
        }

        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                // adjust to limit width
                rect.right = Math.min(rect.right + paddings, MeasureSpec.getSize(widthMeasureSpec));
                break;
            case MeasureSpec.UNSPECIFIED:
                rect.right += paddings;
                break;
            case MeasureSpec.EXACTLY:
                rect.right = MeasureSpec.getSize(widthMeasureSpec);
                break;
            default:
                Assert.fail("Unknown mode:" + MeasureSpec.getMode(widthMeasureSpec));
        }
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                // Empty content measures 0 tall with no padding; otherwise content plus vertical
                // padding, capped by the limit.
                rect.bottom = Math.min(
                        rect.height() != 0 ? rect.bottom + vPaddings : 0,
                        MeasureSpec.getSize(heightMeasureSpec)
                );
                break;
            case MeasureSpec.UNSPECIFIED:
                rect.bottom += rect.height() != 0 ? vPaddings : 0;
                break;
            case MeasureSpec.EXACTLY:
                rect.bottom = MeasureSpec.getSize(heightMeasureSpec);
                break;
            default:
                Assert.fail("Unknown measureSpec" + MeasureSpec.getMode(heightMeasureSpec));
        }

        // set sizes
        setMeasuredDimension(rect.width(), rect.height());
    }

    /**
     * Places suggestions left to right, starting a new row when a child would cross the right
     * padding edge. It uses the same wrap test as populate, with rows separated by mLineSpacing,
     * and puts the fact view one line spacing below the last row at the left padding.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxLinesLeft = mMaxLines;

        int left = getPaddingLeft();
        int top = getPaddingTop();

        int rowHeight = 0;

        // Index 0 is the fact view, so suggestions start at 1.
        for (int i = 1; i < getChildCount(); i++) {
            if (maxLinesLeft <= 0) {
                break;
            }
            View child = getChildAt(i);
            if (left + child.getMeasuredWidth() > getMeasuredWidth() - getPaddingRight()) {
                top += mLineSpacing + rowHeight;
                rowHeight = 0;
                left = getPaddingLeft();
            }
            child.layout(left, top, left+child.getMeasuredWidth(), top+child.getMeasuredHeight());
            left += child.getMeasuredWidth() + mSuggestMargin;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }

        top += rowHeight;

        if (mFactView.getVisibility() != GONE) {
            top += mLineSpacing;

            left = getPaddingLeft();
            mFactView.layout(left, top, left + mFactView.getMeasuredWidth(), top + mFactView.getMeasuredHeight());
        }
    }

    /**
     * Binds adapter suggestions to TextViews at indices from 1, reusing existing children before
     * taking them from the bin. Each child is measured and wrapped into rows. mRect.right ends as
     * the widest row and mRect.bottom as the row heights plus spacing, plus the fact view when
     * shown. Without an adapter, the emptied mRect is returned.
     */
    private Rect populate(int maxWidth, int widthMeasureSpec, int heightMeasureSpec) {
        int rowWidth = 0;
        int childIndex = 1;
        int rowHeight = 0;

        int rowCounter = 0;

        mRect.setEmpty();

        if (mAdapter != null) {
            final int count = mAdapter.getSuggestCount();
            for (int i = 0; i<count; i++) {
                SuggestResponse.InstantSuggest suggest = mAdapter.getSuggest(i);
                // Entries carrying a fact are shown in the fact view, not as suggestion chips.
                if (!TextUtils.isEmpty(suggest.getFact())) {
                    continue;
                }

                TextView child;
                if (childIndex < getChildCount()) {
                    child = (TextView)getChildAt(childIndex);
                } else {
                    child = mBin.obtainView();
                }
                child.setText(suggest.getText());
                child.setTag(suggest);
                measureChild(child, widthMeasureSpec, heightMeasureSpec);

                // Example with maxWidth 200, margin 8 and widths 90, 90, 50: rowWidth becomes 98,
                // then 196, and the third chip wraps since 246 > 200. Row width is recorded as
                // 188.
                if (rowWidth + child.getMeasuredWidth() > maxWidth) {
                    rowCounter++;
                    // Breaking before childIndex++ leaves this child at childIndex, so
                    // removeChildrenFromIndex recycles it along with any leftovers.
                    if (rowCounter == mMaxLines) {
                        break;
                    }
                    // rowWidth counts a margin after every chip, so the trailing one is
                    // subtracted.
                    mRect.right = Math.max(mRect.right, rowWidth - mSuggestMargin);
                    mRect.bottom += mLineSpacing + rowHeight;

                    rowWidth = child.getMeasuredWidth() + mSuggestMargin;
                    rowHeight = child.getMeasuredHeight();
                } else {
                    rowWidth += child.getMeasuredWidth() + mSuggestMargin;
                    rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
                }

                childIndex++;
            }

            // Drops children left over from a longer previous list or cut off by the row limit.
            removeChildrenFromIndex(childIndex);
            // Closes the last, still open row.
            mRect.right = Math.max(mRect.right, rowWidth - mSuggestMargin);
            mRect.bottom += rowHeight;

            // Populate fact
            SuggestResponse.InstantSuggest fact = getFact(mAdapter);
            if (fact != null) {
                mFactView.setVisibility(VISIBLE);
                updateFact(fact);
                measureChild(mFactView, widthMeasureSpec, heightMeasureSpec);

                // The fact sits one line spacing below the last suggestion row, matching onLayout.
                mRect.bottom += mLineSpacing + mFactView.getMeasuredHeight();
            } else {
                mFactView.setVisibility(GONE);
            }

            return mRect;
        } else {
            return mRect;
        }
    }

    @Nullable
    private SuggestResponse.InstantSuggest getFact(@NonNull Adapter adapter) {
        SuggestResponse.InstantSuggest fact;
        int count = adapter.getSuggestCount();
        for (int i=0; i<count; i++) {
            fact = adapter.getSuggest(i);
            if (!TextUtils.isEmpty(fact.getFact())) {
                return fact;
            }
        }
        return null;
    }

    // Recomputes the size from the already measured children without repopulating them
    private Rect calculateClientSize(int maxWidth) {
        int rowWidth = 0;
        int rowHeight = 0;
        int childIndex = 1;

        mRect.setEmpty();

        for (int i=childIndex; i<getChildCount(); i++) {
            View child = getChildAt(i);
            if (rowWidth + child.getMeasuredWidth() > maxWidth) {
                mRect.right = Math.max(mRect.right, rowWidth - mSuggestMargin);
                mRect.bottom += mLineSpacing + rowHeight;

                rowWidth = child.getMeasuredWidth() + mSuggestMargin;
                rowHeight = child.getMeasuredHeight();
            } else {
                rowWidth += child.getMeasuredWidth() + mSuggestMargin;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
        }
        mRect.right = Math.max(mRect.right, rowWidth - mSuggestMargin);
        mRect.bottom += rowHeight;

        if (mFactView.getVisibility() != GONE) {
            mRect.bottom += mLineSpacing + mFactView.getMeasuredHeight();
        }

        return mRect;
    }

    /**
     * Each recycleView call removes the last child, so the count shrinks until only childIndex
     * children remain.
     */
    private void removeChildrenFromIndex(int childIndex) {
        while (getChildCount() > childIndex) {
            mBin.recycleView((TextView)getChildAt(getChildCount() - 1));
        }
    }

    /**
     * When a URL is present, the query text gets an underline and the link color across its full
     * length. The fact is stored as the view's tag for the click handler in init.
     */
    private void updateFact(@NonNull SuggestResponse.InstantSuggest fact) {
        TextView query = (TextView)mFactView.findViewById(R.id.fact_query);
        CharSequence factQuery = fact.getQuery();
        if (fact.getUrl() != null) {
            SpannableString spannableString = new SpannableString(factQuery);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(getContext(), R.color.query_completion_link_text_color)),
                    0,
                    spannableString.length(),
                    0
            );
            factQuery = spannableString;
        }
        query.setText(factQuery);
        TextView text = (TextView)mFactView.findViewById(R.id.fact_text);
        text.setText(fact.getDescription());
        mFactView.setTag(fact);
    }

    /**
     * Pool of detached suggestion TextViews, capped at BIN_SIZE; views recycled while it is full
     * are just removed.
     */
    private class RecycleBin {
        static final int BIN_SIZE = 10;

        final List<TextView> mBin = new ArrayList<>(BIN_SIZE);

        void recycleView(TextView view) {
            // The view is removed from the layout whether or not it fits in the pool.
            if (mBin.size() < BIN_SIZE) {
                mBin.add(view);
            }
            removeViewInLayout(view);
        }

        TextView obtainView() {
            TextView view;
            if (mBin.isEmpty()) {
                view = new TextView(getContext());
                view.setTextColor(mSuggestTextColor);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSuggestTextSize);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSuggestClickListener != null) {
                            mSuggestClickListener.onClick((SuggestResponse.InstantSuggest)v.getTag());
                        }
                    }
                });
                if (mSuggestBackground != null) {
                    // mutate and newDrawable give each TextView its own drawable, so state changes
                    // such as pressed do not show on every chip.
                    view.setBackgroundDrawable(mSuggestBackground.mutate().getConstantState().newDrawable());
                }
            } else {
                view = mBin.remove(0);
            }
            // addViewInLayout appends without requesting another layout, since this runs during
            // onMeasure.
            addViewInLayout(view, -1, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }
    }

    public void setSuggestClickListener(@Nullable SuggestClickListener suggestClickListener) {
        this.mSuggestClickListener = suggestClickListener;
    }

    public void setFactClickListener(@Nullable SuggestClickListener factClickListener) {
        this.mFactClickListener = factClickListener;
    }

    /**
     * Receives the InstantSuggest bound to the clicked suggestion or fact view.
     */
    public interface SuggestClickListener {
        void onClick(@NonNull SuggestResponse.InstantSuggest suggest);
    }

    public static abstract class AdapterDataObserver {
        public void onChanged() {}
    }

    /**
     * Data source for the view; observers are kept by android.database.Observable.
     */
    public static abstract class Adapter extends Observable<AdapterDataObserver> {
        public abstract int getSuggestCount();
        @NonNull
        public abstract SuggestResponse.InstantSuggest getSuggest(int position);

        /**
         * Subclasses call this after their data changes, so each registered view repopulates on
         * its next measure.
         */
        protected void notifyDataChanged() {
            for (AdapterDataObserver observer : mObservers) {
                observer.onChanged();
            }
        }
    }
}
