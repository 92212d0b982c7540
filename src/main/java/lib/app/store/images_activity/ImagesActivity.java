/*
 * Full-screen viewer for an app's screenshot URLs, started through show with a start index and a
 * parcelled AppModel. onCreate picks one of two layouts from the device RAM reading. One is a
 * ViewPager with one TouchImageView page per URL; the other is a single container whose image is
 * swapped by next and prev buttons through ImagePagerAdapter2. Both paths share mUrls, the tap
 * listener that toggles the system UI, and the vertical-swipe listener that closes the screen.
 * mHideHandler hides the UI shortly after creation, and again 3000 ms after each time it becomes
 * visible.
 */
package lib.app.store.images_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import lib.app.store.R;
import lib.app.store.models.AppModel;
import lib.app.store.utils.DepthPageTransformer;
import lib.app.store.utils.OnSingleClickListener;
import lib.app.store.utils.SystemUiHider;
import lib.app.store.utils.Utils;
import lib.app.store.view.TouchImageView;
import lib.app.store.view.ViewPagerIndicator;

import org.json.JSONArray;

public class ImagesActivity extends Activity {

    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;


    private static final int HIDER_FLAGS = 0;
    private AppModel mAppModel;
    private SystemUiHider mSystemUiHider;

    private ViewPager mViewPager;
    private ViewPagerIndicator mViewPagerIndicator;
    private View mNextButton;
    private View mPrevButton;
    private ImagePagerAdapter2 mAdapter2;
    private ArrayList<String> mUrls = new ArrayList<>();

    /**
     * Both extras are read back in onCreate under these same keys; if appModel is null there, the
     * screen finishes at once.
     */
    public static void show(Context context, int initIndex, AppModel appModel){
        Intent intent = new Intent(context, ImagesActivity.class);
        intent.putExtra("initIndex", initIndex);
        intent.putExtra("appModel", appModel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Readings above 700000000 get the swipeable ViewPager layout. Any other reading gets the
        // layout without a pager, where mViewPager below stays null and selects the button path.
        final boolean isViewPager = Utils.getPhoneRam(this) > 700000000;
        setContentView(isViewPager? R.layout.activity_images: R.layout.activity_images2);
        mViewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.view_pager_indicator);
        mViewPager = (ViewPager)findViewById(R.id.view_pager);
        // The hider is bound to the pager, or to image_block when the lighter layout has no pager.
        mSystemUiHider = SystemUiHider.getInstance(this, mViewPager == null? findViewById(R.id.image_block): mViewPager, HIDER_FLAGS);
        mSystemUiHider.setup();
        mSystemUiHider.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
            @Override
            public void onVisibilityChange(boolean visible) {
                int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
                // When hidden, the indicator slides down by its own height plus 8 dp so it leaves
                // the screen. When shown, it returns to 0 and the 3000 ms auto-hide is restarted.
                int t = visible? 0: mViewPagerIndicator.getHeight() + Utils.DPtoPixels(ImagesActivity.this, 8);
                mViewPagerIndicator.animate().translationY(t).setDuration(animTime);
                if (visible) delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
        });
        int initIndex = 0;
        // On recreation the saved index and model take precedence over the intent, so the viewer
        // reopens on the image that was showing.
        if (savedInstanceState == null){
            initIndex = getIntent().getIntExtra("initIndex", 0);
            mAppModel = getIntent().getParcelableExtra("appModel");
        } else {
            initIndex = savedInstanceState.getInt("initIndex", 0);
            mAppModel = savedInstanceState.getParcelable("appModel");
        }
        // Without a model there is nothing to show, so finish() is called and the rest of setup is
        // skipped.
        if (mAppModel == null){
            finish();
        } else {
            JSONArray jsonArray = mAppModel.getImages();
            // An entry that fails to convert is logged and dropped. Later URLs then shift down one
            // position, and the start index refers to the shortened list.
            for(int i = 0; i < jsonArray.length(); i++){
                try {
                    mUrls.add(Utils.obj2string(jsonArray.get(i)));
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
            }

            if (mViewPager == null) {
                // The constructor clamps initIndex into range and shows that image at once.
                mAdapter2 = new ImagePagerAdapter2(initIndex);
                mNextButton = findViewById(R.id.next_button);
                mNextButton.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        mAdapter2.next();
                        mViewPagerIndicator.setItemIndex(mAdapter2.mItemIndex);
                        setNextPrevVisibility();
                    }
                });
                mPrevButton = findViewById(R.id.prev_button);
                mPrevButton.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        mAdapter2.prev();
                        mViewPagerIndicator.setItemIndex(mAdapter2.mItemIndex);
                        setNextPrevVisibility();
                    }
                });
                // The indicator is set by hand here, because there is no pager to bind it to.
                mViewPagerIndicator.setCount(mUrls.size());
                mViewPagerIndicator.setItemIndex(mAdapter2.mItemIndex);
                setNextPrevVisibility();
            } else {
                ImagePagerAdapter adapter = new ImagePagerAdapter();
                mViewPager.setAdapter(adapter);
                DepthPageTransformer.setToViewPager(mViewPager);
                // Index 0 is already the pager default, so only a later start position needs
                // moving.
                if (initIndex > 0) mViewPager.setCurrentItem(initIndex);
                mViewPagerIndicator.setViewPager(mViewPager);
            }
            // With zero or one image the indicator is removed from the layout.
            mViewPagerIndicator.setVisibility(mUrls.size() <= 1? View.GONE: View.VISIBLE);
        }
    }

    /**
     * Example with 3 URLs: index 0 shows only next, and index 2 shows only prev. With an empty
     * list both buttons are gone, since 0 < -1 is false.
     */
    private void setNextPrevVisibility() {
        mNextButton.setVisibility(mAdapter2.mItemIndex < mUrls.size()-1? View.VISIBLE: View.GONE);
        mPrevButton.setVisibility(mAdapter2.mItemIndex > 0? View.VISIBLE: View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mAppModel != null) {
            // The position comes from whichever layout is active and becomes initIndex on restore.
            // Nothing is saved when the model is null, which matches the finish() path.
            outState.putInt("initIndex", mViewPager == null? mAdapter2.mItemIndex: mViewPager.getCurrentItem());
            outState.putParcelable("appModel", mAppModel);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Schedules the first hide 100 ms after creation completes.
        delayedHide(100);
    }

    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mSystemUiHider.hide();
        }
    };

    /**
     * Removing the pending runnable first keeps at most one hide queued, so each call restarts the
     * countdown instead of adding a second one.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }


    private OnSingleClickListener mToggleClick = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            mSystemUiHider.toggle();
        }
    };

    /**
     * Any vertical swipe closes the viewer; the velocity is not checked.
     */
    private TouchImageView.OnVerticalSwipeListener mOnVerticalSwipe = new TouchImageView.OnVerticalSwipeListener(){
        @Override
        public void onSwipe(float velocity) {
            finish();
        }

    };

    /**
     * Each page is a new TouchImageView that is added to the container and returned as its own
     * key. That is why isViewFromObject compares identity and destroyItem removes the object
     * directly.
     */
    class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mUrls == null? 0: mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            TouchImageView imageView = new TouchImageView(container.getContext());
            View root = imageView;
            container.addView(root, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            final String url = mUrls.get(position);
            Utils.loadImage(imageView, url);
            imageView.setOnClickListener(mToggleClick);
            imageView.setOnVerticalSwipeListener(mOnVerticalSwipe);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    class ImagePagerAdapter2 {
        private int mItemIndex = 0;
        private ViewGroup mContainer;

        public ImagePagerAdapter2(int initValue){
            setItemIndex(initValue);
        }

        public void next()
        {
            setItemIndex(mItemIndex + 1);
        }

        public void prev(){
            setItemIndex(mItemIndex - 1);
        }

        private void setItemIndex(int value)
        {
            // The index is clamped to 0..size-1. With an empty mUrls it stays 0 and no image is
            // shown.
            if (value < 0) value = 0;
            mItemIndex = value >= mUrls.size()? mUrls.size() - 1: value;
            if (mItemIndex < 0) {
                mItemIndex = 0;
                return;
            }
            // The container is looked up on the first display and then reused; it is never looked
            // up while the list is empty.
            if (mContainer == null) {
                mContainer = (ViewGroup)findViewById(R.id.container);
            }
            TouchImageView imageView = new TouchImageView(mContainer.getContext());
            View root = imageView;
            // The old image is removed first, so the container never holds more than one.
            mContainer.removeAllViews();
            mContainer.addView(root, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            final String url = mUrls.get(mItemIndex);
            Utils.loadImage(imageView, url);
            imageView.setOnClickListener(mToggleClick);
            imageView.setOnVerticalSwipeListener(mOnVerticalSwipe);
        }
    }
}
