/*
 * Pulls clids from packages that only advertise the old broadcast-based clidable marker by binding
 * to each package's ClidService and calling getClids over AIDL. It pushes preference bundles to
 * every known application the same way. sRequestsCount is a static counter of outstanding binds
 * shared by all instances. getUnknownClids sets it to the number of packages to query, each failed
 * bind or finished connection decrements it, and whichever decrement reaches zero calls
 * ClidManager.update. While the count is above zero, new getUnknownClids calls do nothing.
 */
package ru.yandex.common.clid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.util.Log;
import ru.yandex.searchlib.util.Utils;

public class ClidServiceConnector {

    public static final String TAG = "SearchLib:ClidServiceConnector";

    /**
     * Static, so every connector instance shares one count. The constructor resets it to zero.
     */
    private static final AtomicInteger sRequestsCount = new AtomicInteger();

    @NonNull
    private final Context mContext;
    @NonNull
    private final ClidManager mClidManager;

    public ClidServiceConnector(@NonNull final Context context,
                                @NonNull final ClidManager clidManager) {
        mContext = context;
        sRequestsCount.set(0);
        mClidManager = clidManager;
    }

    @WorkerThread
    public void getUnknownClids() throws InterruptedException {
        final String packageName = mContext.getPackageName();
        Log.d(TAG, packageName
                + " getUnknownClids REQUEST COUNT = " + sRequestsCount.get());
        // Quick check without the lock. The synchronized block below repeats it so that only one
        // caller gets to set the count.
        if (sRequestsCount.get() <= 0) {
            // Old-style packages minus this app and every known application; for example, old {a,
            // b, self} with a known leaves {b}.
            Set<String> apps = ClidUtils.getOldClidablePackages(mContext);
            apps.remove(packageName);
            for (String application : mClidManager.getApplications()) {
                Log.d(TAG, packageName + "GET UNKNOWN CLIDS: KNOWN APPS: " + application);
                apps.remove(application);
            }
            for (String application : apps) {
                Log.d(TAG, packageName + "GET UNKNOWN CLIDS: UNKNOWN APPS: " + application);
            }
            synchronized (sRequestsCount) {
                if (sRequestsCount.get() > 0) { // fix concurrent requests
                    return;
                }
                // The count is set before any bind is issued, so disconnect callbacks cannot bring
                // it to zero early.
                sRequestsCount.set(apps.size());
            }
            // With nothing to query, the manager is updated at once, since no callback would ever
            // decrement to zero.
            if (sRequestsCount.get() == 0) {
                mClidManager.update();
            } else {
                for (String application : apps) {
                    if (application != null) {
                        queryRemoteClids(application);
                    }
                }
            }
        }
    }

    /**
     * bindService runs on the main thread. If the system refuses the bind no callback will arrive,
     * so the app is marked untrusted and the count is decremented here instead.
     */
    private void queryRemoteClids(@NonNull final String application) {
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, mContext.getPackageName() + " getClid " + application);
                ServiceBinder sb = createServiceBinder(application);
                if (!mContext.bindService(
                        new Intent()
                                .setComponent(new ComponentName(application, ClidService.class.getCanonicalName()))
                                .setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                        sb,
                        Context.BIND_AUTO_CREATE)) {
                    mClidManager.setApplicationUntrusted(application);
                    if (sRequestsCount.decrementAndGet() == 0) {
                        mClidManager.update();
                    }
                }
            }
        });
    }

    @NonNull
    @VisibleForTesting
    ServiceBinder createServiceBinder(@NonNull String application) {
        // minTime 0 means an item passes the time check in onServiceConnected only when its time
        // is above zero.
        return new ServiceBinder(mContext, application, 0);
    }

    /**
     * Only IllegalStateException is caught and logged; anything else thrown by unbindService
     * propagates.
     */
    private void unbindSafe(@NonNull final ServiceConnection connection) {
        try {
            mContext.unbindService(connection);
        } catch (IllegalStateException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Called once per query connection, whether it succeeded or failed. Whichever call brings the
     * shared count to zero triggers the update.
     */
    private void disconnect(@NonNull final ServiceBinder binder) {
        Log.d(TAG, mContext.getPackageName() + " disconnect " + binder.mApplication);
        unbindSafe(binder);
        Log.d(TAG, mContext.getPackageName()
                + " REQUEST COUNT = " + (sRequestsCount.get() - 1));
        if (sRequestsCount.decrementAndGet() == 0) {
            mClidManager.update();
        }
    }

    /**
     * Snapshots known applications minus this app on the calling thread, then binds to each on the
     * main thread. An interrupt while reading applications is only logged, and nothing is sent.
     */
    public void sendUpdatePreferenceIntent(@NonNull final String preferenceFileName,
                                           @NonNull final Bundle bundle) {
        try {
            final Set<String> applications = mClidManager.getApplications();
            applications.remove(mContext.getPackageName());
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        notifyPreferencesChanged(preferenceFileName, bundle, applications);
                    } catch (OutOfMemoryError | ArrayIndexOutOfBoundsException e) {
                        SearchLibInternalCommon.logException(new RuntimeException(
                                "Exception when sync common settings, bundle size=" + bundle.size(), e));
                    }
                }
            });
        } catch (InterruptedException e) {
            SearchLibInternalCommon.logException(e);
        }
    }

    private void notifyPreferencesChanged(@NonNull final String preferenceFileName,
                                          @NonNull final Bundle bundle,
                                          @NonNull final Collection<String> applications) {
        for (String application : applications) {
            // In plugin mode, packages whose name starts with ru.yandex.searchplugin are skipped.
            // ClidService applies a matching sender rule outside library mode.
            if (SearchLibInternalCommon.isPluginMode() && application.startsWith("ru.yandex.searchplugin")) {
                continue;
            }
            final String ownPackageName = mContext.getPackageName();
            Log.d(TAG, ownPackageName + " SEND UPDATE PREFERENCE TO " + application);
            Intent intent = new Intent();
            intent.setComponent(
                    new ComponentName(application, ClidService.class.getCanonicalName())
            );
            intent.setAction(ClidService.ACTION_UPDATE_PREFERENCES);
            intent.putExtra(ClidService.KEY_PREFERENCES, preferenceFileName);
            // Carries this app's package so the receiver can check whether it trusts the sender.
            intent.putExtra(ClidService.KEY_APPLICATION, ownPackageName);
            intent.putExtra(ClidService.KEY_BUNDLE, bundle);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The receiver handles the intent in onBind. This connection unbinds itself as soon as
            // it connects, and the bindService result is not checked.
            mContext.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder iBinder) {
                    Log.d(TAG, ownPackageName + " UPDATE COMMAND SERVICE CONNECT: "
                                    + className.getPackageName() + " " + className.getClassName()
                    );
                    unbindSafe(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                    Log.d(TAG, ownPackageName + " UPDATE COMMAND SERVICE CONNECT: "
                                    + className.getPackageName() + " " + className.getClassName()
                    );
                }
            },
                    Context.BIND_AUTO_CREATE);
        }
    }

    @VisibleForTesting
    static class ServiceBinder implements ServiceConnection {

        @NonNull
        private final Context mContext;
        @NonNull
        private final String mApplication;
        private final long mMinTime;

        public ServiceBinder(@NonNull final Context context,
                             @NonNull final String application,
                             final long minTime) {
            mContext = context;
            mApplication = application;
            mMinTime = minTime;
        }

        @VisibleForTesting
        IClidService getService(final IBinder binder) {
            return IClidService.Stub.asInterface(binder);
        }

        @NonNull
        private ClidServiceConnector getConnector() {
            return SearchLibInternalCommon.getClidServiceConnector();
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            final ClidManager clidManager = SearchLibInternalCommon.getClidManager();
            try {
                Log.d(TAG, mContext.getPackageName()
                                + " onServiceConnected component: " + className.getPackageName()
                                + " " + className.getClassName()
                );
                IClidService service = getService(binder);
                List<ClidItem> items = service.getClids();
                for (ClidItem item : items) {
                    // Example with mMinTime 0: an item from mApplication with time 5 passes, but
                    // an item naming another package, or one with time 0, rejects the whole list.
                    if (mApplication.equals(item.getApplication()) && item.getTime() > mMinTime) {
                        continue;
                    }
                    clidManager.setApplicationUntrusted(mApplication);
                    return;
                }

                Set<String> apps = new HashSet<String>();
                clidManager.insertOrUpdateClids(items);
                // An empty list passes the check but sets no state, because the state is set per
                // item. The loop also collects mApplication when any of its items has identity
                // ru.yandex.searchplugin and a version below 219.
                for (ClidItem item : items) {
                    clidManager.setApplicationState(mApplication, "active");
                    if ("ru.yandex.searchplugin".equals(item.getIdentity())
                            && item.getVersion() < 219) {
                        apps.add(mApplication);
                    }
                }
                // apps holds at most mApplication. Starting it with KEY_UPDATE makes that package
                // run its own clid lookup.
                for (String application : apps) {
                    Intent intent = new Intent();
                    intent.setComponent(
                            new ComponentName(application, ClidService.class.getCanonicalName())
                    );
                    intent.putExtra(ClidService.KEY_UPDATE, true);
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startService(intent);
                }
            } catch (RemoteException e) {
                clidManager.setApplicationUntrusted(mApplication);
            } catch (Throwable e) {
                Log.e(TAG, "Unknown throwable", e);
                clidManager.setApplicationUntrusted(mApplication);
            } finally {
                // Goes through the shared connector, but the count it decrements is the static one
                // either way.
                getConnector().disconnect(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, mContext.getPackageName()
                            + " onServiceDisconnected component: " + className.getPackageName()
                            + " " + className.getClassName()
            );
        }
    }
}
