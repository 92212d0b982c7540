/*
 * Vertical list with one row for each filter value. Each row shows the filter's title and, where
 * one is given, a count, and reports taps through a change listener.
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
import com.obsatec.android.data_holder.TorrentFilterDataHolder.Filter;
import lib.app.store.utils.OnSingleClickListener;

public class FilterView extends LinearLayout {

    public FilterView(Context context, int itemWidth, int[] counts, OnChangeListener listener) {
        super(context);

        setOrientation(VERTICAL);

        for (Filter value : Filter.values()) {
            // Counts are taken from the array by fixed position: index 0 for HIGH, 1 for MIDDLE
            // and 2 for OTHER, so it needs at least three entries. Any other filter keeps -1 and
            // shows no count.
            int count = -1;

            switch (value) {
                case HIGH:
                    count = counts[0];
                    break;
                case MIDDLE:
                    count = counts[1];
                    break;
                case OTHER:
                    count = counts[2];
                    break;
            }

            Item item = new Item(context, value, count);
            // Every row gets the same fixed width passed in, with height taken from its content.
            addView(item, new LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The listener captures this row's filter value, so each row reports its own filter.
            item.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    listener.onChange(value);
                }
            });
        }

        setBackgroundResource(R.drawable.filter_background);
    }

    private static class Item extends FrameLayout {
        public Item(Context context, Filter filter, int count) {
            super(context);

            // The layout is attached to this row. A negative count leaves the count text empty.
            LayoutInflater.from(context).inflate(R.layout.item_filter_view, this, true);

            ((TextView)findViewById(R.id.title_text_view)).setText(filter.getTitle(context));
            ((TextView)findViewById(R.id.count_text_view)).setText(count >= 0 ? Integer.toString(count) : "");
        }
    }

    /**
     * Receives the tapped row's filter; the view keeps no selection of its own.
     */
    public interface OnChangeListener {
        void onChange(Filter filter);
    }
}
