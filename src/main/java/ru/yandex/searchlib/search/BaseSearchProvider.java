/*
 * Base for search sources. Each provider keeps a cached item list and fills it by starting the
 * AsyncTask that getTask returns. It raises hasNewItems when results arrive, so callers know to
 * read them again. doSearch decides whether to start a task or reuse the cache, and tasks hand
 * results back through onSearchItemFound, onSearchComplete or store. These methods change the
 * cache and query only while holding lockObj, and subclasses hold the same lock while filtering.
 */
package ru.yandex.searchlib.search;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.lamesearch.BaseSearchActivity;

public abstract class BaseSearchProvider {
    /**
     * The task started most recently; doSearch checks its status so that a second load is not
     * started while one is still running.
     */
    protected BaseSearchTask task;

    public ISearchManager searchManager;

    protected List<BaseSearchItem> cache;
    protected List<BaseSearchItem> filtered = new ArrayList<BaseSearchItem>();
    protected String currentQuery = null;
    /**
     * Monitor guarding cache, currentQuery and hasNewItems; it is public so other code can lock on
     * the same object.
     */
    public final Object lockObj = new Object();
    protected BaseSearchActivity searchActivity;
    /**
     * Set to true whenever results arrive or change; only a call to setHasNewItems(false) clears
     * it.
     */
    protected boolean hasNewItems = false;
    protected boolean isEnabled = false;
    /**
     * Defaults to the concrete subclass's fully qualified class name, so each provider type gets
     * its own key.
     */
    protected String key;

    public List<BaseSearchItem> getFiltered() {
        return filtered;
    }

    public void setFiltered(List<BaseSearchItem> filtered) {
        this.filtered = filtered;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean canBeDisabled() {
        return true;
    }

    public BaseSearchProvider(BaseSearchActivity searchActivity, ISearchManager searchManager) {
        this.searchActivity = searchActivity;
        this.searchManager = searchManager;
        this.key = this.getClass().getName();

    }

    public abstract boolean isForEmptyStringOnly();

    public abstract List<BaseSearchItem> filter(String currentQuery);

    public abstract BaseSearchTask getTask(String newQuery);

    public boolean hasNewItems() {
        return hasNewItems;
    }

    public void setHasNewItems(boolean hasNewItems) {
        this.hasNewItems = hasNewItems;
    }

    public String getCurrentQuery() {
        return currentQuery;
    }

    public boolean isStartTaskOnDoQuery() {
        return false;
    }

    public boolean isAsync() {
        return false;
    }

    /**
     * With justCache true the current query is kept and only a null query becomes "", so fillCache
     * never overwrites a real query. When justCache is false, newQuery must be non-null because
     * equals is called on it. Providers that start a task per query cancel the old task and start
     * a new one. Others load only when the cache is null and no task is running, and otherwise
     * report the existing cache at once.
     */
    public void doSearch(String newQuery, boolean justCache) {
        synchronized (lockObj) {
            if (!justCache) {
                if (!newQuery.equals(this.currentQuery)) {
                    this.currentQuery = newQuery;
                }
            } else {
                if (this.currentQuery == null) {
                    this.currentQuery = "";
                }
            }

            if (isStartTaskOnDoQuery()) {
                if (task != null) {
                    task.cancel(true);
                }
                task = getTask(currentQuery);
                task.execute();
            } else {
                if (cacheIsNull()) {
                    if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
                        task = getTask(currentQuery);
                        task.execute();
                    }
                }
                else {
                    onSearchComplete(cache);
                }
            }
        }
    }

    /**
     * Replaces the cache with the given list; newQuery is not used here.
     */
    public void store(List<BaseSearchItem> result, String newQuery) {
        synchronized (lockObj) {
            if (cache != result) {
                cache = result;
            }
        }
    }

    /**
     * A null result leaves the cache as it is but still flags new items.
     */
    public void onSearchComplete(List<BaseSearchItem> result) {
        synchronized (lockObj) {
            if (result != null) {
                store(result, currentQuery);
            }
            hasNewItems = true;
        }
    }

    /**
     * Called for each item while a task runs; the first item creates the cache, so partial results
     * can be read before the task ends.
     */
    public void onSearchItemFound(BaseSearchItem item) {
        synchronized (lockObj) {
            if (cache == null) {
                cache = new ArrayList<BaseSearchItem>();
            }
            cache.add(item);
            hasNewItems = true;
        }
    }

    /**
     * Case-insensitive prefix match on the whole text or on any piece between delimiters. Example:
     * text "Google Maps", delimiter " ", query "ma": the whole text does not start with "ma", but
     * the piece "maps" does, so the result is true. The delimiter is quoted, so regex characters
     * match literally, and an empty query always matches.
     */
    protected boolean isFoundByDelimeter(String toSearchIn, String delimeter, String query) {
        toSearchIn = toSearchIn.toLowerCase().trim();
        query = query.toLowerCase();
        if (toSearchIn.startsWith(query)) {
            return true;
        } else {
            String[] splittedTitle = toSearchIn.split(Pattern.quote(delimeter));
            for (String s : splittedTitle) {
                s = s.toLowerCase().trim();
                if (s.startsWith(query)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void invalidateCache() {
        cache = null;
    }

    public String getKey() {
        return key;
    }

    /**
     * Loads the cache without changing the current query.
     */
    public void fillCache() {
        doSearch("", true);
    }

    public boolean cacheIsNull() {
        return cache == null;
    }

    public boolean hasItems() {
        return cache != null && cache.size() > 0;
    }
}
