/*
 * Contract for the object that coordinates providers. It holds preview adapters by key, exposes
 * providers by index and keeps search history. It also drives cache filling and queries across
 * providers, receives new results for a provider, and follows pause and resume.
 */
package ru.yandex.searchlib.search;

import java.util.List;

import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.lamesearch.MainActivity;

public interface ISearchManager {
    MainActivity.PreviewAdapter getAdapter(String key);
    void setAdapter(String key, MainActivity.PreviewAdapter adapter);

    void redrawAll();

    BaseSearchProvider getProvider(int position);
    int getProvidersCount();

    void enableFirstTrend(boolean enabled);

    boolean hasAnythingExceptSuggest();

    void storeToHistory(BaseSearchItem item, boolean justCache, boolean forceAdd);
    void invalidateHistory();
    boolean hasHistory();
    void clearHistory();
    void removeFromHistory(BaseSearchItem item);

    void setNewResults(BaseSearchProvider provider, List<BaseSearchItem> result);

    void reloadProviders();

    void invalidateCache();

    void fillCache();

    void doSearch(String s);

    void pause();
    void resume();
}
