/*
 * Broadcast receiver that, on each broadcast it receives, reads the current network state and
 * forwards it to SearchLibInternalCommon, ignoring the intent's contents.
 */
package ru.yandex.searchlib.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.util.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = NetworkUtil.getNetworkState(context);
        SearchLibInternalCommon.onNetworkStateChanged(status);
    }
}
