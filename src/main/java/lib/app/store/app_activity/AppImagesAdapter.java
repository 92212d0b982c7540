/*
 * Feeds an app's image entries into a horizontal list of image views, and a tap on one opens
 * ImagesActivity at that position with the model. The constructor converts each JSON array entry
 * to a string into the inherited mDatas list and then refreshes the list. Bundle save and load do
 * nothing, since the list is rebuilt from the model each time.
 */
package lib.app.store.app_activity;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import lib.app.store.R;
import lib.app.store.images_activity.ImagesActivity;
import lib.app.store.models.AppModel;
import lib.app.store.utils.RecyclerViewAdapter;
import lib.app.store.utils.Utils;
import lib.app.store.view.ResizableImageView;

import org.json.JSONArray;

public class AppImagesAdapter extends RecyclerViewAdapter {
	private AppModel mAppModel;

	public AppImagesAdapter(AppModel appModel) {
		mAppModel = appModel;
		JSONArray images = mAppModel.getImages();
		mDatas = new ArrayList<>(images.length());
		for (int index = 0; index < images.length(); index++) {
			// An entry that throws during conversion is logged and left out, so the entries after
			// it move down one index.
			try {
				mDatas.add(Utils.obj2string(images.get(index)));
			} catch (Exception e) {
				Utils.printStackTrace(e);
			}
		}
		notifyDataSetChangedSafety();
	}

	@Override
	protected RecyclerView.ViewHolder createHolder(ViewGroup parent, int type) {
		Context context = parent.getContext();
		ImageView imageView = new ResizableImageView(context);
		// Width and height both use app_images_height, so each cell starts square.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
			context.getResources().getDimensionPixelSize(R.dimen.app_images_height),
			context.getResources().getDimensionPixelSize(R.dimen.app_images_height)
		);
		imageView.setLayoutParams(layoutParams);

		return new RecyclerView.ViewHolder(imageView) {
		};
	}

	@Override
	public int getItemType(int position) {
		// All items share one view type.
		return 0;
	}

	@Override
	public void bind(RecyclerView.ViewHolder viewHolder, final int position) {
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position captured at bind time is passed on so the gallery can open at the
				// tapped image.
				ImagesActivity.show(view.getContext(), position, mAppModel);
			}
		});
		Utils.loadImage((ImageView) viewHolder.itemView, (String) mDatas.get(position));
	}

	@Override
	public void saveToBundle(Context context, Bundle bundle) {

	}

	@Override
	public void loadFromBundle(Context context, Bundle bundle) {

	}
}
