/*
 * Holds an immutable pair of column and direction, which TorrentSortingComparator reads on every
 * comparison.
 */
package com.obsatec.android.core.sorting;

/**
 * How the torrent list is ordered: by which value, and which way.
 */
public class TorrentSorting {

    public enum SortingColumns {
        NAME,
        SIZE,
        PROGRESS,
        SPEED
    }

    public enum Direction {
        ASC,
        DESC
    }

    /**
     * Final, so a new ordering needs a new TorrentSorting instance.
     */
    private final SortingColumns mColumn;
    private final Direction mDirection;

    public TorrentSorting(SortingColumns column, Direction direction) {
        mColumn = column;
        mDirection = direction;
    }

    public SortingColumns getColumn() {
        return mColumn;
    }

    public Direction getDirection() {
        return mDirection;
    }
}
