/*
 * Converts between a list of HistoryRecord objects and a JSON array of HistoryRecordJson DTOs,
 * copying class name, JSON payload and date field by field in both directions and keeping list
 * order. Reading and writing a string both go through the shared JacksonAdapterInternal; writing
 * to a stream is not supported.
 */
package ru.yandex.searchlib.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.yandex.searchlib.json.jackson.dto.history.HistoryRecordJson;
import ru.yandex.searchlib.search.HistoryRecord;

/**
 * Parser and generator for history records
 */
public class JacksonHistoryAdapter implements JsonAdapter<List<HistoryRecord>> {

    @Override
    @Nullable
    public List<HistoryRecord> fromJson(@NonNull InputStream in) throws IOException, JsonException {
        // The anonymous TypeReference subclass keeps the element type at runtime, so Jackson
        // builds HistoryRecordJson elements instead of generic maps.
        TypeReference<List<HistoryRecordJson>> type = new TypeReference<List<HistoryRecordJson>>() {
        };
        List<HistoryRecordJson> historyRecordJsons = JacksonAdapterInternal.get().parse(in, type);
        // A JSON null document yields null rather than an empty list.
        if (historyRecordJsons == null) {
            return null;
        }
        ArrayList<HistoryRecord> historyRecords = new ArrayList<>(historyRecordJsons.size());
        for (HistoryRecordJson historyRecordJson : historyRecordJsons) {
            historyRecords.add(new HistoryRecord(historyRecordJson.ClassName, historyRecordJson.Json, historyRecordJson.Date));
        }
        return historyRecords;
    }

    @Override
    @Nullable
    public String toJson(@NonNull List<HistoryRecord> historyRecords) throws IOException, JsonException {
        ArrayList<HistoryRecordJson> historyRecordJsons = new ArrayList<>(historyRecords.size());
        for (HistoryRecord historyRecord : historyRecords) {
            historyRecordJsons.add(new HistoryRecordJson(historyRecord.getClassName(), historyRecord.getJson(), historyRecord.getDate()));
        }
        // Passing the same list type to the writer makes it serialize the elements with the
        // declared HistoryRecordJson type.
        TypeReference<List<HistoryRecordJson>> type = new TypeReference<List<HistoryRecordJson>>() {
        };
        return JacksonAdapterInternal.get().write(historyRecordJsons, type);
    }

    @Override
    public void toJson(@NonNull List<HistoryRecord> object,
                       @NonNull OutputStream os) throws IOException, JsonException {
        throw new UnsupportedOperationException();
    }

}
