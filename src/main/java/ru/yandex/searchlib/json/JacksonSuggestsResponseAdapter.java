/*
 * Parses a suggest response stream into a SuggestResponse through the shared Jackson helper,
 * turning each parsed suggest entry into an InstantSuggest. Serialization is not supported: both
 * toJson overloads throw UnsupportedOperationException.
 */
package ru.yandex.searchlib.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.yandex.searchlib.json.jackson.dto.SuggestsResponseJson;
import ru.yandex.searchlib.search.suggest.SuggestResponse;

public class JacksonSuggestsResponseAdapter implements JsonAdapter<SuggestResponse> {

    @Override
    @Nullable
    public SuggestResponse fromJson(@NonNull final InputStream json) throws IOException, JsonException {
        final SuggestsResponseJson responseJson =
                JacksonAdapterInternal.get().parse(json, SuggestsResponseJson.class);
        final SuggestResponse response;
        // A null parse result or a missing Suggests array yields null rather than an exception. An
        // empty array still produces a SuggestResponse with an empty list.
        if (responseJson != null && responseJson.Suggests != null) {
            final List<SuggestResponse.InstantSuggest> instantSuggests = new ArrayList<>();
            for (final SuggestsResponseJson.SuggestJson suggestJson: responseJson.Suggests) {
                // Query, Description and Fact are copied as they are, nulls included, and the
                // order of the JSON array is kept.
                instantSuggests.add(new SuggestResponse.InstantSuggest(
                        suggestJson.Query,
                        suggestJson.Description,
                        suggestJson.Fact
                ));
            }
            response = new SuggestResponse(instantSuggests);
        } else {
            response = null;
        }
        return response;
    }

    @Nullable
    @Override
    public String toJson(@NonNull final SuggestResponse object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void toJson(@NonNull final SuggestResponse object, @NonNull final OutputStream output)
            throws IOException, JsonException {
        throw new UnsupportedOperationException();
    }
}
