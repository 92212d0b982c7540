/*
 * Searches launchable installed apps. GetApplicationsTask fills the cache once, and filter matches
 * the query against each app's title and label by word prefix. Because the provider is async, apps
 * arrive in the cache one by one while loading.
 */
package ru.yandex.searchlib.search.applications;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.items.ApplicationSearchItem;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.lamesearch.BaseSearchActivity;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;
import ru.yandex.searchlib.search.ISearchManager;

public class ApplicationsSearchProvider extends BaseSearchProvider {
    @Override
    public List<BaseSearchItem> filter(String newQuery) {
        synchronized (lockObj) {
            // Builds a new list while holding lockObj. Any item that is not an
            // ApplicationSearchItem, or that throws while matching, is logged and skipped. A match
            // on either text is enough; for example, query "ca" matches the title "Google
            // Calendar" through the word "calendar".
            List<BaseSearchItem> list = new ArrayList<BaseSearchItem>();
            for (BaseSearchItem item : cache) {
                try {
                    ApplicationSearchItem appItem = (ApplicationSearchItem) item;
                    if (isFoundByDelimeter(appItem.getTitle(), " ", newQuery) || isFoundByDelimeter(appItem.getAppLabel(), " ", newQuery)) {
                        list.add(appItem);
                    }
                } catch (Throwable t) {
                    SearchLibInternalCommon.logException(t);
                }
            }
            return list;
        }
    }

    public ApplicationsSearchProvider(BaseSearchActivity search, ISearchManager searchManager) {
        super(search, searchManager);
    }

    @Override
    public boolean isForEmptyStringOnly() {
        return false;
    }

    @Override
    public BaseSearchTask getTask(String newQuery) {
        return new GetApplicationsTask(searchActivity, this, newQuery);
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
