/*
 * Shows one paged catalog list, either "new" or "popular", loaded from an XML feed. newInstance
 * stores the tab, genre, view type and feed URL in the arguments. onCreate builds the final URL
 * and restores the items, page counter and footer flag from saved state. onViewCreated wires the
 * grid, a "load more" button and spinner footer, and a retry screen, then starts the first load
 * when the list is empty. Each DataLoader fetches page pagesLoaded in the background, then on the
 * UI thread appends entries to the items list the adapter shares, advances the counter and drops
 * the footer after the last page.
 */
package com.obsatec.android.catalog;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obsatec.android.MediaGetApplication;
import com.obsatec.android.R;
import com.obsatec.android.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MGCatalogTabFragment extends Fragment {

    /**
     * Argument keys, written by newInstance and read in onCreate and in the load-more click
     * handler.
     */
    private static final String TAB_TAG = "catalogTab";

    private static final String TAB_GENRE = "catalogTabGenre";

    private static final String TAB_URL = "catalogTabUrl";

    private static final String TAB_VIEW_TYPE = "catalogTabViewType";

    /**
     * Saved-state keys, written in onSaveInstanceState and read in onCreate only when a saved
     * bundle exists.
     */
    private static final String KEY_ITEMS = "key_items";

    private static final String KEY_LOAD_MORE_FLAG = "key_load_more_flag";

    private static final String KEY_PAGES_LOADED = "key_pages_loaded";

    public static final int TAB_NEW = 0;

    public static final int TAB_POPULAR = 1;

    /**
     * Matches page_size=12 in both feed URLs; a response with fewer entries is taken as the final
     * page.
     */
    public static final int PAGE_ITEM_COUNT = 12;

    private HeaderFooterGridView mGridView;

    private MGCatalogTabFragmentAdapter mGridViewAdapter;

    /**
     * The adapter holds this same list instance, so appending here and calling
     * notifyDataSetChanged is how new rows appear.
     */
    private List<MGdataObj> items;

    private ProgressBar loadMoreBar;

    private Button loadMoreBtn;

    private DataLoader mLoadTask;

    /**
     * -1 means unknown. It is set from the first successful response's pagecount attribute and is
     * never saved with the instance state.
     */
    private int totalPages = -1;

    /**
     * Changed only through setFooterViewLoading; the load-more click checks it so a second task
     * does not start while one is showing as running.
     */
    private boolean loading = false;

    /**
     * True while more pages may exist; it decides whether the footer is attached and is persisted
     * across recreation.
     */
    private boolean showLoadMoreBtn;

    private RelativeLayout mGlobalProgressBar;

    private String currentTabURL;

    private int currentTabViewType;

    private LinearLayout loadingFailedScreen = null;

    /**
     * Counts the pages appended so far and doubles as the zero-based page number requested next;
     * it only advances on success.
     */
    private int pagesLoaded;

    // текущий таб
    // 0 - таб 1
    // 1 - таб 2 и т.д
    public static MGCatalogTabFragment newInstance(int tab) {
        // Genre 0 means no genre filter; onCreate only appends a genre parameter when the value is
        // non-zero.
        return MGCatalogTabFragment.newInstance(tab, 0);
    }

    public static MGCatalogTabFragment newInstance(int tab, int genre) {
        MGCatalogTabFragment pageFragment = new MGCatalogTabFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_TAG, tab);
        args.putInt(TAB_GENRE, genre);

        // The tab fixes both layout and feed: new uses the grid layout with a sort=new query,
        // popular uses the line layout without a sort parameter.
        switch (tab) {
            case TAB_NEW:
                args.putInt(TAB_VIEW_TYPE, MGCatalogTabFragmentAdapter.VIEW_GRID);
                args.putString(TAB_URL, "http://movies.mgshare.com/xml/entries.php?cat=games,utils&android=yes&poster_shape=square&sort=new&page_size=12");
                break;
            case TAB_POPULAR:
                args.putInt(TAB_VIEW_TYPE, MGCatalogTabFragmentAdapter.VIEW_LINE);
                args.putString(TAB_URL, "http://movies.mgshare.com/xml/entries.php?cat=games,utils&android=yes&poster_shape=square&page_size=12");
                break;
        }

        pageFragment.setArguments(args);
        return pageFragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        currentTabURL = getArguments().getString(TAB_URL);
        currentTabViewType = getArguments().getInt(TAB_VIEW_TYPE);

        // смотрим тип жанра и соответствующим образом меняем URL для запроса данных
        int currentTabGenre = getArguments().getInt(TAB_GENRE);
        if (currentTabGenre != 0) {
            // For example, genre 5 turns the stored URL into URL + "&genre=5"; the page parameter
            // is appended later, per request.
            currentTabURL += "&genre=" + currentTabGenre;
        }

        if (savedInstanceState == null) {
            items = new ArrayList<MGdataObj>();
            pagesLoaded = 0;
            showLoadMoreBtn = true;
        } else {
            // The list comes back as the one saved in onSaveInstanceState, which is why the
            // unchecked cast is suppressed.
            items = (ArrayList<MGdataObj>) savedInstanceState.getSerializable(KEY_ITEMS);
            pagesLoaded = savedInstanceState.getInt(KEY_PAGES_LOADED);
            showLoadMoreBtn = savedInstanceState.getBoolean(KEY_LOAD_MORE_FLAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = null;
        // Both layouts must contain progress_bar, load_failed_layout, load_failed_btn and
        // catalogGridView, since onViewCreated looks them up whichever one is inflated.
        if (currentTabViewType == MGCatalogTabFragmentAdapter.VIEW_LINE) {
            v = inflater.inflate(R.layout.catalog_gridview_line, container, false);
        } else if (currentTabViewType == MGCatalogTabFragmentAdapter.VIEW_GRID) {
            v = inflater.inflate(R.layout.catalog_gridview_grid, container, false);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGlobalProgressBar = ((RelativeLayout) view.findViewById(R.id.progress_bar));
        // With restored items there is nothing left to wait for, so the full-screen spinner is
        // hidden at once.
        if (items.size() > 0) {
            mGlobalProgressBar.setVisibility(View.GONE);
        }

        loadingFailedScreen = ((LinearLayout) view.findViewById(R.id.load_failed_layout));
        Button loadingFailedBtn = (Button) view.findViewById(R.id.load_failed_btn);
        loadingFailedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry requests the same page again, because pagesLoaded is not advanced when a
                // load fails.
                mGlobalProgressBar.setVisibility(View.VISIBLE);
                loadingFailedScreen.setVisibility(View.GONE);
                startLoadingTask();
            }
        });

        mGridView = (HeaderFooterGridView) view.findViewById(R.id.catalogGridView);

        mGridViewAdapter = new MGCatalogTabFragmentAdapter(getActivity(), items, currentTabViewType);

        // The footer widgets are built in code and start hidden; setFooterViewLoading decides
        // which of the two is visible.
        loadMoreBar = new ProgressBar(getActivity());
        loadMoreBar.setVisibility(View.GONE);

        loadMoreBtn = new Button(getActivity());
        loadMoreBtn.setText(R.string.catalog_btn_load_more);
        loadMoreBtn.setVisibility(View.GONE);

        loadMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoading()) {
                    MediaGetApplication.analyticsUserEvent(
                            "Catalog_Actions",
                            "Load_More",
                            getArguments().getInt(TAB_TAG) == TAB_NEW ? "New" : "Popular");
                    // отобразить лоадер и вызвать метод ещё раз
                    setFooterViewLoading(true);
                    startLoadingTask();
                }
            }
        });

        if (showLoadMoreBtn) {
            // The footer is attached only while more pages may exist. setFooterViewLoading(false)
            // then shows the button and clears the loading flag.
            mGridView.addFooterView(loadMoreBar);
            mGridView.addFooterView(loadMoreBtn);
            setFooterViewLoading(false);
        }

        mGridView.setAdapter(mGridViewAdapter);

        // Only an empty list triggers a network load, so a restored or retained list is shown
        // without refetching.
        if (items.isEmpty()) startLoadingTask();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the list lets recreation restore the grid without reloading. totalPages is not
        // saved and stays -1 until the next successful load reads it again.
        outState.putSerializable(KEY_ITEMS, (Serializable)items);
        outState.putBoolean(KEY_LOAD_MORE_FLAG, showLoadMoreBtn);
        outState.putInt(KEY_PAGES_LOADED, pagesLoaded);
    }


    /** Вот этот метод нужен при перевороте экрана! */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching and reattaching destroys and recreates this fragment's view so the layout is
        // inflated again for the new configuration. The fields, including items and pagesLoaded,
        // stay on the same instance.
        FragmentTransaction fragTransaction =  getFragmentManager().beginTransaction();
        fragTransaction.detach(this);
        fragTransaction.attach(this);
        fragTransaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // AsyncTask skips onPostExecute for a cancelled task, so a load that ends after
        // destruction does not touch the views.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
        }
    }

    /**
     * Swaps between the button and the spinner in the footer and records the state that isLoading
     * reports.
     */
    public void setFooterViewLoading(boolean loading) {
        if (loading) {
            loadMoreBtn.setVisibility(View.GONE);
            loadMoreBar.setVisibility(View.VISIBLE);
        } else {
            loadMoreBtn.setVisibility(View.VISIBLE);
            loadMoreBar.setVisibility(View.GONE);
        }
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoadingTask() {
        // A new task is created on every call and run on the thread pool. mLoadTask keeps only the
        // latest one for cancellation in onDestroy.
        mLoadTask = new DataLoader();
        mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentTabURL);
    }

    private class DataLoader extends AsyncTask<String, Void, Elements> {
        @Override
        protected Elements doInBackground(String... params) {
            String url = params[0];
            // For example, after two successful pages pagesLoaded is 2, so the request ends in
            // "&page=2".
            url = url + "&page=" + pagesLoaded;

            Elements elements = null;

            try {
                Connection jConn = Jsoup.connect(url);
                jConn.userAgent("mediaget mobile");
                jConn.timeout(5000);
                Document doc = jConn.get();
                Element info = doc.select("info").first();
                // The page count is read once, from the first response that succeeds.
                if (totalPages == -1) {
                    totalPages = Integer.parseInt(info.attr("pagecount"));
                }
                elements = doc.select("entry");
            } catch (Throwable e) {
                Utils.printStackTrace(e);
            }

            return elements;
        }

        @Override
        protected void onPostExecute(Elements result) {

            if (result == null) {
                // On failure the retry screen replaces the spinner, and items and pagesLoaded stay
                // unchanged.
                loadingFailedScreen.setVisibility(View.VISIBLE);
                mGlobalProgressBar.setVisibility(View.GONE);
            } else {

                // прячем кнопку "загрузить ещё...", если загрузили меньше
                // PAGE_ITEM_COUNT элементов или это последняя страница

                if (result.size() < PAGE_ITEM_COUNT || pagesLoaded >= (totalPages - 1)) {
                    showLoadMoreBtn = false;
                    // больше не загружается! все элементы получены :)
                    mGridView.removeFooterView(loadMoreBtn);
                    mGridView.removeFooterView(loadMoreBar);
                }


                for (Element element : result) {
                    // для каждого <entry> считываем все данные а также создаём объект
                    MGdataObj x = new MGdataObj();
                    // Each field comes from a child tag's text, so a missing tag yields an empty
                    // string.
                    x.setGameID(element.select("id").text());
                    x.setGameName(element.select("name").text());
                    x.setGameIcon(element.select("posterUrl").text());
                    x.setGameDescription(element.select("desc").text());
                    x.setGameURL(element.select("directUrl").text());
                    x.setCategory(element.select("category").text());
                    items.add(x);
                }
                // этот лист используется адаптером GridView для расстановки UI элементов
                mGridViewAdapter.notifyDataSetChanged();
                // увеличиваем номер загруженной страницы на 1
                pagesLoaded++;
                // показываем под нашим gridview кнопку "загрузить ещё" и прячем лоадер
                setFooterViewLoading(false);
                // прячем общий индикатор загрузки

                mGlobalProgressBar.setVisibility(View.GONE);
            }
        }
    }
}
