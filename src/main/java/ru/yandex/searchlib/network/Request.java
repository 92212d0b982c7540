/*
 * Contract that HttpRequestExecutor relies on: the HTTP method, the URL to open and the parser for
 * the body. The constants are shared query-parameter names and values that requests use when
 * building their URLs.
 */
package ru.yandex.searchlib.network;

import android.net.Uri;
import androidx.annotation.NonNull;

public interface Request<RESP extends Response> {
    
    String METHOD_GET = "GET";

    String KEY_APP_VERSION = "app_version";
    String KEY_APP_PLATFORM = "app_platform";
    String KEY_MANUFACTURER = "manufacturer";
    String KEY_MODEL = "model";
    String KEY_OS_VERSION = "os_version";
    String KEY_CLID = "clid";
    String KEY_SCREEN_W = "screen_w";
    String KEY_SCREEN_H = "screen_h";
    String VALUE_ANDROID = "android";
    String KEY_UUID = "uuid";

    @NonNull
    String getMethod();
    @NonNull
    Parser<RESP> getResponseParser();
    /**
     * May throw InterruptedException, which the executor passes on to its caller.
     */
    @NonNull
    Uri getUrl() throws InterruptedException;
}
