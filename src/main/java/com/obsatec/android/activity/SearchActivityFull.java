/*
 * Runs a search screen that restores the last saved query, sends one catalog POST and two torrent
 * GET searches, and shows the merged results in a single RecyclerView. Each search puts new
 * torrents and catalogItems lists in place, and callbacks compare against them by identity so that
 * replies to an older search are dropped. setData counts, filters and sorts the torrents on a
 * serial background executor, and setDataInt then builds the rows. Typing swaps the rows for
 * catalog suggestions, and savedTorrents brings the results back. Filter and sort popups sit over
 * the root layout, onScroll places them beside the filter row, and finish saves their choices.
 */
package com.obsatec.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatec.android.AddTorrentActivity;
import com.obsatec.android.R;
import com.obsatec.android.adapters.RecyclerViewAdapter2;
import com.obsatec.android.data_holder.CatalogListDataHolder;
import com.obsatec.android.data_holder.SuggestDataHolder;
import com.obsatec.android.data_holder.TextDataHolder;
import com.obsatec.android.data_holder.TorrentFilterDataHolder;
import com.obsatec.android.data_holder.TorrentSearchDataHolder;
import com.obsatec.android.fragments.CatalogFragment;
import com.obsatec.android.utils.AppSettings;
import com.obsatec.android.utils.Event;
import com.obsatec.android.utils.GetRequest;
import com.obsatec.android.utils.Json;
import com.obsatec.android.utils.PostRequest;
import com.obsatec.android.utils.SearchTorrentUtils;
import com.obsatec.android.utils.Utils;
import com.obsatec.android.view.FilterView;
import com.obsatec.android.view.SortView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivityFull extends AppActivity {
    private EditText mEditText;
    private RecyclerViewAdapter2 mAdapter;
    private PostRequest mPostRequest;

    /**
     * Each search assigns a new list here. Both torrent requests append to that same list, but
     * only while it is still the current one.
     */
    private ArrayList<JSONObject> torrents = new ArrayList<>();
    /**
     * The catalog callback also uses this reference as a token: a reply is applied only if no
     * later search has replaced the list.
     */
    private ArrayList<JSONObject> catalogItems = new ArrayList<>();

    private String query = "";
    /**
     * Per-category counts from the latest setData pass: index 0 is HIGH, index 1 is MIDDLE, index
     * 2 is every other category. The array is handed to a FilterView when the popup is created.
     */
    private int types[] = new int[] {0,0,0};
    private FilterView filterView;
    private SortView sortView;

    /**
     * The torrent list that setDataInt showed last, possibly empty. It stays null until the first
     * results arrive, and it is used to restore the rows after suggestions or clearing.
     */
    private ArrayList<JSONObject> savedTorrents = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_search_full);

        // finish() is overridden below to save the filter, sort and direction choices, so this
        // back button also saves them.
        findViewById(R.id.back_button).setOnClickListener(v -> finish());

        // Clearing the stored query means the next opening of the screen will not rerun the
        // search. The saved result rows are shown again in place of any suggestions.
        findViewById(R.id.clear_button).setOnClickListener(v -> {
            Utils.getNonsyncPrefs(this)
                    .edit()
                    .putString("search_query", "")
                    .apply();
            mEditText.setText("");
            if (savedTorrents != null) {
                setDataInt(savedTorrents);
            }
        });
        View voiceButton = findViewById(R.id.voice_button);
        if (AppSettings.isHuawei()) {
            voiceButton.setVisibility(View.GONE);
        }
        else {
            voiceButton.setOnClickListener(v -> {
                try {
                    // start speech recognition
                    Intent voiceIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                    voiceIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                    this.startActivityForResult(voiceIntent, 0);
                } catch (Throwable th) {
                    // do nothing
                }
            });
        }
        // Unlike the keyboard's search action, this button does not search here. onEnter returns
        // the text to the calling activity.
        findViewById(R.id.search_button).setOnClickListener(v -> {
            onEnter();
        });
        View youtubeButton = findViewById(R.id.search_button_youtube);
        youtubeButton.setVisibility(AppSettings.isYoutube() ? View.VISIBLE : View.GONE);
        youtubeButton.setOnClickListener(v -> YoutubeSearchActivity.show(this,mEditText.getText().toString()));

        mEditText = findViewById(R.id.edit_text);
        // Every edit goes through textChange, which may request catalog suggestions.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                textChange();
            }
        });

        // The IME search action runs the full search inside this screen and returns true so the
        // keyboard treats the action as handled.
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId== EditorInfo.IME_ACTION_SEARCH){
                try {
                    startSearch(mEditText.getText().toString());
                    Utils.hideKeyboard(this);
                } catch (Throwable th) {
                    // do nothing
                }
                return true;
            }
            return false;
        });

        RecyclerView mRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setAdapter(mAdapter = new RecyclerViewAdapter2());

        mEditText.requestFocus();
        // The local query shadows the field; startSearch copies it into the field only if it has
        // at least 3 characters.
        String query = Utils.getNonsyncPrefs(this)
                .getString("search_query", "");

        // setText also fires the text watcher above, so restoring a query can start a suggestion
        // request as well as the full search.
        if (Utils.isString(query)) {
            mEditText.setText(query);
            mEditText.selectAll();
            startSearch(query);
        }
        // Touching the list hides both popups. It clears the flags on the shared filter holder,
        // rebinds the visible filter row and lets filterChange remove the views. Returning false
        // lets the RecyclerView still scroll.
        mRecyclerView.setOnTouchListener((v, event) -> {
            Utils.hideKeyboard(this);
            TorrentFilterDataHolder filterDataHolder1 = getFilterDataHolder();
            filterDataHolder1.isFilterShown = false;
            filterDataHolder1.isSortShown = false;
            for (RecyclerViewAdapter2.ViewHolder holder : mAdapter.getViewHolders()) {
                if (holder instanceof TorrentFilterDataHolder.ViewHolder) {
                    holder.bind(filterDataHolder1);
                    break;
                }
            }
            filterChange();
            return false;
        });
        // oldY is shared with SearchScrollListener. onScroll runs only when the vertical offset
        // actually changes.
        mRecyclerView.setOnScrollChangeListener((RecyclerView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            int offset = mRecyclerView.computeVerticalScrollOffset();
            if (oldY != offset) {
                oldY = offset;
                onScroll();
            }
        });
    }
    /**
     * Queries shorter than 3 characters are ignored: "ab" does nothing, while "abc" searches. The
     * new lists make responses from any earlier search fail their identity checks. The query is
     * saved only after the requests are sent, so it can be restored on the next opening.
     */
    private void startSearch(String query){
        if (query == null || query.length() < 3) {
            return;
        }
        this.query = query;
        torrents = new ArrayList<>();
        catalogItems = new ArrayList<>();
        catalogSearch();
        searchTorrents();
        Utils.getNonsyncPrefs(this)
                .edit()
                .putString("search_query",query)
                .apply();
    }
    /**
     * The catalog response replaces catalogItems entirely, unless a later search has replaced them
     * first. A body that is not a JSON array leaves the previous value and the list unchanged.
     */
    private void catalogSearch() {
        final ArrayList<JSONObject> results = catalogItems;
        JSONObject json = new JSONObject();
        Json.put(json, "query", query);
        Json.put(json, "limit", 20);
        Json.put(json, "completion", false);
        Json.put(json, "lang", Locale.getDefault().getLanguage());

        new PostRequest(this)
                .setUrl(Utils.addPathToURL(CatalogFragment.getCatalogUrl(this), "search"))
                .setRequest(json.toString())
                .setRequestListener(response -> {
                    try {
                        if (results == catalogItems) {
                            catalogItems = Json.arrayToList(new JSONArray(response));
                            setData();
                        }
                    } catch (Throwable err) {
                        //ignore
                    }

                    Utils.log(response);
                })
                .post();
    }

    /**
     * Both requests append to the same list and each reply triggers a full setData pass. Rows
     * therefore appear after the first reply and are rebuilt after the second. Collections.sort is
     * stable, so items with equal keys keep their arrival order.
     */
    private void searchTorrents() {
        final ArrayList<JSONObject> results = torrents;
        new GetRequest(this)
                .setUrl(CatalogFragment.getCatalogUrl(this))
                .addPath("api", "v1", "torrents", "search")
                .addParam("q", query)
                .addParam("lang", Locale.getDefault().getLanguage())
                .setRequestListener(response -> {
                    try {
                        // A body without a parseable "data" array throws and is ignored, leaving
                        // the list unchanged.
                        ArrayList<JSONObject> arr = Json.getArrayList(new JSONObject(response), "data");
                        if (results == torrents) {
                            results.addAll(arr);
                            setData();
                        }
                    } catch (Throwable err) {
                        //ignore
                    }

                    Utils.log(response);
                })
                .post();
        // This second endpoint asks for the first page of up to 100 results.
        new GetRequest(this)
                .setUrl(CatalogFragment.getCatalogUrl(this))
                .addPath("dht", "v1", "torrents", "search")
                .addParam("q", query)
                .addParam("lang", Locale.getDefault().getLanguage())
                .addParam("page", String.valueOf(1))
                .addParam("page_size", String.valueOf(100))
                .setRequestListener(response -> {
                    try {
                        ArrayList<JSONObject> arr = Json.getArrayList(new JSONObject(response), "data");
                        if (results == torrents) {
                            results.addAll(arr);
                            setData();
                        }
                    } catch (Throwable err) {
                        //ignore
                    }

                    Utils.log(response);
                })
                .post();
    }

    /**
     * Filter, sort and direction are read on the calling thread before the background work begins.
     * The list is copied so network callbacks can keep appending while it is counted, filtered and
     * sorted. The passes run one after another, so the last one shown has the newest list.
     */
    private void setData() {
        TorrentFilterDataHolder.Filter filter;
        TorrentFilterDataHolder.Sort sort;
        TorrentFilterDataHolder.Direction direction;
        TorrentFilterDataHolder filterDataHolder = getFilterDataHolder();
        filter = filterDataHolder.filter;
        sort = filterDataHolder.sort;
        direction = filterDataHolder.direction;

        new AsyncTask<Void, Void, Void>() {
            ArrayList<JSONObject> torrents = new ArrayList<>(SearchActivityFull.this.torrents);
            // The counts are local to this pass and are published only in onPostExecute.
            final int[] types = new int[] {0,0,0};
            @Override
            protected Void doInBackground(Void... voids) {
                // Counting runs before filtering, so the popup shows totals for every category
                // whatever filter is active. For example, 3 HIGH, 2 MIDDLE and 1 other torrent
                // give {3, 2, 1}.
                for (JSONObject torrent : torrents) {
                    TorrentFilterDataHolder.Filter f = SearchTorrentUtils.filter(torrent);
                    switch (f) {
                        case HIGH:
                            types[0]++;
                            break;
                        case MIDDLE:
                            types[1]++;
                            break;
                        default:
                            types[2]++;
                    }
                }
                if (filter != TorrentFilterDataHolder.Filter.ALL) {
                    torrents = Utils.filter(torrents, torrent -> SearchTorrentUtils.filter(torrent) == filter);
                }
                // A sort value other than SIZE, SPEED or TYPE leaves cmp at 0, so the stable sort
                // keeps arrival order. TYPE breaks ties by size. ASCENDING negates the comparison,
                // which reverses the order Utils.compare produces.
                Collections.sort(torrents, (o1, o2) -> {
                    int cmp = 0;
                    switch (sort) {
                        case SIZE:
                            cmp = Utils.compare(SearchTorrentUtils.size(o1), SearchTorrentUtils.size(o2));
                            break;
                        case SPEED:
                            cmp = Utils.compare(SearchTorrentUtils.speed(o1), SearchTorrentUtils.speed(o2));
                            break;
                        case TYPE:
                            cmp = Utils.compare(SearchTorrentUtils.type(o1), SearchTorrentUtils.type(o2));
                            if (cmp == 0) {
                                cmp = Utils.compare(SearchTorrentUtils.size(o1), SearchTorrentUtils.size(o2));
                            }
                            break;
                    }
                    if (direction == TorrentFilterDataHolder.Direction.ASCENDING) {
                        cmp *= -1;
                    }
                    return cmp;
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // This runs on the main thread after the background work. The rows are rebuilt
                // first, and then the counts array is replaced with a new one rather than updated
                // in place.
                setDataInt(torrents);
                SearchActivityFull.this.types = types;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * The list is recorded as savedTorrents even when it is empty. An empty list shows the
     * placeholder with the current edit text and clears the adapter. Otherwise the rows are added
     * in order: header, quoted query, an optional catalog section, the torrents heading, the
     * filter row and one row per torrent.
     */
    private void setDataInt(ArrayList<JSONObject> torrents) {
        ArrayList<RecyclerViewAdapter2.DataHolder> data = new ArrayList<>();
        this.savedTorrents = torrents;
        if (torrents.isEmpty()) {
            findViewById(R.id.search_placeholder).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.search_placeholder_text_view)).setText(getString(R.string.search_placeholder, mEditText.getText().toString()));
        }
        else {
            findViewById(R.id.search_placeholder).setVisibility(View.GONE);
            data.add(new TextDataHolder(getString(R.string.search_result))
                    .setTextSize(20)
                    .setBottomPadding(0)
            );
            data.add(new TextDataHolder("\"" + query + "\"")
                    .setTextSize(20)
                    .setTextColorId(R.color.text_primary)
                    .setTopPadding(0)
            );
            if (catalogItems.size() > 0) {
                data.add(new TextDataHolder(getString(R.string.search_at_catalog))
                        .setTextSize(18)
                );
                data.add(new CatalogListDataHolder(catalogItems));
            }

            data.add(new TextDataHolder(getString(R.string.search_at_torrents))
                    .setTextSize(18)
                    .setTopPadding(32)
                    .setBottomPadding(16)
            );

            // When the adapter already holds a filter row, that same holder is reused, so its
            // popup flags and positions carry over. When the adapter holds suggestion rows
            // instead, a new holder is built from the saved preferences.
            TorrentFilterDataHolder filterDataHolder = getFilterDataHolder();
            data.add(filterDataHolder);
            // With TYPE sorting, a heading row is inserted whenever a torrent's category title
            // differs from the last heading.
            if (filterDataHolder.sort == TorrentFilterDataHolder.Sort.TYPE) {
                String prevType = "";
                for (JSONObject torrent : torrents) {
                    if (!Utils.isStringsEquals(prevType, SearchTorrentUtils.filter(torrent).getTitle(this))) {
                        prevType = SearchTorrentUtils.filter(torrent).getTitle(this);
                        data.add(new TextDataHolder(prevType)
                                .setTextSize(16)
                        );
                    }
                    TorrentSearchDataHolder holder = new TorrentSearchDataHolder(torrent, onTorrentClick);
                    data.add(holder);
                }
            } else {
                for (JSONObject torrent : torrents) {
                    TorrentSearchDataHolder holder = new TorrentSearchDataHolder(torrent, onTorrentClick);
                    data.add(holder);
                }
            }
        }

        mAdapter.setData(data);
    }

    /**
     * A local .torrent path takes priority over the magnet link. When both are null the click does
     * nothing.
     */
    private TorrentSearchDataHolder.OnClickListener onTorrentClick = (path, magnet) -> {
        if (path != null) {
            File torrentFile = new File(path);
            AddTorrentActivity.show(SearchActivityFull.this, Uri.fromFile(torrentFile));
        }
        else if (magnet != null) {
            AddTorrentActivity.show(SearchActivityFull.this, Uri.parse(magnet));
        }
    };
    /**
     * All callers share the holder found in the adapter's current rows. A holder created here is
     * not kept until setDataInt adds it, so each call before then builds a fresh one from the
     * preferences, defaulting to value 0. Its listeners toggle the popups and rerun setData.
     */
    private TorrentFilterDataHolder getFilterDataHolder() {
        ArrayList<RecyclerViewAdapter2.DataHolder> data = mAdapter.getData();
        if (data != null) {
            for (RecyclerViewAdapter2.DataHolder holder : data) {
                if (holder instanceof TorrentFilterDataHolder) {
                    return ((TorrentFilterDataHolder) holder);
                }
            }
        }
        TorrentFilterDataHolder holder = new TorrentFilterDataHolder();
        SharedPreferences prefs = Utils.getNonsyncPrefs(this);
        holder.sort = TorrentFilterDataHolder.Sort.create(prefs.getInt("searchSort", 0));
        holder.filter = TorrentFilterDataHolder.Filter.create(prefs.getInt("searchFilter", 0));
        holder.direction = TorrentFilterDataHolder.Direction.create(prefs.getInt("searchDirection", 0));
        holder.onClickListener = v -> filterChange();
        holder.onFilterChangeListener = v -> setData();
        return holder;
    }

    /**
     * Brings the overlay views in line with the holder's flags: a popup is created when its flag
     * is set and no view exists, and removed when the flag is cleared. New views start transparent
     * and shifted horizontally, and onScroll later sets their vertical position and shows them.
     */
    private void filterChange() {
        ViewGroup container = findViewById(R.id.root_layout);
        TorrentFilterDataHolder filterDataHolder = getFilterDataHolder();
        if (filterDataHolder.isFilterShown) {
            if (filterView == null) {
                // The FilterView gets the counts array current at creation. Later setData passes
                // assign a new array, so a popup that is already open does not receive the new
                // counts.
                filterView = new FilterView(this, filterDataHolder.filterWidth, types,  filter -> {
                    filterDataHolder.setFilter(filter);
                });
                container.addView(filterView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                filterView.setTranslationX(filterDataHolder.filterX);
                filterView.setAlpha(0);
            }
        }
        else if (filterView != null) {
            container.removeView(filterView);
            filterView = null;
        }
        if (filterDataHolder.isSortShown) {
            if (sortView == null) {
                sortView = new SortView(this, filterDataHolder.sortWidth, sort -> {
                    filterDataHolder.setSort(sort);
                });
                container.addView(sortView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                sortView.setTranslationX(filterDataHolder.sortX);
                sortView.setAlpha(0);
            }
        }
        else if (sortView != null) {
            container.removeView(sortView);
            sortView = null;
        }
        // Posting defers onScroll until the newly added views have been laid out, so their heights
        // are known when they are clamped.
        container.post(this::onScroll);
        Utils.hideKeyboard(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the voice search started above. Only the first recognition result is
        // used: it fills the edit text and starts a search.
        switch (requestCode) {
            case 0:
                if(resultCode == AppCompatActivity.RESULT_OK){
                    ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (thingsYouSaid != null && thingsYouSaid.size() > 0) {
                        String text = thingsYouSaid.get(0);
                        mEditText.setText(text);
                        startSearch(text);
                    }
                }
                break;
            // the add screen's torrent goes to the main screen's list
            case ActivityResult.AddTorrentActivity:
                if (resultCode == Activity.RESULT_OK) {
                    Event.AdsAddTorrentEvent event = new Event.AdsAddTorrentEvent();
                    event.params = AddTorrentActivity.getResult();
                    Event.postSticky(event);
                }
                break;
            // A successful result here is passed on unchanged as this screen's own result, and the
            // screen closes.
            case 7:
            {
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void finish() {
        TorrentFilterDataHolder filterDataHolder = getFilterDataHolder();
        Utils.getNonsyncPrefs(this)
                .edit()
                .putInt("searchSort", filterDataHolder.sort.value)
                .putInt("searchFilter", filterDataHolder.filter.value)
                .putInt("searchDirection", filterDataHolder.direction.value)
                .apply();
        Utils.hideKeyboard(this);
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Empty text does nothing. Otherwise the text goes back to the caller under the "text" extra
     * and the screen closes without searching.
     */
    private void onEnter(){
        String query = mEditText.getText().toString();
        if (!Utils.isStringEmpty(query)){
            Intent intent = new Intent();
            intent.putExtra("text", query);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    /**
     * The last vertical scroll offset seen. It is package-private so SearchScrollListener can read
     * and update it.
     */
    int oldY = 0;

    /**
     * Places each open popup just below the filter row: y = row height + the row's screen top − 28
     * dp, then clamps it so the popup's bottom stays inside the root layout. For example, with the
     * top at 400 px, a height of 100 and 28 dp = 84 px, y = 416; with a 1500 px popup in an 1800
     * px root, 1916 exceeds 1800, so y becomes 300.
     */
    final void onScroll() {
        for (RecyclerViewAdapter2.ViewHolder holder : mAdapter.getViewHolders()) {
            if (holder instanceof TorrentFilterDataHolder.ViewHolder) {
                ViewGroup rootLayout = findViewById(R.id.root_layout);
                View filterIcon = ((TorrentFilterDataHolder.ViewHolder) holder).itemView;
                int[] filterPos = new int[2];
                filterIcon.getLocationOnScreen(filterPos);
                if (filterView != null) {
                    float y = filterIcon.getHeight() + filterPos[1] - Utils.DPtoPixels(this, 28);
                    if ((y + filterView.getHeight()) > rootLayout.getHeight()) {
                        y = rootLayout.getHeight() - filterView.getHeight();
                    }
                    filterView.setTranslationY(y);
                    filterView.setAlpha(1);
                }
                if (sortView != null) {
                    float y = filterIcon.getHeight() + filterPos[1] - Utils.DPtoPixels(this, 28);
                    if ((y + sortView.getHeight()) > rootLayout.getHeight()) {
                        y = rootLayout.getHeight() - sortView.getHeight();
                    }
                    sortView.setTranslationY(y);
                    sortView.setAlpha(1);
                }
                return;
            }
        }
        // When the filter row is not bound because it has scrolled away, the popups stay attached
        // but are moved 1000 dp above the screen.
        if (filterView != null) {
            filterView.setTranslationY(-Utils.DPtoPixels(this, 1000));
        }
        if (sortView != null) {
            sortView.setTranslationY(-Utils.DPtoPixels(this, 1000));
        }
    }

    private void textChange() {
        String query = mEditText.getText().toString();
        // Two characters pass this check, but startAutoCompleteTask treats anything under 3 as a
        // signal to restore the saved results. For example, "ab" restores the results and "abc"
        // requests suggestions.
        if (SearchActivity.isOnline(this) && query.length() > 1) {
            startAutoCompleteTask(query);
        }
    }

    private void startAutoCompleteTask(String query) {
        // Cancelling the pending request keeps a slower, older suggestion reply from overwriting a
        // newer one. The field is cleared when a reply arrives.
        if (mPostRequest != null) {
            mPostRequest.cancel(true);
        }
        if (query == null || query.length() < 3) {
            if (savedTorrents != null) {
                setDataInt(savedTorrents);
            }
            return;
        }
        JSONObject json = new JSONObject();
        Json.put(json, "query", query);
        Json.put(json, "limit", 20);
        Json.put(json, "completion", false);
        Json.put(json, "lang", Locale.getDefault().getLanguage());

        mPostRequest = new PostRequest(this)
                .setUrl(Utils.addPathToURL(CatalogFragment.getCatalogUrl(this), "search"))
                .setRequest(json.toString())
                .setRequestListener(response -> {
                    try {
                        setDataSuggests(Json.arrayToList(new JSONArray(response)));
                    }
                    catch (Throwable err) {
                        //ignore
                    }
                    mPostRequest = null;
                    Utils.log(response);
                })
                .post();
    }

    /**
     * Suggestions replace every row, including the filter row. An empty suggestion list restores
     * the saved results, or leaves the list empty if there are none. In that empty case the
     * placeholder's visibility is not changed.
     */
    private void setDataSuggests(ArrayList<JSONObject> suggests) {
        ArrayList<RecyclerViewAdapter2.DataHolder> data = new ArrayList<>();
        {
            if (suggests.isEmpty()) {
                if (savedTorrents != null) {
                    // restored results must not be replaced by the empty list below
                    setDataInt(savedTorrents);
                    return;
                }
            } else {
                findViewById(R.id.search_placeholder).setVisibility(View.GONE);
                data.add(new TextDataHolder(getString(R.string.search_at_catalog))
                        .setLeftPadding(64)
                        .setTopPadding(16)
                        .setBottomPadding(16));
                for (JSONObject suggest : suggests) {
                    data.add(new SuggestDataHolder(suggest));
                }
            }
        }
        mAdapter.setData(data);
    }
}
