/*
 * Recomputes the popup positions on each scroll event that changes the list's vertical offset, and
 * records that offset in the activity's shared oldY so repeated offsets are skipped.
 */
package com.obsatec.android.activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class SearchScrollListener extends RecyclerView.OnScrollListener {
    final SearchActivityFull activity;

    SearchScrollListener(SearchActivityFull activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        int offset = recyclerView.computeVerticalScrollOffset();
        if (activity.oldY != offset) {
            activity.oldY = offset;
            activity.onScroll();
        }
    }
}
