/*
 * newInstance stores the image URL in the arguments. onCreateView reads it back and builds a plain
 * ImageView, which loadImage fills, with image_not_loaded as the fallback drawable.
 */
package com.obsatec.android.catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.calvotor.common_lib.utils.extensions.ImageViewKtKt;
import com.obsatec.android.R;

/**
 * One image of the image viewer (a poster or a screenshot), loaded from its URL.
 */
public class MGImageViewerFragment extends Fragment {

    public static MGImageViewerFragment newInstance(String imageUrl) {
        MGImageViewerFragment fragment = new MGImageViewerFragment();
        Bundle args = new Bundle();
        // The URL is kept in the arguments, not a field, so it is still there when the system
        // recreates the fragment.
        args.putString("imageUrl", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageViewKtKt.loadImage(image, getArguments().getString("imageUrl"), R.drawable.image_not_loaded);
        return image;
    }
}
