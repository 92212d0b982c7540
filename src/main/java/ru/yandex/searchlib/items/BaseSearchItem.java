/*
 * Holds a fixed title and address plus history state that callers set after construction.
 * Subclasses give the statistics type and may override the voice and typed-input flags. getIntent
 * hands those flags and the history flag to the library's search-address builder whenever the
 * address is null. drawView fills the default single-title layout, and prepareForHistory writes
 * the whole item out through the library-wide search-item adapter.
 */
package ru.yandex.searchlib.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Date;

import ru.yandex.searchlib.R;
import ru.yandex.searchlib.SearchLibInternal;
import ru.yandex.searchlib.json.JsonException;
import ru.yandex.searchlib.json.TypedJsonAdapter;
import ru.yandex.searchlib.search.HistoryRecord;

/**
 * An entry of the search screen's lists: its title and the address it opens, whether it came
 * from the history (and when it was stored there), how it is drawn and what opening it starts.
 */
public abstract class BaseSearchItem {

    @Nullable
    private final String mTitle;
    @Nullable
    private final String mUrl;

    /**
     * Defaults to false. In this class it only matters as one of the inputs to the search-address
     * builder in getIntent.
     */
    private boolean mFromHistory;
    @Nullable
    private Date mHistoryDate;

    protected BaseSearchItem(@Nullable String title, @Nullable String url) {
        mTitle = title;
        mUrl = url;
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @Nullable
    public String getUrl() {
        return mUrl;
    }

    public boolean isFromHistory() {
        return mFromHistory;
    }

    public void setFromHistory(boolean fromHistory) {
        mFromHistory = fromHistory;
    }

    @Nullable
    public Date getHistoryDate() {
        return mHistoryDate;
    }

    public void setHistoryDate(@Nullable Date historyDate) {
        mHistoryDate = historyDate;
    }

    /**
     * @return the item's suggest type in the statistics (StandaloneMetricaLogger.SuggestType)
     */
    public abstract int getItemType();

    /**
     * @return true when opening the item shows a search results page
     */
    public boolean proceedsToSerp() {
        return true;
    }

    /**
     * @return true for a query that came from voice input
     */
    protected boolean isVoiceQuery() {
        return false;
    }

    /**
     * @return true for a query the user typed
     */
    protected boolean isInput() {
        return false;
    }

    @LayoutRes
    public int getViewId() {
        return R.layout.lamesearch_z_item;
    }

    /**
     * Expects a view inflated from getViewId's layout, because it finds the title view by id.
     * Subclasses with another layout must override both methods together.
     */
    public void drawView(@NonNull Context context, @NonNull View view) {
        ((TextView) view.findViewById(R.id.item_title)).setText(mTitle);
    }

    /**
     * Opens the item's own address in the browser, else the results page of its title.
     */
    @NonNull
    public Intent getIntent(@NonNull Context context) {
        final String url;
        if (mUrl != null) {
            url = mUrl;
        } else {
            try {
                // String.valueOf turns a null title into the text null, so an item with neither
                // title nor address still gets an address. The builder declares
                // InterruptedException, so this call can wait.
                url = SearchLibInternal.getLocationUtils().getSearchUrl(String.valueOf(mTitle),
                        isVoiceQuery(), mFromHistory, isInput());
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the unchecked rethrow, so code further up
                // can still see the interruption; getIntent cannot declare the checked exception.
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * The item as the history keeps it: its class, its JSON and the date it was stored (its
     * history date, now for an item that is not in the history yet).
     */
    @NonNull
    public HistoryRecord prepareForHistory() {
        final TypedJsonAdapter<BaseSearchItem> adapter =
                SearchLibInternal.getJsonAdapterFactory().getSearchItemAdapter();
        try {
            return new HistoryRecord(getClass().getName(), adapter.toJson(this),
                    mHistoryDate != null ? mHistoryDate : new Date());
        } catch (IOException | JsonException e) {
            // Serialisation errors become unchecked, so callers get either a record or an
            // exception, never null.
            throw new IllegalStateException(e);
        }
    }
}
