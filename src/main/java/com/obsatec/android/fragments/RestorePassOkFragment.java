/*
 * A fragment with no logic that inflates its fixed layout.
 */
package com.obsatec.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsatec.android.R;

/**
 * The page after a password reminder was asked for: the instructions are sent.
 */
public class RestorePassOkFragment extends AppFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_restore_pass_ok, container, false);
    }
}
