/*
 * Shows one store tab's apps in a vertical list with pull-to-refresh and paging. The tab index
 * from the fragment arguments selects both the rows the loader reads (tabIndex=?) and the requests
 * sent with ApiUtils.getApps. Models reach the list only through the loader's onLoadComplete,
 * which replaces the adapter data. A pull requests from offset 0, while binding the adapter's
 * progress row requests from the current number of app rows; both completions stop the spinner and
 * hide the progress bar. Scrolling past a threshold tells a hosting StoreActivity to hide or show
 * its toolbar.
 */
package lib.app.store.store_activity;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;

import lib.app.store.R;
import lib.app.store.models.AppModel;
import lib.app.store.models.LoaderCallbackContainer;
import lib.app.store.utils.ApiUtils;
import lib.app.store.utils.Utils;

public class TabFragment extends Fragment {

    /**
     * The argument key for the tab index: newInstance writes it, and onViewCreated reads it.
     */
    public final static String KEY_INDEX = "key.index";

    protected RecyclerView mRecyclerView;
    private StoreAdapter mStoreAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created in onViewCreated and released in onDestroy.
     */
    LoaderCallbackContainer<AppModel> mLoaderCallbackContainer;
    protected ProgressBar mProgressBar;

    private int mTabIndex;

    public static Fragment newInstance(int index) {

        Fragment fragment = new TabFragment();

        Bundle args = new Bundle();

        args.putInt(KEY_INDEX, index);

        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        return inflater.inflate(R.layout.tab_frame, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fragment created without arguments shows tab 0.
        if (getArguments() != null) {

            mTabIndex = getArguments().getInt(KEY_INDEX);
        } else {

            mTabIndex = 0;
        }

        // recycler view
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.addOnScrollListener(mScrollListener);
        }

        // swipe refresher
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swype_refresh_layout);

        if (mSwipeRefreshLayout != null) {

            mSwipeRefreshLayout.setColorSchemeResources(R.color.color_accent);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    TabFragment.this.onPull2Refresh();
                }
            });
        }

        mStoreAdapter = new StoreAdapter(0);
        mStoreAdapter.setStoreAdapterDelegate(new StoreAdapter.StoreAdapterDelegate() {

            @Override
            public void onShowProgress() {

                // Binding the adapter's progress row loads the next page for this tab.
                TabFragment.this.onRefresh();
            }
        });

        mRecyclerView.setAdapter(mStoreAdapter);

        // The fragment's hashCode serves as the loader id, the tab index goes in as a string
        // selection argument, and the last argument is an empty string.
        mLoaderCallbackContainer = new LoaderCallbackContainer<AppModel>(getContext(), hashCode(), AppModel.class,
                "tabIndex=?", new String[]{Integer.toString(mTabIndex)}, "") {

            @Override
            public void onLoadComplete(ArrayList<AppModel> models) {
                // Each completed load replaces the whole adapter list, so the spacer and progress
                // row are rebuilt every time.
                mStoreAdapter.setData(models);
            }
        };

        // progress bar
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The progress bar starts hidden, and stopRefreshing hides it again after each request.
        mProgressBar.setVisibility(View.GONE);

        // Only a fresh creation starts the first fetch; after recreation the adapter is given the
        // saved bundle instead.
        if (savedInstanceState == null) {

            onPull2Refresh();
        } else {

            mStoreAdapter.loadFromBundle(getContext(), savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the loader, using the fragment's current Context.
        mLoaderCallbackContainer.destroy(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mStoreAdapter.saveToBundle(getContext(), outState);
    }

    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            Context context = getContext();

            // Toolbar hiding only works when the host is StoreActivity; any other host is ignored.
            if (context instanceof StoreActivity) {

                StoreActivity storeActivity = (StoreActivity) context;

                // Hiding and showing start only once the scroll offset reaches getHidingOffset.
                // The ±5 pixel dead zone ignores small moves: for example, dy of 3 changes
                // nothing, while dy of 12 hides the toolbar and dy of -12 shows it.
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

    private void onPull2Refresh() {

        // Offset 0 asks for the first page, as on a pull.
        ApiUtils.getApps(getContext(), mTabIndex, 0, new ApiUtils.OnRequestCompleteListener() {

            @Override
            public void onComplete() {

                stopRefreshing();
            }
        });
    }

    private void onRefresh() {

        // The offset is the number of app rows already listed; for example, with 20 rows shown the
        // request starts at 20.
        ApiUtils.getApps(getContext(), mTabIndex, mStoreAdapter.getModelsCountInDatas(),
                new ApiUtils.OnRequestCompleteListener() {

                    @Override
                    public void onComplete() {

                        stopRefreshing();
                    }
                });
    }

    /**
     * Both request paths call this, so the pull spinner and the progress bar are cleared whichever
     * one started the request.
     */
    protected void stopRefreshing() {

        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
    }

    protected int getHidingOffset(Context context) {
        // The threshold is 90 dp, converted to pixels by Utils.DPtoPixels; it is protected, so
        // subclasses can override it.
        return Utils.DPtoPixels(context, 90);
    }
}
