/*
 * Compares TorrentListItem rows by the column the TorrentSorting names, then flips the sign for a
 * descending order. The sorting is read on every call.
 */
package com.obsatec.android.core.sorting;

import com.obsatec.android.adapters.TorrentListItem;

import java.util.Comparator;

/**
 * Orders list rows as the sorting says. Names compare without regard to case; size is the wanted
 * files' size and speed the download speed.
 */
public class TorrentSortingComparator implements Comparator<TorrentListItem> {
    private final TorrentSorting mSorting;

    public TorrentSortingComparator(TorrentSorting sorting) {
        mSorting = sorting;
    }

    @Override
    public int compare(TorrentListItem item1, TorrentListItem item2) {
        int result;
        switch (mSorting.getColumn()) {
            case SIZE:
                result = Long.compare(item1.totalBytes, item2.totalBytes);
                break;
            case PROGRESS:
                result = Integer.compare(item1.progress, item2.progress);
                break;
            case SPEED:
                result = Long.compare(item1.downloadSpeed, item2.downloadSpeed);
                break;
            case NAME:
            // NAME, and any column without a case of its own, falls back to comparing names.
            default:
                result = String.CASE_INSENSITIVE_ORDER.compare(item1.name, item2.name);
                break;
        }
        // DESC negates the result. Sizes 10 and 20 give -1 ascending and 1 descending, so in
        // descending order the larger row comes first.
        return mSorting.getDirection() == TorrentSorting.Direction.DESC ? -result : result;
    }
}
