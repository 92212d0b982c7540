/*
 * Android service through which other packages exchange clids and shared preferences with this
 * app. A start or bind intent carrying KEY_UPDATE triggers both the service-based and the
 * content-provider-based clid lookups. An ACTION_UPDATE_PREFERENCES intent from a trusted
 * application overwrites a named CommonPreferences file from its bundle. Every handled command
 * schedules stopSelf ten seconds later. Bound clients receive ClidBinder, whose getClids returns
 * this app's local clids, and startToUpdate makes the app trigger an update in itself by binding
 * to its own service.
 */
package ru.yandex.common.clid;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import androidx.annotation.NonNull;

import java.util.List;

import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;
import ru.yandex.searchlib.notification.NotificationServiceStarter;
import ru.yandex.searchlib.util.Log;
import ru.yandex.searchlib.util.Utils;

public class ClidService extends Service {

    public static final String TAG = "[YSearch:ClidService]";

    public static final String KEY_UPDATE = "update";
    public static final String ACTION_UPDATE_PREFERENCES = "ru.yandex.common.clid.update_preferences";
    public static final String KEY_PREFERENCES = "preferences";
    public static final String KEY_APPLICATION = "application";
    public static final String KEY_BUNDLE = "bundle";

    private ClidManager mClidManager;
    private ClidServiceConnector mClidServiceConnector;
    private ClidRetriever mClidRetriever;

    /**
     * Replaced in onCreate, so each service instance hands out a fresh binder.
     */
    private ClidBinder binder = new ClidBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, getPackageName() + " onCreate!");
        binder = new ClidBinder();
        mClidManager = SearchLibInternalCommon.getClidManager();
        mClidServiceConnector = SearchLibInternalCommon.getClidServiceConnector();
        mClidRetriever = SearchLibInternalCommon.getClidRetriever();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, getPackageName() + " onDestroy!");
        // The database is closed on every destroy, which can follow any command once the delayed
        // stopSelf fires.
        mClidManager.closeDatabase();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, getPackageName() + " ON START COMMAND SERVICE!");
        try {
            handleCommand(intent);
        } catch (InterruptedException e) {
            // handleCommand runs on the calling thread, and an interrupt is rethrown unchecked
            // because onStartCommand cannot declare it.
            throw new RuntimeException(e);
        }
        // After a kill the system does not recreate the service with a null intent, though
        // handleCommand still tolerates a null one.
        return START_NOT_STICKY;
    }

    private void handleCommand(Intent intent) throws InterruptedException {
        Log.d(TAG, getPackageName() + " HANDLE COMMAND SERVICE!");
        // Old-style packages are queried over their services first, then new-style packages over
        // content providers on the retriever's executor.
        if (intent != null && intent.getBooleanExtra(KEY_UPDATE, false)) {
            mClidServiceConnector.getUnknownClids();
            mClidRetriever.retrieveClids();
        }
        if (intent != null && ACTION_UPDATE_PREFERENCES.equals(intent.getAction())) {
            Log.d(TAG, getPackageName() + " START TO UPDATE PREFERENCES! ");

            final String filename = intent.getStringExtra(KEY_PREFERENCES);
            final String application = intent.getStringExtra(KEY_APPLICATION);
            final Bundle bundle = intent.getBundleExtra(KEY_BUNDLE);
            // All three extras must be present and ClidManager must trust the sender. Outside
            // library mode, a sender named ru.yandex.searchplugin is ignored.
            if (filename != null && bundle != null && application != null
                    && mClidManager.isApplicationTrusted(application)
                    && (SearchLibInternalCommon.isLibraryMode()
                            || !"ru.yandex.searchplugin".equals(application))) {
                NotificationPreferencesWrapper np =
                        SearchLibInternalCommon.getNotificationPreferences();
                // The notification setting is read before and after the update, so the
                // notification service restarts only when the bundle toggles it, for example from
                // false to true.
                boolean barEnabled = np.isNotificationEnabled();
                new CommonPreferences(getApplicationContext(), filename).updateFromBundle(bundle);
                if (np.isNotificationEnabled() != barEnabled) {
                    NotificationServiceStarter.restartOnSettingChanged(this);
                }
            }
        }
        // Each command posts its own stop. Because stopSelf() takes no start id, the first one to
        // fire stops the service even if newer commands arrived. Bound clients keep it alive until
        // they unbind.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, getPackageName() + " STOP SELF! ");
                stopSelf();
            }
        }, 10*1000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, getPackageName() + " onBind: " + intent.getAction());
        try {
            handleCommand(intent);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, getPackageName() + " onUnbind: " + intent.getAction());
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    /**
     * Binds rather than starts: BIND_AUTO_CREATE creates the service, onBind handles the
     * KEY_UPDATE intent, and ServiceBinder unbinds as soon as the connection arrives.
     */
    public static void startToUpdate(@NonNull final Context appContext) {
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(appContext, ClidService.class);
                intent.putExtra(KEY_UPDATE, true);
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                appContext.bindService(intent, new ServiceBinder(appContext), Context.BIND_AUTO_CREATE);
            }
        });
    }

    /**
     * getClids first fetches clids from unknown old-style packages, then returns this app's local
     * ones. An interrupt becomes a RuntimeException because the AIDL method can only declare
     * RemoteException.
     */
    public class ClidBinder extends IClidService.Stub {

        @Override
        public List<ClidItem> getClids() throws RemoteException {
            try {
                mClidServiceConnector.getUnknownClids();
                return mClidManager.getLocalClids();
            } catch (InterruptedException e) {
                throw new RuntimeException("Cannot interrupt here", e);
            }
        }

    }

    /**
     * Connection used only for the self-bind in startToUpdate. It carries no state beyond the
     * context needed to unbind itself.
     */
    private static class ServiceBinder implements ServiceConnection {

        @NonNull
        private final Context mAppContext;

        public ServiceBinder(@NonNull Context appContext) {
            mAppContext = appContext;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d(TAG, mAppContext.getPackageName()
                            + " SELF SERVICE CONNECT: "
                            + (className == null ? "null" : className.getPackageName())
                            + " "
                            + (className == null ? "null" : className.getClassName())
            );
            // Unbinding our own service to destroy self AIDL connection.
            mAppContext.unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, mAppContext.getPackageName()
                            + " SELF SERVICE DISCONNECT: "
                            + (className == null ? "null" : className.getPackageName())
                            + " "
                            + (className == null ? "null" : className.getClassName())
            );
        }
    }
}
