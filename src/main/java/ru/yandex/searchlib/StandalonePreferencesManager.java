/*
 * Keeps a search history as one JSON string in a global preference, most recent first and capped
 * at 15 records. Each public method reads the whole list through loadHistoryRecords, changes it in
 * memory and writes all of it back through storeHistoryRecords, using the history adapter from the
 * library's JSON adapter factory. A missing or unparseable stored value reads as an empty list, so
 * the next successful write replaces it.
 */
package ru.yandex.searchlib;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.json.JsonAdapter;
import ru.yandex.searchlib.json.JsonException;
import ru.yandex.searchlib.search.HistoryRecord;
import ru.yandex.searchlib.util.Log;

public class StandalonePreferencesManager {
    private static final String TAG = "SearchLib:PreferencesManager";


    private static final String GLOBAL_HISTORY_PREFERENCE_NAME = "history";

    @NonNull
    private final PreferencesManager preferencesManager;

    public StandalonePreferencesManager(@NonNull PreferencesManager preferencesManager) {
        this.preferencesManager = preferencesManager;
    }

    @NonNull
    public List<HistoryRecord> getHistory() {
        final JsonAdapter<List<HistoryRecord>> jsonAdapter =
                SearchLibInternal.getJsonAdapterFactory().getHistoryAdapter();

        return loadHistoryRecords(jsonAdapter);
    }

    public void clearHistory() {
        preferencesManager.setGlobalString(GLOBAL_HISTORY_PREFERENCE_NAME, null);
    }

    /**
     * Moves an equal record to the front instead of duplicating it: records match when class names
     * are equal and JSON texts are equal ignoring case. E.g. with 15 stored records, adding a new
     * one makes 16 and the trim loop removes index 15; re-adding an existing one keeps 15.
     */
    public void addToHistory(@NonNull BaseSearchItem item) {
        final HistoryRecord record = item.prepareForHistory();

        final JsonAdapter<List<HistoryRecord>> jsonAdapter =
                SearchLibInternal.getJsonAdapterFactory().getHistoryAdapter();

        List<HistoryRecord> currentRecords = loadHistoryRecords(jsonAdapter);

        HistoryRecord recordToDelete = null;
        for (HistoryRecord r : currentRecords) {
            if (r.getClassName().equals(record.getClassName()) &&
                    r.getJson().toLowerCase().equals(record.getJson().toLowerCase())) {
                recordToDelete = r;
                break;
            }
        }

        if (recordToDelete != null) {
            currentRecords.remove(recordToDelete);
        }

        currentRecords.add(0, record);

        if (currentRecords.size() > 15) {
            for (int i = currentRecords.size(); i > 15; i--) {
                currentRecords.remove(i - 1);
            }
        }

        storeHistoryRecords(jsonAdapter, currentRecords);
    }

    /**
     * Removes only the first record whose date equals the item's history date; with no match the
     * unchanged list is still written back.
     */
    public void removeFromHistory(@NonNull BaseSearchItem item) {
        final JsonAdapter<List<HistoryRecord>> jsonAdapter =
                SearchLibInternal.getJsonAdapterFactory().getHistoryAdapter();

        List<HistoryRecord> currentRecords = loadHistoryRecords(jsonAdapter);

        HistoryRecord recordToDelete = null;
        for (HistoryRecord r : currentRecords) {
            if (r.getDate().equals(item.getHistoryDate())) {
                recordToDelete = r;
                break;
            }
        }

        if (recordToDelete != null) {
            currentRecords.remove(recordToDelete);
        }

        storeHistoryRecords(jsonAdapter, currentRecords);
    }

    /**
     * On a serialization failure the error is logged and the stored history stays as it was.
     */
    private void storeHistoryRecords(JsonAdapter<List<HistoryRecord>> jsonAdapter,
                                     List<HistoryRecord> currentRecords) {
        try {
            String newJson = jsonAdapter.toJson(currentRecords);
            preferencesManager.setGlobalString(GLOBAL_HISTORY_PREFERENCE_NAME, newJson);
        } catch (IOException | JsonException e) {
            Log.e(TAG, "Couldn't convert history to JSON", e);
        }
    }

    /**
     * Returns a new empty ArrayList when the preference is null or parsing fails, so callers can
     * add to the result; this fallback logs even when nothing was stored.
     */
    private List<HistoryRecord> loadHistoryRecords(@NonNull final JsonAdapter<List<HistoryRecord>> jsonAdapter) {
        List<HistoryRecord> currentRecords = null;

        String currentJson = preferencesManager.getGlobalString(GLOBAL_HISTORY_PREFERENCE_NAME);
        if (currentJson != null) {
            try {
                InputStream in = new ByteArrayInputStream(currentJson.getBytes("UTF-8"));
                currentRecords = jsonAdapter.fromJson(in);
            } catch (IOException | JsonException e) {
                Log.e(TAG, "History parsing error", e);
            }
        }

        if (currentRecords == null) {
            Log.e(TAG, "Couldn't parse:" + currentJson);
            currentRecords = new ArrayList<HistoryRecord>(0);
        }

        return currentRecords;
    }
}
