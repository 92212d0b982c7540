package com.obsatec.android.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the program's fragments.
 */
public class AppFragment extends Fragment {
}
