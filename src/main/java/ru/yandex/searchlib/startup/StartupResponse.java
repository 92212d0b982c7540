/*
 * Immutable holder for the uuid and country read from a startup reply; StartupResponseParser
 * builds it only after checking that both are non-empty.
 */
package ru.yandex.searchlib.startup;

import androidx.annotation.NonNull;

import ru.yandex.searchlib.network.Response;

public class StartupResponse implements Response {

    @NonNull
    private final String mUuid;
    @NonNull
    private final String mCountry;

    public StartupResponse(@NonNull String uuid, @NonNull String country) {
        mUuid = uuid;
        mCountry = country;
    }

    @NonNull
    public String getUuid() {
        return mUuid;
    }

    @NonNull
    public String getCountry() {
        return mCountry;
    }
}
