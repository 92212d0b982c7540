/*
 * Runs one provider load off the main thread and hands the results back to the provider on the
 * main thread. Each progress value is added to the provider's cache as soon as it is found, and
 * the final list is delivered when the task ends. The task keeps the query it was started with.
 */
package ru.yandex.searchlib.search;

import android.os.AsyncTask;

import java.util.List;

import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.lamesearch.BaseSearchActivity;

public abstract class BaseSearchTask extends AsyncTask<Void, BaseSearchTask.SearchItemResult, List<BaseSearchItem>> {

    public static class SearchItemResult {

        private BaseSearchItem item;
        private String query;

        public BaseSearchItem getItem() {
            return item;
        }

        public String getQuery() {
            return query;
        }

        public SearchItemResult(BaseSearchItem item, String query) {
            this.item = item;
            this.query = query;
        }
    }

    protected BaseSearchProvider searchProvider;
    protected BaseSearchActivity searchActivity;
    protected String queryIninitatedWith;

    public BaseSearchTask(BaseSearchActivity searchActivity, BaseSearchProvider searchProvider, String query) {
        this.searchActivity = searchActivity;
        this.searchProvider = searchProvider;
        this.queryIninitatedWith = query;
    }

    @Override
    protected void onProgressUpdate(SearchItemResult... values) {
        // Only the first value is read; GetApplicationsTask publishes one result per call.
        SearchItemResult itemResult = values[0];
        searchProvider.onSearchItemFound(itemResult.getItem());
    }

    @Override
    protected void onPostExecute(List<BaseSearchItem> baseSearchItems) {
        super.onPostExecute(baseSearchItems);

        // For providers that are not async, a task started with a null query only stores the list
        // and does not flag new items; in every other case the list goes through onSearchComplete.
        // Async providers ignore a null result, so the items gathered during progress stay.
        if (!searchProvider.isAsync()) {
            if (queryIninitatedWith == null) {
                searchProvider.store(baseSearchItems, queryIninitatedWith);
            } else {
                searchProvider.onSearchComplete(baseSearchItems);
            }
        } else {
            if (baseSearchItems != null) {
                searchProvider.onSearchComplete(baseSearchItems);
            }
        }
    }
}
