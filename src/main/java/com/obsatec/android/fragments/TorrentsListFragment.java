package com.obsatec.android.fragments;

/**
 * The tabs of the downloads list (TorrentsFragment); the older list in torrents/ lists the same
 * torrents by its LIST_TYPE_* numbers.
 */
public class TorrentsListFragment {

    public enum TabType {
        ALL, LOADED, COMPLETED
    }
}
