/*
 * Shows one tab of the app list in a vertical RecyclerView with pull-to-refresh. Requests made
 * through ApiUtils.getApps only store AppModel rows and stop the spinners. The rows reach the
 * StoreAdapter through the loader container, which filters them by this tab's index. A pull
 * reloads from offset zero, the adapter's onShowProgress asks for the next page, and scrolling
 * hides or shows the StoreActivity action bar.
 */
package lib.app.store.store_activity;

import android.content.Context;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;

import lib.app.store.R;
import lib.app.store.frames.Frame;
import lib.app.store.models.AppModel;
import lib.app.store.models.LoaderCallbackContainer;
import lib.app.store.utils.ApiUtils;
import lib.app.store.utils.Utils;

public class TabFrame extends Frame {

    /**
     * Its onLoadComplete is the only path by which models reach mStoreAdapter; it is destroyed in
     * onDestroy.
     */
    LoaderCallbackContainer<AppModel> mLoaderCallbackContainer;

    /**
     * Serves as both the request category index and the database selection argument.
     */
    private int mTabIndex;
    private int mToolbarHeight;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    protected ProgressBar mProgressBar;
    private StoreAdapter mStoreAdapter;
    protected RecyclerView mRecyclerView;


    public TabFrame(int tabIndex, int toolbarHeight) {
        mTabIndex = tabIndex;
        mToolbarHeight = toolbarHeight;
    }


    @Override
    protected int getLayout() {
        return R.layout.tab_frame;
    }

    @Override
    public void instantiate(ViewGroup container, Bundle savedInstanceState) {
        super.instantiate(container, savedInstanceState);

        mRecyclerView = (RecyclerView) mRoot.findViewById(R.id.recycler_view);
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.addOnScrollListener(mScrollListener);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) mRoot.findViewById(R.id.swype_refresh_layout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.color_accent);
            // The spinner moves from just under the toolbar to 50 dp below it; with a 56 px
            // toolbar at density 2 it goes from 56 to 156 px.
            mSwipeRefreshLayout.setProgressViewOffset(false, mToolbarHeight, mToolbarHeight + Utils.DPtoPixels(getContext(), 50));
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onPull2Refresh();
                }
            });
        }

        mStoreAdapter = new StoreAdapter(mToolbarHeight);
        mStoreAdapter.setStoreAdapterDelegate(new StoreAdapter.StoreAdapterDelegate() {
            @Override
            public void onShowProgress() {
                onRefresh();
            }
        });
        mRecyclerView.setAdapter(mStoreAdapter);

        mLoaderCallbackContainer = new LoaderCallbackContainer<AppModel>(getContext(), this.hashCode(), AppModel.class, "tabIndex=?", new String[]{Integer.toString(mTabIndex)}, "") {
            @Override
            public void onLoadComplete(ArrayList<AppModel> models) {
                mStoreAdapter.setData(models);
            }
        };

        mProgressBar = (ProgressBar) mRoot.findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.GONE);

        // A fresh start requests page zero, which also clears this tab's stored rows; a restored
        // frame refills the adapter from the bundle without a request.
        if (savedInstanceState == null) {
            onPull2Refresh();
        } else {
            mTabIndex = savedInstanceState.getInt("mTabIndex");
            mStoreAdapter.loadFromBundle(getContext(), savedInstanceState);
        }
    }

    @Override
    public void onDestroy(ViewGroup container) {
        mLoaderCallbackContainer.destroy(getContext());
        super.onDestroy(container);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("mTabIndex", mTabIndex);
        mStoreAdapter.saveToBundle(getContext(), outState);
    }


    /*          Request                         */
    private void onPull2Refresh() {
        // Offset zero means page 0, and ApiUtils then deletes the tab's rows before storing the
        // new ones.
        ApiUtils.getApps(getContext(), mTabIndex, 0, new ApiUtils.OnRequestCompleteListener() {
            @Override
            public void onComplete() {
                stopRefreshing();
            }
        });
    }

    private void onRefresh() {
        // The offset is the adapter's model count, which ApiUtils divides by 10; holding 23 models
        // asks for page 2.
        ApiUtils.getApps(getContext(), mTabIndex, mStoreAdapter.getModelsCountInDatas(), new ApiUtils.OnRequestCompleteListener() {
            @Override
            public void onComplete() {
                stopRefreshing();
            }
        });
    }

    /**
     * Runs after either request, successful or not, and clears both the pull spinner and the
     * progress bar.
     */
    protected void stopRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
    }


    /***************** ScrollListener *****************/
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            Context context = TabFrame.this.getContext();
            if (context instanceof StoreActivity) {
                StoreActivity storeActivity = (StoreActivity) context;
                // Only positions past the hiding offset count. A move of more than 5 px down hides
                // the action bar and more than 5 px up shows it; smaller steps change nothing, so
                // jitter doesn't toggle it.
                if (recyclerView.computeVerticalScrollOffset() >= getHidingOffset(context)) {
                    if (dy > 5) {
                        storeActivity.hideActionBar();
                    } else if (dy < -5) {
                        storeActivity.showActionBar();
                    }
                }
            }
        }
    };

    /**
     * 90 dp in pixels, e.g. 270 px at density 3; subclasses may override it.
     */
    protected int getHidingOffset(Context context) {
        return Utils.DPtoPixels(context, 90);
    }
}
