/*
 * PagerAdapter whose pages are Frame objects held in mFrames by position, with each page's saved
 * state in mBundles. destroyItem saves a frame's state into its position's bundle before removing
 * it, and instantiateItem hands that bundle back when the frame is created again. saveState first
 * flushes live frames into bundles, then packs every bundle into one Bundle with a "keys" list,
 * and restoreState rebuilds mBundles from that. Subclasses supply each page through createFrame.
 */
package lib.app.store.frames;

import android.os.Bundle;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

@Deprecated
public abstract class FramePagerAdapter extends PagerAdapter {
	private SparseArray<Bundle> mBundles = new SparseArray<Bundle>();
	protected SparseArray<Frame> mFrames = new SparseArray<Frame>();

	@Override
	public Parcelable saveState() {
		Bundle bundle = new Bundle();
		// Live frames save first, so the packed state also covers pages currently on screen.
		for (int index = 0; index < mFrames.size(); index++) {
			int position = mFrames.keyAt(index);
			Bundle frameBundle = new Bundle();
			mFrames.get(position).onSaveInstanceState(frameBundle);
			mBundles.put(position, frameBundle);
		}

		int size = mBundles.size();
		if (size > 0) {
			ArrayList<Integer> keys = new ArrayList<Integer>(size);
			for (int index = 0; index < size; index++) {
				int key = mBundles.keyAt(index);
				keys.add(key);
				// Each page's bundle is stored under "bundle_" plus its position, for example
				// "bundle_2", and keys lists the positions to read back.
				bundle.putBundle("bundle_" + key, mBundles.get(key));
			}
			bundle.putIntegerArrayList("keys", keys);
		}
		return bundle;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// It always starts from an empty map, so a state that is null or not a Bundle drops any
		// earlier page state.
		mBundles = new SparseArray<Bundle>();
		if (state instanceof Bundle) {
			Bundle bundle = ((Bundle) state);
			if (bundle.containsKey("keys")) {
				ArrayList<Integer> keys = bundle.getIntegerArrayList("keys");
				for (int key : keys)
					mBundles.put(key, bundle.getBundle("bundle_" + key));
			}
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Frame frame = mFrames.get(position);
		// A frame already live at this position is returned unchanged. Only a newly created frame
		// receives the saved bundle, which is null for a position never saved.
		if (frame == null) {
			mFrames.put(position, frame = createFrame(container, position));
			frame.instantiate(container, mBundles.get(position));
		}
		return frame;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object o) {
		Bundle frameBundle = mBundles.get(position);
		// Reuses the position's existing bundle so the frame saves into the same object that
		// instantiateItem would later hand back.
		if (frameBundle == null) {
			frameBundle = new Bundle();
			mBundles.put(position, frameBundle);
		}
		Frame frame = (Frame) o;
		frame.onSaveInstanceState(frameBundle);
		frame.onDestroy(container);
		mFrames.remove(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// Matches a page by the identity of its root view.
		return ((Frame) o).getView() == view;
	}

	protected abstract Frame createFrame(ViewGroup container, int position);
}
