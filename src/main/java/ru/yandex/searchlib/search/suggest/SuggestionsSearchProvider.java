/*
 * Search provider that fetches suggestions over the network through GetSuggestTask instead of
 * computing them locally. Its filter returns whatever cache the base class holds, reading it under
 * the shared lock, and fillCache is a no-op.
 */
package ru.yandex.searchlib.search.suggest;

import java.util.List;

import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.lamesearch.BaseSearchActivity;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;
import ru.yandex.searchlib.search.ISearchManager;

public class SuggestionsSearchProvider extends BaseSearchProvider {
    public SuggestionsSearchProvider(BaseSearchActivity searchActivity, ISearchManager searchManager) {
        super(searchActivity, searchManager);
    }

    @Override
    public boolean isForEmptyStringOnly() {
        return false;
    }

    @Override
    public BaseSearchTask getTask(String query) {
        // Each query gets a new task bound to this provider and the activity.
        return new GetSuggestTask(searchActivity, this, query);
    }

    @Override
    public boolean isStartTaskOnDoQuery() {
        return true;
    }

    @Override
    public List<BaseSearchItem> filter(String query) {
        // The shared cache list itself is returned, not a copy, and it is read under lockObj.
        synchronized (lockObj) {
            return cache;
        }
    }

    @Override
    public void fillCache() {
    }
}
