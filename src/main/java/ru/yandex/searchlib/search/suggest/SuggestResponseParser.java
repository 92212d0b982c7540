/*
 * Decodes a suggest reply from a stream with a JSON adapter taken from the factory, then fills
 * each suggestion's display text against the query that was sent. Decoding failures become
 * IncorrectResponseException, which the calling task catches and logs.
 */
package ru.yandex.searchlib.search.suggest;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import ru.yandex.searchlib.json.JsonAdapter;
import ru.yandex.searchlib.json.JsonException;
import ru.yandex.searchlib.json.StandaloneJsonAdapterFactory;
import ru.yandex.searchlib.network.Parser;

public class SuggestResponseParser implements Parser<SuggestResponse> {

    private final StandaloneJsonAdapterFactory mFactory;
    @NonNull
    private final String mPart;

    public SuggestResponseParser(StandaloneJsonAdapterFactory factory, @NonNull String part) {
        mFactory = factory;
        mPart = part;
    }

    @Override
    @NonNull
    public SuggestResponse parse(@NonNull InputStream inputStream) throws IOException, IncorrectResponseException {
        try {
            JsonAdapter<SuggestResponse> suggestResponseAdapter = mFactory.getSuggestResponseAdapter();
            SuggestResponse response = suggestResponseAdapter.fromJson(inputStream);
            // An adapter that returns nothing yields an empty response instead of an error.
            if (response == null) {
                return new SuggestResponse(Collections.<SuggestResponse.InstantSuggest>emptyList());
            } else {
                // This has to run before the response is returned, because getText stays null
                // until applyPart has been called.
                for (SuggestResponse.InstantSuggest s : response.getSuggests()) {
                    s.applyPart(mPart);
                }
                return response;
            }
        } catch (JsonException e) {
            throw new IncorrectResponseException(e);
        }
    }
}
