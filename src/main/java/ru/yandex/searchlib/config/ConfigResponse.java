/*
 * Holds the install type that the config server returned; the value is kept exactly as given.
 */
package ru.yandex.searchlib.config;

import androidx.annotation.NonNull;

import ru.yandex.searchlib.network.Response;
import ru.yandex.searchlib.preferences.LocalPreferences;

/**
 * The library's config: how the bar came to be installed (opted in or out).
 */
public class ConfigResponse implements Response {

    public static final String INSTALL_TYPE_OPT_IN = "optin";

    @NonNull
    private final String mInstallType;

    public ConfigResponse(@NonNull String installType) {
        mInstallType = installType;
    }

    @NonNull
    public String getInstallType() {
        return mInstallType;
    }

    /**
     * True only for these two exact, case-sensitive strings. Any other value, including an empty
     * string, is invalid.
     */
    public static boolean isValidInstallType(@NonNull String installType) {
        return INSTALL_TYPE_OPT_IN.equals(installType)
                || LocalPreferences.INSTALL_TYPE_OPT_OUT.equals(installType);
    }
}
