/*
 * Vertical popup that lists every Sort constant as a tappable row of fixed width, each labelled
 * with the sort's own title. A tap reports that row's constant to the OnChangeListener given to
 * the constructor. The view keeps no selection of its own, so any marking of the current sort
 * happens outside it.
 */
package com.obsatec.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.data_holder.TorrentFilterDataHolder.Sort;
import lib.app.store.utils.OnSingleClickListener;

/**
 * The sort popup of the search results: one row per sort.
 */
public class SortView extends LinearLayout {

    public SortView(Context context, int itemWidth, OnChangeListener listener) {
        super(context);

        setOrientation(VERTICAL);

        // Rows follow the enum's declaration order, and each click listener captures its own
        // constant.
        for (Sort value : Sort.values()) {
            Item item = new Item(context, value);
            addView(item, new LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            item.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    listener.onChange(value);
                }
            });
        }

        // Set after the rows are added; this resource draws the popup's frame behind all of them.
        setBackgroundResource(R.drawable.filter_background);
    }

    private static class Item extends FrameLayout {
        public Item(Context context, Sort sort) {
            super(context);

            // attachToRoot is true, so the inflated layout goes inside this FrameLayout, and
            // findViewById below searches it.
            LayoutInflater.from(context).inflate(R.layout.item_sort_view, this, true);

            ((TextView)findViewById(R.id.title_text_view)).setText(sort.getTitle(context));
        }
    }

    public interface OnChangeListener {
        /**
         * Called with the tapped constant on every tap, even when it is the sort already in use.
         */
        void onChange(Sort sort);
    }
}
