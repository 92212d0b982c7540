/*
 * Answers whether the device is online, and over what kind of network. The yes or no always comes
 * from lib.app.store.utils.Utils.isInet. The network type comes from ConnectivityManager's active
 * network.
 */
package ru.yandex.searchlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import androidx.annotation.NonNull;

import lib.app.store.utils.Utils;

public class NetworkUtil {

    /** No connected network. */
    public static final int NETWORK_NONE = -1;

    private NetworkUtil() {
    }

    /**
     * @return the type of the connected network (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ...),
     * or NETWORK_NONE
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkState(@NonNull Context context) {
        // The isInet check runs first, and the active network is read only after it passes.
        if (!Utils.isInet(context)) {
            return NETWORK_NONE;
        }
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo().getType();
    }

    public static boolean isConnectedOrConnecting(@NonNull Context context) {
        // This is the same test as getNetworkState's first step, so the two methods agree on being
        // online.
        return Utils.isInet(context);
    }
}
