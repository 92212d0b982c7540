/*
 * Base for a page whose view is inflated from getLayout() and added to a container on instantiate,
 * then removed again on onDestroy. getView and getContext read that root view, so getContext needs
 * instantiate to have run first. The state Bundle passed to instantiate is not read here, and
 * onSaveInstanceState saves nothing unless a subclass overrides it.
 */
package lib.app.store.frames;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@Deprecated
public abstract class Frame {
	protected View mRoot;

	public void instantiate(ViewGroup container, Bundle state) {
		Context context = container.getContext();
		// Inflates without attaching, then adds the view explicitly, so the container's layout
		// params apply without a double add.
		mRoot = LayoutInflater.from(context).inflate(getLayout(), container, false);
		container.addView(mRoot);
	}

	public void onDestroy(ViewGroup container) {
		if (mRoot != null)
			container.removeView(mRoot);
	}

	public void onSaveInstanceState(Bundle state) {

	}

	public View getView() {
		return mRoot;
	}

	public Context getContext() {
		return mRoot.getContext();
	}

	protected abstract int getLayout();
}
