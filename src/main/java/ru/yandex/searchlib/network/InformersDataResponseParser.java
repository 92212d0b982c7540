/*
 * Turns a JSON body into an InformersDataResponse using the informers adapter from the supplied
 * factory; InformersRequest hands this parser to the executor.
 */
package ru.yandex.searchlib.network;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import ru.yandex.searchlib.json.JsonException;
import ru.yandex.searchlib.json.StandaloneJsonAdapterFactory;

public class InformersDataResponseParser implements Parser<InformersDataResponse> {

    @NonNull
    private final StandaloneJsonAdapterFactory mJsonAdapterFactory;

    public InformersDataResponseParser(@NonNull final StandaloneJsonAdapterFactory jsonAdapterFactory) {
        mJsonAdapterFactory = jsonAdapterFactory;
    }

    @NonNull
    @Override
    public InformersDataResponse parse(@NonNull final InputStream inputStream)
            throws IOException, IncorrectResponseException {
        try {
            final InformersDataResponse res =
                    mJsonAdapterFactory.getInformersResponseAdapter().fromJson(inputStream);
            // A null result from the adapter becomes a response with an empty informer list, so
            // callers never receive null.
            return (res == null ?
                    new InformersDataResponse(Collections.<InformerData>emptyList(), null) : res);
        } catch (JsonException e) {
            throw new IncorrectResponseException(e);
        }
    }
}
