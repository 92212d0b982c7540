/*
 * Shows one app's detail screen from an AppModel that comes from the launching intent or from
 * saved state, and finishes at once if neither holds one. onCreate wires a horizontal screenshot
 * list with a swipe hint, plus share and install buttons, then fills the views through setData. A
 * LoaderCallbackContainer keyed by the model's ids calls setData again when its load completes,
 * and ApiUtils.getApp is asked for the app. setStar turns the numeric rating into five star
 * images, and the model is put back into the instance state under "appModel" so a recreated
 * activity can restore it.
 */
package lib.app.store.app_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import lib.app.store.R;
import lib.app.store.models.AppModel;
import lib.app.store.models.LoaderCallbackContainer;
import lib.app.store.utils.ApiUtils;
import lib.app.store.utils.InstallUtils;
import lib.app.store.utils.OnSingleClickListener;
import lib.app.store.utils.ShareUtils;
import lib.app.store.utils.Utils;

public class AppActivity extends AppCompatActivity {
	private AppModel mAppModel;
	private RecyclerView mRecyclerView;
	private ImageView swipeHint;
	private RelativeLayout screenBox;
	LoaderCallbackContainer<AppModel> mLoaderCallbackContainer;

	/**
	 * Looks the app up by id and opens the screen only when a non-null model comes back, so a null
	 * result shows nothing.
	 */
	public static void show(final Context context, final String appId) {
		ApiUtils.getAppById(context, appId, new ApiUtils.OnGetAppModelListener() {
			@Override
			public void onGetAppModel(AppModel appModel) {
				if (appModel != null)
					AppActivity.show(context, appModel);
			}
		});
	}

	public static void show(Context context, AppModel appModel) {
		Intent intent = new Intent(context, AppActivity.class);
		intent.putExtra("appModel", appModel);
		// NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.activity_app);

		// A fresh launch reads the model from the intent, while a recreated activity uses the copy
		// saved in onSaveInstanceState.
		if (state == null)
			mAppModel = getIntent().getParcelableExtra("appModel");
		else
			mAppModel = state.getParcelable("appModel");

		// Without a model nothing on this screen can be filled, so the activity closes before any
		// views are wired.
		if (mAppModel == null) {
			finish();
			return;
		}

		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		if (mRecyclerView != null) {
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			mRecyclerView.setLayoutManager(linearLayoutManager);
		}

		swipeHint = (ImageView) findViewById(R.id.swipe_hint);
		screenBox = (RelativeLayout) findViewById(R.id.screen_box);
		// The hint is shown only while the list sits at its start with more content to the right.
		// For example, with extent 500 and range 1200, offset 0 shows it and offset 300 hides it.
		// At offset 700, 700+500 is not below 1200, so visibility is left as it was.
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int screenWidth = recyclerView.computeHorizontalScrollExtent();
				int scrollOffset = recyclerView.computeHorizontalScrollOffset();
				int maxRange = recyclerView.computeHorizontalScrollRange();

				if (scrollOffset + screenWidth < maxRange) {
					if (scrollOffset == 0)
						swipeHint.setVisibility(View.VISIBLE);
					else
						swipeHint.setVisibility(View.GONE);
				}
			}
		});

		final View shareButton = findViewById(R.id.vk_share_button);
		shareButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View view) {
				ShareUtils.share(AppActivity.this, mAppModel.getDesc(), mAppModel.getFirstImage());
			}
		});
		final View installButton = findViewById(R.id.install_button);
		installButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View view) {
				final View progressBar = findViewById(R.id.progress_bar);
				// Both buttons stay disabled and the progress bar stays visible until InstallUtils
				// reports the end of the install, which blocks a second install or share
				// meanwhile.
				installButton.setEnabled(false);
				shareButton.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);
				InstallUtils.install(AppActivity.this, mAppModel.getDirectUrl(), new InstallUtils.OnInstallListener() {
					@Override
					public void onEndInstall() {
						progressBar.setVisibility(View.GONE);
						installButton.setEnabled(true);
						shareButton.setEnabled(true);
					}
				});
			}
		});

		// Fills the screen from the model already in hand before the loader or request returns.
		setData();

		// The loader uses hashCode() as its id and queries AppModel rows whose _id matches the
		// model's ids. On completion it redraws from mAppModel.
		mLoaderCallbackContainer = new LoaderCallbackContainer<AppModel>(this, hashCode(), AppModel.class,
				"_id=?", new String[]{mAppModel.getIds()}, "") {
			@Override
			public void onLoadComplete(ArrayList<AppModel> appModels) {
				setData();
			}
		};

		ApiUtils.getApp(this, mAppModel);
		swipeHint.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the toolbar, texts, poster, screenshots and stars from mAppModel. It can run
	 * repeatedly because each call overwrites view contents and sets a fresh screenshot adapter.
	 */
	private void setData() {
		Toolbar actionBar = (Toolbar) findViewById(R.id.action_bar);
		actionBar.setTitle(mAppModel.getTitle());
		setSupportActionBar(actionBar);
		actionBar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color));

		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		((TextView) findViewById(R.id.title_text_view)).setText(mAppModel.getTitle());
		((TextView) findViewById(R.id.size_text_view)).setText(mAppModel.getSizePrintable(this));
		((TextView) findViewById(R.id.installs_text_view)).setText(mAppModel.getInstallsPrintable(this));
		((TextView) findViewById(R.id.desc_text_view)).setText(mAppModel.getDesc());
		Utils.loadAppImage((ImageView) findViewById(R.id.image_view), mAppModel.getPosterUrl());

		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		if (mRecyclerView != null) {
			// An empty images array hides the whole screenshot box instead of showing an empty
			// list.
			if (mAppModel.getImages().length() == 0)
				screenBox.setVisibility(View.GONE);
			else {
				screenBox.setVisibility(View.VISIBLE);
				mRecyclerView.setAdapter(new AppImagesAdapter(mAppModel));
			}
		}

		// Each of the five star views is set from the same rating by its position, 0 to 4.
		setStar(R.id.rating_image_view0, 0);
		setStar(R.id.rating_image_view1, 1);
		setStar(R.id.rating_image_view2, 2);
		setStar(R.id.rating_image_view3, 3);
		setStar(R.id.rating_image_view4, 4);
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Saved so onCreate can restore the model after the activity is recreated.
		state.putParcelable("appModel", mAppModel);
	}

	@Override
	protected void onDestroy() {
		// Not created when the activity finished early without a model
		if (mLoaderCallbackContainer != null)
			mLoaderCallbackContainer.destroy(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The toolbar's up arrow just closes this screen.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stars below the integer part of the rating are full (star5) and stars above it are empty
	 * (star1). The star at the integer part is picked by the fraction in steps of 0.2. With rating
	 * 3.5, stars 0 to 2 are full, star 3 gets star3 and star 4 gets star1.
	 */
	private void setStar(int view, int i) {
		double rating = mAppModel.getRating();
		int the = (int) mAppModel.getRating();
		ImageView imageView = (ImageView) findViewById(view);
		if (i < the)
			imageView.setImageResource(R.drawable.star5);
		else if (i > the)
			imageView.setImageResource(R.drawable.star1);
		else {
			// Only the fractional remainder is left here, for example 3.5 - 3 = 0.5.
			rating -= the;
			if (rating < 0.2)
				imageView.setImageResource(R.drawable.star1);
			else if (rating < 0.4)
				imageView.setImageResource(R.drawable.star2);
			else if (rating < 0.6)
				imageView.setImageResource(R.drawable.star3);
			else if (rating < 0.8)
				imageView.setImageResource(R.drawable.star4);
			else
				imageView.setImageResource(R.drawable.star5);
		}
	}
}
