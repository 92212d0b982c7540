/*
 * Shows one page of the start tour. The layout resource given to newInstance is stored in the
 * arguments and inflated in onCreateView. If that layout has a close_button view, its clicks are
 * forwarded to the listener set through setOnClickListener, so the owner can dismiss the tour.
 */
package com.obsatec.android.tours;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsatec.android.R;
import com.obsatec.android.fragments.AppFragment;

public class StartTourFragment extends AppFragment {

    public static final String LAYOUT_ID = "layout_id";

    public static StartTourFragment newInstance(int layoutId) {
        final StartTourFragment mainTourFragment = new StartTourFragment();

        final Bundle args = new Bundle();
        args.putInt(LAYOUT_ID, layoutId);

        mainTourFragment.setArguments(args);
        return mainTourFragment;
    }

    public StartTourFragment() {}

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = null;
        try {
            // Any exception from inflation or view lookup is swallowed below, and the method
            // returns view as it then stands. That is null if inflate itself threw.
            view = inflater.inflate(getArguments().getInt(LAYOUT_ID), container, false);
            final View closeView = view.findViewById(R.id.close_button);
            if (closeView != null) {
                closeView.setOnClickListener(v -> {
                    // The listener is read at click time, so it may be set after the view is
                    // created. Clicks before it is set do nothing.
                    if (closeListener != null) {
                        closeListener.onClick(v);
                    }
                });
            }
        } catch (final Throwable e) {
            // do nothing
        }
        return view;
    }

    private View.OnClickListener closeListener;
    public void setOnClickListener(final View.OnClickListener listener) {
        this.closeListener = listener;
    }
}
