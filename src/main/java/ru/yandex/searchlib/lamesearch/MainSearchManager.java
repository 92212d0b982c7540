/*
 * Runs the search screen's result pipeline across a history, a suggestions and an applications
 * provider. doSearch passes the normalized query to the enabled providers. A Timer thread wakes
 * every 750 ms, re-filters each provider that reports new items while holding lockObj, and posts
 * that provider's key to handler. The handler calls setNewResults, which stores an array copy of
 * the items by key and pushes them to the adapter registered under that key, and setAdapter
 * replays stored results to adapters registered later. pause cancels the timer and resume starts a
 * new one; history edits go to the standalone preferences store first, then to the history
 * provider's cache.
 */
package ru.yandex.searchlib.lamesearch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import ru.yandex.searchlib.PreferencesManager;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.StandalonePreferencesManager;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.notification.TrendRetriever;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.ISearchManager;
import ru.yandex.searchlib.search.applications.ApplicationsSearchProvider;
import ru.yandex.searchlib.search.history.HistorySearchProvider;
import ru.yandex.searchlib.search.suggest.SuggestionsSearchProvider;

public class MainSearchManager implements ISearchManager {
    private static final String TAG = "SearchLib:MainSearchManager";

    /**
     * Providers offered as optional, kept in insertion order: suggestions, then applications.
     * History is not listed.
     */
    private static final Set<Class> AVAILABLE_PROVIDERS = new LinkedHashSet<>();
    static {
        AVAILABLE_PROVIDERS.add(SuggestionsSearchProvider.class);
        AVAILABLE_PROVIDERS.add(ApplicationsSearchProvider.class);
    }
    /**
     * Both tables are keyed by provider key: adapters hold the registered previews, and results
     * hold the last item array stored for each provider.
     */
    private Hashtable<String, MainActivity.PreviewAdapter> adapters;
    private Hashtable<String, BaseSearchItem[]> results;
    private ArrayList<BaseSearchProvider> providers;
    private Timer refreshTimer;
    /**
     * Held by the timer task for its whole pass over providers; no other method in this class
     * takes it.
     */
    private final Object lockObj = new Object();
    private final BaseSearchActivity searchActivity;
    private HistorySearchProvider historySearchProvider;
    private SuggestionsSearchProvider suggestionsSearchProvider;
    private PreferencesManager preferencesManager;
    private StandalonePreferencesManager mStandalonePreferencesManager;
    private final TrendRetriever mTrendRetriever;

    public static final String PROVIDER_BUNDLE_KEY = "key";

    /**
     * Receives the per-provider messages posted by the timer and applies that provider's filtered
     * list on the handler's thread. The key in the bundle is looked up in adapters, and any
     * throwable along the way, including one from a key with no adapter, is logged rather than
     * rethrown.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle peekData = msg.peekData();
            if (peekData != null) {
                if (peekData.containsKey(PROVIDER_BUNDLE_KEY)) {
                    try {
                        String key = peekData.getString(PROVIDER_BUNDLE_KEY);

                        BaseSearchProvider provider = adapters.get(key).getProvider();
                        setNewResults(provider, provider.getFiltered());
                    } catch (Throwable t) {
                        SearchLibInternalCommon.logException(t);
                    }
                }
            }
        }
    };

    public MainSearchManager(BaseSearchActivity searchActivity,
                             TrendRetriever trendRetriever) {
        this.searchActivity = searchActivity;
        mTrendRetriever = trendRetriever;
        preferencesManager = SearchLibInternalCommon.getPreferencesManager();
        mStandalonePreferencesManager = new StandalonePreferencesManager(this.preferencesManager);
        init(searchActivity);
    }

    /**
     * Builds the providers in a fixed order (history, suggestions, applications), which is the
     * order the timer, redrawAll and getProvider follow. History is always enabled, while the
     * other two read their flag from preferences by class name. The timer is started here, so it
     * runs before any resume call.
     */
    private void init(BaseSearchActivity searchActivity) {
        providers = new ArrayList<>();

        historySearchProvider = new HistorySearchProvider(searchActivity, this, mTrendRetriever);
        historySearchProvider.setEnabled(true);
        providers.add(historySearchProvider);
        suggestionsSearchProvider = new SuggestionsSearchProvider(searchActivity, this);
        suggestionsSearchProvider.setEnabled(this.preferencesManager.getIsProviderEnabled(SuggestionsSearchProvider.class.getName()));
        providers.add(suggestionsSearchProvider);

        ApplicationsSearchProvider applicationsSearchProvider = new ApplicationsSearchProvider(searchActivity, this);
        applicationsSearchProvider.setEnabled(this.preferencesManager.getIsProviderEnabled(ApplicationsSearchProvider.class.getName()));
        providers.add(applicationsSearchProvider);
        this.results = new Hashtable<>(this.providers.size());
        this.adapters = new Hashtable<>(this.providers.size());

        scheduleTimer();
    }

    @Override
    public void enableFirstTrend(boolean enable) {
        historySearchProvider.enableFirstTrend(enable);
    }

    /**
     * Cancels any running timer before creating a new one, so repeated resume calls leave a single
     * timer; a cancelled Timer cannot be scheduled again, hence the fresh instance.
     */
    private void scheduleTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    synchronized (lockObj) {
                        boolean shouldSendMessageForSuggestRedraw = false;
                        for (BaseSearchProvider provider : providers) {
                            if (provider.hasNewItems()) {
                                // Any provider other than suggestions and history that has new
                                // items also causes the suggestions results to be reposted after
                                // the loop.
                                if (!(provider instanceof SuggestionsSearchProvider)
                                        && !(provider instanceof HistorySearchProvider)) {
                                    shouldSendMessageForSuggestRedraw = true;
                                }
                                String currentQuery = provider.getCurrentQuery();
                                // With a non-empty query and a loaded cache, normal providers
                                // filter by the query and empty-query-only providers get an empty
                                // list; otherwise it is the reverse. Example: a normal provider
                                // whose cache is null, with query "ab", takes the else branch and
                                // gets an empty list.
                                if (!TextUtils.isEmpty(currentQuery) && !provider.cacheIsNull()) {
                                    if (!provider.isForEmptyStringOnly()) {
                                        provider.setFiltered(provider.filter(currentQuery));
                                    } else {
                                        provider.setFiltered(new ArrayList<BaseSearchItem>());
                                    }
                                } else {
                                    if (provider.isForEmptyStringOnly()) {
                                        // empty query and forEmptyOnly providers
                                        provider.setFiltered(provider.filter(currentQuery));
                                    } else {
                                        provider.setFiltered(new ArrayList<BaseSearchItem>());
                                    }
                                }

                                // Cleared before posting, so later ticks skip this provider until
                                // it reports new items again.
                                provider.setHasNewItems(false);

                                Message msg = handler.obtainMessage(0);
                                Bundle bundle = new Bundle();
                                bundle.putString(PROVIDER_BUNDLE_KEY, provider.getKey());
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        }

                        // Re-sends the suggestions key, so the handler pushes the suggestions
                        // provider's current filtered list to its adapter again.
                        if (shouldSendMessageForSuggestRedraw) {
                            Message msg = handler.obtainMessage(0);
                            Bundle bundle = new Bundle();
                            bundle.putString(PROVIDER_BUNDLE_KEY, suggestionsSearchProvider.getKey());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Throwable t) {
                    SearchLibInternalCommon.logException(t);
                }
            }
        }, 0, 750);
    }

    @Override
    public void fillCache() {
        historySearchProvider.fillCache();

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    preferencesManager.setLastFillCacheTime();
                    for (BaseSearchProvider provider : providers) {
                        if (provider.isEnabled() && !(provider instanceof HistorySearchProvider)) {
                            provider.fillCache();
                        }
                    }
                } catch (Throwable t) {
                    SearchLibInternalCommon.logException(t);
                }
            }
        }, 1000);
    }

    @Override
    public void pause() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Override
    public void resume() {
        scheduleTimer();
    }

    @Override
    public void doSearch(String filter) {
        // Normalizes the query before it reaches providers, so "  Foo " becomes "foo"; disabled
        // providers are skipped.
        filter = filter.trim().toLowerCase();
        for (BaseSearchProvider provider : providers) {
            if (provider.isEnabled()) {
                provider.doSearch(filter, false);
            }
        }
    }

    @Override
    public void setAdapter(String key, MainActivity.PreviewAdapter adapter) {
        adapters.put(key, adapter);
        BaseSearchItem[] resultForAdapter = results.get(key);
        if (resultForAdapter != null) {
            adapter.setNewData(Arrays.asList(resultForAdapter));
        }
    }

    @Override
    public MainActivity.PreviewAdapter getAdapter(String key) {
        return adapters.get(key);
    }

    @Override
    public void setNewResults(BaseSearchProvider provider, List<BaseSearchItem> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        String key = provider.getKey();
        results.put(key, items.toArray(new BaseSearchItem[items.size()]));
        MainActivity.PreviewAdapter adapter = adapters.get(key);
        if (adapter != null) {
            adapter.setNewData(items);
            if (provider instanceof HistorySearchProvider) {
                redrawAll();
            }
        }
    }

    @Override
    public void invalidateCache() {
        for (BaseSearchProvider provider : providers) {
            if (provider.isEnabled())
                provider.invalidateCache();
        }
    }

    @Override
    public int getProvidersCount() {
        return providers.size();
    }

    @Override
    public BaseSearchProvider getProvider(int index){
        return providers.get(index);
    }


    @Override
    public void clearHistory() {
        mStandalonePreferencesManager.clearHistory();
        invalidateHistory();
    }

    @Override
    public void storeToHistory(BaseSearchItem item, boolean readjustExistingItems, boolean doNotRedraw) {
        mStandalonePreferencesManager.addToHistory(item);
        if (readjustExistingItems) {
            if (!historySearchProvider.addToCache(item)) {
                // failed for any reason? fallback to rebuilding the whole history cache
                invalidateHistory();
            }
        } else {
            invalidateHistory();
        }

        if (!doNotRedraw) {
            redrawAll();
        }
    }

    @Override
    public void removeFromHistory(BaseSearchItem item) {
        mStandalonePreferencesManager.removeFromHistory(item);
        if (!historySearchProvider.removeFromCache(item)) {
            // failed for any reason? fallback to rebuilding the whole history cache
            invalidateHistory();
        }
    }

    @Override
    public void invalidateHistory() {
        historySearchProvider.invalidateCache();

        if (results != null) {
            results.remove(historySearchProvider.getKey());
            historySearchProvider.fillCache();
        }
    }

    @Override
    public void redrawAll() {
        for (int i = 0; i < getProvidersCount(); i++) {
            MainActivity.PreviewAdapter adapter = getAdapter(getProvider(i).getKey());

            if (adapter != null) {
                adapter.redraw();
            }
        }
    }

    @Override
    public void reloadProviders() {
        for (int i = 0; i < getProvidersCount(); i++) {
            BaseSearchProvider provider = getProvider(i);
            if (provider.canBeDisabled()) {
                synchronized (provider.lockObj) {
                    provider.setEnabled(preferencesManager.getIsProviderEnabled(provider.getClass().getName()));
                    results.remove(provider.getKey());
                    provider.invalidateCache();
                    provider.setHasNewItems(true);
                }
            }
        }

        handler.sendEmptyMessage(0);
        doSearch(searchActivity.getQuery());
        redrawAll();
    }

    @Override
    public boolean hasHistory() {
        return historySearchProvider.hasItems();
    }

    @Override
    public boolean hasAnythingExceptSuggest() {
        for (BaseSearchProvider provider : providers) {
            if (!(provider instanceof HistorySearchProvider) && !(provider instanceof SuggestionsSearchProvider)) {
                BaseSearchItem[] baseSearchItems = results.get(provider.getKey());
                if (baseSearchItems != null && baseSearchItems.length > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the shared static set itself, not a copy.
     */
    public static Set<Class> getAvailableProviders() {
        return AVAILABLE_PROVIDERS;
    }
}
