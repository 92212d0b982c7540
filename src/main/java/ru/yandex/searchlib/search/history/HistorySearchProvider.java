/*
 * Supplies the list shown for an empty query. It holds saved search history, optionally led by the
 * first trending query and followed by trending queries or built-in examples. Its task decodes
 * stored HistoryRecords into cache items. filter then merges cache, trends and examples into one
 * list in a fixed order, with no title repeated. addToCache and removeFromCache edit the loaded
 * history in place and flag new items so the list is built again.
 */
package ru.yandex.searchlib.search.history;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import ru.yandex.searchlib.PreferencesManager;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.SearchLibInternal;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.StandalonePreferencesManager;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.ExampleSearchItem;
import ru.yandex.searchlib.items.SuggestSearchItem;
import ru.yandex.searchlib.json.TypedJsonAdapter;
import ru.yandex.searchlib.lamesearch.BaseSearchActivity;
import ru.yandex.searchlib.notification.TrendResponse;
import ru.yandex.searchlib.notification.TrendRetriever;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;
import ru.yandex.searchlib.search.HistoryRecord;
import ru.yandex.searchlib.search.ISearchManager;
import ru.yandex.searchlib.util.Log;
import ru.yandex.searchlib.util.Utils;

public class HistorySearchProvider extends BaseSearchProvider {
    private static final String TAG = "SearchLib:HistorySearchProvider";

    /**
     * Upper limit on the trend queries added below the history; it is also the map's initial
     * capacity.
     */
    private static final int MAX_TREND_EXAMPLES = 10;

    private final TrendRetriever mTrendRetriever;
    /**
     * Changed by enableFirstTrend; when true, filter puts the first cached trend query at the top.
     */
    private boolean mFirstTrendEnabled = false;

    public HistorySearchProvider(BaseSearchActivity searchActivity,
            ISearchManager searchManager, TrendRetriever trendRetriever) {
        super(searchActivity, searchManager);
        mTrendRetriever = trendRetriever;
    }

    /**
     * History cannot be switched off.
     */
    @Override
    public boolean canBeDisabled() {
        return false;
    }

    @Override
    public BaseSearchTask getTask(String newQuery) {
        // The task ignores the query and always loads the full history.
        return new BaseSearchTask(searchActivity, this, newQuery) {
            @Override
            protected List<BaseSearchItem> doInBackground(Void... params) {
                return loadHistory();
            }
        };
    }

    /**
     * Adds only the first cached trend query, if there is one. It reads only the cached trend and
     * fetches nothing.
     */
    private void loadFirstTrend(LinkedHashMap<String, BaseSearchItem> items) {
        if (mFirstTrendEnabled) {
            final TrendResponse trend = mTrendRetriever.getFromCache();
            if (trend != null) {
                final List<String> trendQueries = trend.getQueries();
                if (trendQueries != null && !trendQueries.isEmpty()) {
                    final String firstQuery = trendQueries.get(0);
                    final SuggestSearchItem firstQueryItem
                            = new SuggestSearchItem(firstQuery, false, 7);

                    addUnique(items, firstQueryItem);
                }
            }
        }
    }

    /**
     * Reads stored records from preferences and decodes each JSON into the class it names, then
     * marks the item as from history with the stored date. A record with an unknown class is
     * logged and skipped. Any other exception ends the loop and is logged, and the items decoded
     * before it are returned.
     */
    private List<BaseSearchItem> loadHistory() {
        List<BaseSearchItem> items = new ArrayList<BaseSearchItem>();
        try {
            PreferencesManager preferencesManager = SearchLibInternalCommon.getPreferencesManager();
            StandalonePreferencesManager historyManager = new StandalonePreferencesManager(preferencesManager);
            List<HistoryRecord> historyList = historyManager.getHistory();
            TypedJsonAdapter<BaseSearchItem> searchItemAdapter =
                    SearchLibInternal.getJsonAdapterFactory().getSearchItemAdapter();

            for (HistoryRecord historyRecord : historyList) {
                try {
                    Class clazz = Class.forName(historyRecord.getClassName());
                    BaseSearchItem baseSearchItem = searchItemAdapter.fromJson(
                            new ByteArrayInputStream(historyRecord.getJson().getBytes("UTF-8")), clazz);
                    if (baseSearchItem != null) {
                        baseSearchItem.setFromHistory(true);
                        baseSearchItem.setHistoryDate(historyRecord.getDate());
                        items.add(baseSearchItem);
                    }
                } catch (ClassNotFoundException ex) {
                    Log.e(TAG, "Couldn't load history item " + historyRecord.getClassName() + ": " + ex.getMessage());
                }
            }
        } catch (Exception e) {
            SearchLibInternalCommon.logException(e);
        }
        return items;
    }

    /**
     * Prefers cached trend queries, at most MAX_TREND_EXAMPLES of them: 3 of 3, or 10 of 25. If
     * there are none, it falls back to every string in the lamesearch_examples array. An error is
     * logged, and items added before it stay in the map.
     */
    private void loadExamples(LinkedHashMap<String, BaseSearchItem> items) {
        try {
            final TrendResponse trend = mTrendRetriever.getFromCache();
            final List<String> trendQueries = trend != null ? trend.getQueries() : null;

            if (trendQueries != null && !trendQueries.isEmpty()) {
                final int itemsCount = Math.min(MAX_TREND_EXAMPLES, trendQueries.size());
                for (int i = 0; i < itemsCount; ++i) {
                    final SuggestSearchItem suggestBelow
                            = new SuggestSearchItem(trendQueries.get(i), false, 7);

                    addUnique(items, suggestBelow);
                }
            } else {
                List<String> examples = new ArrayList<String>();
                Collections.addAll(examples, searchActivity.getResources().getStringArray(R.array.lamesearch_examples));
                for (String example : examples) {
                    addUnique(items, new ExampleSearchItem(example));
                }
            }
        } catch (Throwable t) {
            SearchLibInternalCommon.logException(t);
        }
    }

    /**
     * Keys by title. The first item with a given title wins, and items with a null title are
     * dropped.
     */
    private void addUnique(LinkedHashMap<String, BaseSearchItem> items, BaseSearchItem item) {
        final String query = item.getTitle();
        if (query != null && !items.containsKey(query)) {
            items.put(query, item);
        }
    }

    @Override
    public boolean isForEmptyStringOnly() {
        return true;
    }

    /**
     * The query is ignored, and a null cache gives an empty list. Otherwise the order is first
     * trend, then history, then trends or examples; trends and examples appear only in a Russian
     * locale. Example: trends ["a","b"], history titles ["b","c"], first trend on. "a" comes from
     * the trends, then "b" and "c" from history. The later trends "a" and "b" are skipped, giving
     * a, b, c.
     */
    @Override
    public List<BaseSearchItem> filter(String newQuery) {
        synchronized (lockObj) {
            if (cache == null) {
                return Collections.emptyList();
            }

            final LinkedHashMap<String, BaseSearchItem> items
                    = new LinkedHashMap<String, BaseSearchItem>(MAX_TREND_EXAMPLES);

            final boolean supportsTrends = Utils.isRussianLocale(searchActivity);
            if (supportsTrends) {
                loadFirstTrend(items);
            }

            if (cache != null) {
                for (BaseSearchItem item : cache) {
                    addUnique(items, item);
                }
            }

            if (supportsTrends) {
                loadExamples(items);
            }

            return new ArrayList<BaseSearchItem>(items.values());
        }
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    /**
     * Looks for a cached entry with the same class name and the same JSON, ignoring case. If one
     * is found, it is replaced by searchItem at the front of the cache. searchItem gets the
     * current time as its history date unless it already came from history. With no match, or with
     * no loaded cache, nothing changes and false is returned.
     */
    public boolean addToCache(BaseSearchItem searchItem) {

        if (cache != null) {
            HistoryRecord recordOfItem = searchItem.prepareForHistory();

            BaseSearchItem itemToDelete = null;
            for (BaseSearchItem citem : cache) {
                HistoryRecord record = citem.prepareForHistory();
                if (record.getClassName().equals(recordOfItem.getClassName())) {
                    if (record.getJson().toLowerCase().equals(recordOfItem.getJson().toLowerCase())) {
                        itemToDelete = citem;
                        break;
                    }
                }
            }

            if (itemToDelete != null) {
                cache.remove(itemToDelete);
                if (!searchItem.isFromHistory()) {
                    searchItem.setFromHistory(true);
                    searchItem.setHistoryDate(new Date());
                }
                cache.add(0, searchItem);
                setHasNewItems(true);
                return true;
            }
            return false;
        }
        return false;

    }

    /**
     * Removes the first cached entry whose history date equals the item's, so here history dates
     * serve as entry identity.
     */
    public boolean removeFromCache(BaseSearchItem searchItem) {

        if (cache != null) {
            BaseSearchItem itemToDelete = null;
            for (BaseSearchItem citem : cache) {
                if (citem.getHistoryDate().equals(searchItem.getHistoryDate())) {
                    itemToDelete = citem;
                    break;
                }
            }

            if (itemToDelete != null) {
                cache.remove(itemToDelete);
                setHasNewItems(true);
                return true;
            }
            return false;
        }
        return false;

    }

    /**
     * Flags new items only when the setting actually changes, so repeated calls with the same
     * value do not force a rebuild.
     */
    public void enableFirstTrend(boolean enable) {
        if (mFirstTrendEnabled != enable) {
            mFirstTrendEnabled = enable;
            setHasNewItems(true);
        }
    }
}
