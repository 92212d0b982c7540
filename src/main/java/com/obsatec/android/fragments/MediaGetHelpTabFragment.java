/*
 * Shows one fixed help layout, chosen by the position newInstance stores in its arguments.
 */
package com.obsatec.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsatec.android.R;

/**
 * One page of the help: adding torrents, the downloads list or search, by its position.
 */
public class MediaGetHelpTabFragment extends AppFragment {

    private static final String POSITION = "position";

    /**
     * The position indexes this array: 0 is adding torrents, 1 downloads, 2 search. Any other
     * position throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] LAYOUTS = {
            R.layout.mg_help_addtorrent,
            R.layout.mg_help_downloads,
            R.layout.mg_help_search
    };

    public static MediaGetHelpTabFragment newInstance(int position) {
        MediaGetHelpTabFragment fragment = new MediaGetHelpTabFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments exist only when the fragment is built through newInstance, and this line
        // relies on that.
        return inflater.inflate(LAYOUTS[getArguments().getInt(POSITION)], container, false);
    }
}
