/*
 * Renders one tour page. newInstance stores the page position in the fragment's arguments,
 * onCreate builds the image display options, and onCreateView inflates the page layout and asks
 * the shared image loader to show the drawable for that position. A fragment must be created
 * through newInstance, because onCreateView reads the position from the arguments.
 */
package com.obsatec.android.tours;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obsatec.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class FastTourFragment extends Fragment {

	public static final String FTA_KEY = "fta_key";

	public static final int FTA_ONE = 0;
	public static final int FTA_TWO = 1;
	public static final int FTA_THREE = 2;

	/**
	 * The tour adapter uses this as its page count, and positions 0 to 2 each have a matching
	 * image below.
	 */
	public static final int FTA_TAB_COUNT = 3;

    private DisplayImageOptions options;

	public static FastTourFragment newInstance(int position) {
		FastTourFragment f = new FastTourFragment();
		Bundle b = new Bundle();
		b.putInt(FTA_KEY, position);
		f.setArguments(b);
		return f;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The image view is reset before loading, results are cached on disk, images are scaled
        // exactly and EXIF orientation is honoured. RGB_565 decoding uses two bytes per pixel and
        // has no alpha.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();


    }

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        final ImageLoader imageLoader = ImageLoader.getInstance();
        // The singleton loader is initialised here, before this method makes any displayImage
        // call.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        View v = inflater.inflate(R.layout.fta_tab, container, false);
		ImageView iv = (ImageView) v.findViewById(R.id.FTAimage);

        int helpTab = getArguments().getInt(FTA_KEY);

        // A position outside 0 to 2 matches no case, so the page is returned without any image
        // requested.
        switch (helpTab) {
            case FTA_ONE:
                imageLoader.displayImage("drawable://"+R.drawable.tour_fast1, iv, options);
                break;
            case FTA_TWO:
                imageLoader.displayImage("drawable://"+R.drawable.tour_fast2, iv, options);
                break;
            case FTA_THREE:
                imageLoader.displayImage("drawable://"+R.drawable.tour_fast3, iv, options);
                break;
        }

		return v;
	}
}
