/*
 * setAdapter wraps the given adapter in the one FooterAdapter. FooterAdapter reports the wrapped
 * items first and the footer views after them, and it passes on the wrapped adapter's change
 * notices as its own. addFooterView and removeFooterView change the footer list and send their
 * notice through the same wrapper.
 */
package com.obsatec.android.catalog;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView whose footer views follow its adapter's items, as cells of their own.
 */
public class HeaderFooterGridView extends GridView {
    private final List<View> mFooters = new ArrayList<>();
    private final FooterAdapter mAdapter = new FooterAdapter();

    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View view) {
        mFooters.add(view);
        mAdapter.notifyDataSetChanged();
    }

    public boolean removeFooterView(View view) {
        boolean removed = mFooters.remove(view);
        mAdapter.notifyDataSetChanged();
        return removed;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter.setItems(adapter);
        super.setAdapter(mAdapter);
    }

    private class FooterAdapter extends BaseAdapter {
        private ListAdapter mItems;
        /**
         * Registered on the wrapped adapter, so its changes refresh the grid through this adapter.
         */
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        void setItems(ListAdapter items) {
            // Unregistering the previous adapter first keeps an old adapter's changes from
            // refreshing the grid.
            if (mItems != null) {
                mItems.unregisterDataSetObserver(mObserver);
            }
            mItems = items;
            mItems.registerDataSetObserver(mObserver);
        }

        @Override
        public int getCount() {
            // E.g. 10 items and 2 footers give 12 cells, where positions 10 and 11 are the
            // footers.
            return mItems.getCount() + mFooters.size();
        }

        @Override
        public Object getItem(int position) {
            return position < mItems.getCount() ? mItems.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < mItems.getCount() ? mItems.getItemId(position) : -1;
        }

        @Override
        public int getItemViewType(int position) {
            // Footers get ITEM_VIEW_TYPE_IGNORE, so the grid does not recycle them as item views.
            return position < mItems.getCount() ? mItems.getItemViewType(position) : AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public int getViewTypeCount() {
            // Only the wrapped adapter's types are counted, since footers use the ignore type.
            return mItems.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The footer index is the position minus the item count; e.g. position 11 with 10
            // items is the second footer.
            return position < mItems.getCount() ? mItems.getView(position, convertView, parent)
                    : mFooters.get(position - mItems.getCount());
        }
    }
}
