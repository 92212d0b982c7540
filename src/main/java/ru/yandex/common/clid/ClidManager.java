/*
 * Keeps per-identity, per-type clids in step with a ClidProvider and resolves the clid to use for
 * each app entry point. setUp queues one registration task on the serial executor. That task
 * records the install time, parses manifest clids for every configured identity, registers them
 * with the provider, fills the in-memory maps and then runs updateSync. A latch released when that
 * task ends, whether it succeeds or fails, gates every blocking getter, and a stored registration
 * error turns later calls into IllegalStateException. updateSync refreshes the active clid and
 * max-version application for each local clid. Once the provider reports ready, it assigns
 * entry-point clids and notifies the ready listeners.
 */
package ru.yandex.common.clid;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.collection.ArrayMap;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import ru.yandex.searchlib.util.Assert;

import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;
import ru.yandex.searchlib.notification.NotificationServiceStarter;
import ru.yandex.searchlib.preferences.LocalPreferences;
import ru.yandex.searchlib.preferences.LocalPreferencesHelper;
import ru.yandex.searchlib.util.Log;

/**
 * NOTE: All methods marked @WorkerThread block until the registration started by {@link #setUp()}
 * has completed on the serial executor, so they should be called from a background thread.
 */
public class ClidManager {
    private static final String TAG = "[YSearch:ClidManager]";

    /**
     * Values returned by getReadyState, passed through unchanged from the provider.
     */
    public static final int STATE_FAILED = -1;
    public static final int STATE_NOT_READY = 0;
    public static final int STATE_READY = 1;

    /**
     * Application states written through setApplicationState; registration marks the own package
     * as active.
     */
    static final String APP_UNTRUSTED = "untrusted";
    static final String APP_ACTIVE = "active";

    public static final String CLID_STARTUP = "startup";
    public static final String CLID_BAR = "bar";
    public static final String CLID_WIDGET = "widget";
    public static final String CLID_LABEL = "label";
    public static final String CLID_APPLICATION = "application";

    /**
     * Keys 'A' to 'E' map to the five clid type names, filled in the static initializer below.
     */
    public static final Map<Character, String> CLID_TYPE_MAP = new ArrayMap<>(5);

    /**
     * Source passed to getOrCreateClid when an entry point has no stored clid. LOCAL takes the
     * manifest-registered item, DERIVED the active item, and STORE the store item keyed by type
     * alone.
     */
    static final int LOCAL = 0;
    static final int DERIVED = 1;
    static final int STORE = 2;

    /**
     * Compared with ClidItem.getVersion(): an item at or above this version is replaced by the
     * store item for entry points. For example, version 0x190 switches to the store item, while
     * 0x18F keeps the active item.
     */
    @VisibleForTesting
    //Entry point clids have been added in this version
    static final int VERSION_ENTRY_POINT_CLIDS = 0x190;

    /**
     * Legacy intent extra, read by setActiveEntryPoint only when AppEntryPoint.fromIntent finds no
     * entry point.
     */
    private static final String EXTRA_CLID_TYPE = "clid_type";

    static {
        CLID_TYPE_MAP.put('A', CLID_STARTUP);
        CLID_TYPE_MAP.put('B', CLID_BAR);
        CLID_TYPE_MAP.put('C', CLID_WIDGET);
        CLID_TYPE_MAP.put('D', CLID_LABEL);
        CLID_TYPE_MAP.put('E', CLID_APPLICATION);
    }

    @NonNull
    private final Context mContext;
    /**
     * Colon-separated identities; all of them are parsed at registration, but per-identity lookups
     * use only the first.
     */
    @NonNull
    private final String mIdentities;
    @NonNull
    private final String mFirstIdentity;
    /**
     * Runs the registration task from setUp and each update task one after another.
     */
    @NonNull
    private final Executor mSerialExecutor;

    @NonNull
    private final NotificationPreferencesWrapper mNotificationPreferences;
    @NonNull
    private final LocalPreferencesHelper mLocalPreferencesHelper;

    @NonNull
    private final ClidProvider mClidProvider;
    @NonNull
    private final ClidManagerBehavior mClidManagerBehavior;

    /**
     * Guards the four clid maps below; the listener lists are copy-on-write, so they are iterated
     * without this lock.
     */
    @NonNull
    private final Object mClidMapsLock = new Object();
    /**
     * Keyed by getKey(identity, type) and holding the items the provider returned at registration;
     * getLocalClids and updateSync iterate it.
     */
    @NonNull
    private final Map<String, ClidItem> mLocalClids = new ArrayMap<>(5);
    /**
     * Same keys as mLocalClids; seeded at registration and replaced by updateSync whenever the
     * provider reports a different active item.
     */
    @NonNull
    private final Map<String, ClidItem> mActiveClids = new ArrayMap<>(5);
    /**
     * Same keys; a stored null value is kept as a real entry, so getMaxVersionApplication returns
     * null instead of the own package name.
     */
    @NonNull
    private final Map<String, String> mMaxVersionApps = new ArrayMap<>(5);
    /**
     * Keyed by clid type only, so an item for one identity replaces another identity's item of the
     * same type.
     */
    @NonNull
    private final Map<String, ClidItem> mStoreClids = new ArrayMap<>(5);
    /**
     * Copy-on-write, so listeners may be added or removed while notifications iterate.
     */
    @NonNull
    private final List<OnMaxVersionApplicationChangedListener> mMaxVersionApplicationChangedListeners = new CopyOnWriteArrayList<>();
    @NonNull
    private final List<OnReadyStateListener> mReadyStateListeners = new CopyOnWriteArrayList<>();

    /**
     * Counted down exactly once, in the finally block of the registration task, so waiters are
     * released on success and on failure.
     */
    @NonNull
    private final CountDownLatch mRegistrationLatch = new CountDownLatch(1);
    /**
     * Held by the registration thread for the whole task. awaitRegistration skips the latch for
     * its holder, so nested calls made during registration (updateSync, getLocalClids) don't wait
     * on a latch that hasn't been released yet.
     */
    @NonNull
    private final ReentrantLock mRegistrationLock = new ReentrantLock();

    /**
     * Written before the latch is released; the countDown/await pair makes it visible to threads
     * returning from await.
     */
    @Nullable
    private Throwable mRegistrationError;

    /**
     * Window after install within which overrideEntryPoints may reassign entry-point clids: 10
     * minutes, or 600000 ms.
     */
    private static final long MAX_OVERRIDE_CLID_DELAY = TimeUnit.MINUTES.toMillis(10);

    /**
     * Entry point used by getActiveClid; the setActiveEntryPoint overloads replace it.
     */
    @NonNull
    private AppEntryPoint mAppEntryPoint = AppEntryPoint.DEFAULT;
    /**
     * Makes updateEntryPoints run at most once; overrideEntryPoints clears it to force another
     * pass.
     */
    private boolean mEntryPointsUpdated = false;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_FAILED, STATE_NOT_READY, STATE_READY})
    public @interface ReadyStateDef {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LOCAL, DERIVED, STORE})
    public @interface ClidSource {}

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({APP_UNTRUSTED, APP_ACTIVE})
    public @interface AppStateDef {}

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({CLID_STARTUP, CLID_BAR, CLID_WIDGET, CLID_LABEL, CLID_APPLICATION})
    public @interface ClidTypeDef {}

    /**
     * @param context Application Context
     * @param identities Identities to use as lookup clid signature. Identity MUST be configured in AndroidManifest
     * @param serialExecutor Executor that will sequentially execute commands, passed to ClidManager
     * @param clidManagerBehavior Some custom behavior
     */
    public ClidManager(@NonNull Context context,
                       @NonNull String identities,
                       @NonNull Executor serialExecutor,
                       @NonNull NotificationPreferencesWrapper notificationPreferences,
                       @NonNull LocalPreferencesHelper localPreferencesHelper,
                       @NonNull ClidManagerBehavior clidManagerBehavior) {
        mIdentities = identities;
        mContext = context;
        mSerialExecutor = serialExecutor;
        mNotificationPreferences = notificationPreferences;
        mLocalPreferencesHelper = localPreferencesHelper;
        mClidProvider = new ClidProvider(mContext);
        mClidManagerBehavior = clidManagerBehavior;
        // The lookup identity is the text before the first colon, or the whole string if there is
        // none: "a:b:c" gives "a".
        int index = mIdentities.indexOf(":");
        mFirstIdentity = index >= 0 ? mIdentities.substring(0, index) : mIdentities;
    }

    @WorkerThread
    private void firstStartAction(@NonNull InstallTimeCache installTimeCache) {
        // The same cache object is handed on to local clid parsing, so both steps share
        // install-time lookups.
        mLocalPreferencesHelper.openPreferences().updateInstallTime(installTimeCache);
    }

    @NonNull
    private String getKey(@NonNull String identity, @NonNull String type) {
        // Map key for the identity/type maps: identity "com.x" and type "bar" give "com.x_bar".
        return identity + "_" + type;
    }

    public void setUp() {
        mSerialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "registerManifestClids started");
                // The lock must be taken before any step that calls awaitRegistration, otherwise
                // those calls would block on the unreleased latch.
                mRegistrationLock.lock();
                try {
                    InstallTimeCache installationTimeCache = new InstallTimeCache();
                    firstStartAction(installationTimeCache);
                    registerLocalClidsSync(installationTimeCache);
                    updateSync();
                } catch (Throwable t) {
                    mRegistrationError = t;
                    throw new RuntimeException(t);
                } finally {
                    // The latch is released before the lock so that waiters are freed even when
                    // registration threw.
                    mRegistrationLatch.countDown();
                    mRegistrationLock.unlock();
                }
                Log.d(TAG, "registerManifestClids completed");
            }
        });
    }

    private void updateEntryPoints() throws InterruptedException {
        // The flag is set before the calls, so an exception partway through is not retried until
        // overrideEntryPoints clears it.
        if (!mEntryPointsUpdated) {
            mEntryPointsUpdated = true;
            // LAUNCHER resolves through getOrCreateClid with the application type, using the
            // DERIVED source.
            getClidForEntryPoint(AppEntryPoint.LAUNCHER, DERIVED);
            // The bar entry point is only derived when notifications are enabled, matching the
            // guard used when the bar clid is stored.
            if (mNotificationPreferences.isNotificationEnabled()) {
                getClidForEntryPoint(AppEntryPoint.BAR, DERIVED);
            }
            mClidManagerBehavior.updateEntryPoints(mContext, this, mClidProvider);
        }
    }

    /**
     * @return list of clids registered from the manifest.
     */
    @NonNull
    @WorkerThread
    public ArrayList<ClidItem> getLocalClids() throws InterruptedException {
        awaitRegistration();
        synchronized (mClidMapsLock) {
            // Returns a snapshot copy taken under the lock, so callers can iterate while
            // updateSync mutates the map.
            return new ArrayList<>(mLocalClids.values());
        }
    }

    @NonNull
    @WorkerThread
    public String getActiveClid() throws InterruptedException {
        // Resolves through the STORE source and creates and persists a clid for the entry point if
        // the provider has none.
        return getClidForEntryPoint(mAppEntryPoint);
    }

    @NonNull
    @WorkerThread
    public String getDefaultActiveClid(@ClidTypeDef @NonNull String type) throws InterruptedException {
        // Reads the active map for the first identity; a missing entry throws AssertionError.
        return getActiveClidItem(type).getClid();
    }

    @NonNull
    @WorkerThread
    public String getClidForMetrica(@ClidTypeDef @NonNull String type) throws InterruptedException {
        // Returns the clid cached in preferences. Only on an empty value does it compute the
        // default active clid and cache it. activeClidChanged refreshes this cache, and
        // removeApplication clears it.
        LocalPreferences localPreferences = mLocalPreferencesHelper.openPreferences();
        String clid = localPreferences.getMetricaCachedClid(getIdentity(), type);
        if (TextUtils.isEmpty(clid)) {
            clid = getDefaultActiveClid(type);
            localPreferences.cacheMetricaClid(getIdentity(), type, clid);
        }
        return clid;
    }

    /**
     * @return clid information for specific identity and type
     */
    @NonNull
    private ClidItem getActiveClidItem(@ClidTypeDef @NonNull String type) throws InterruptedException {
        String identity = getIdentity();
        awaitRegistration();
        synchronized (mClidMapsLock) {
            // Looks up the active item under the first identity only; the other configured
            // identities are never queried here.
            ClidItem result = mActiveClids.get(getKey(identity, type));
            if (result == null) {
                throw new AssertionError("Error: Clid information not found for " + identity + "! " +
                        "Make sure you have added meta-data with clid information in " +
                        "AndroidManifest.xml");
            }
            return result;
        }
    }

    /**
     * NOTE Test-only
     */
    @VisibleForTesting
    @NonNull
    @WorkerThread
    /*package*/ String getLocalClid(@ClidTypeDef @NonNull String type) throws InterruptedException {
        awaitRegistration();
        return getLocalClidItem(type).getClid();
    }

    @NonNull
    @WorkerThread
    private ClidItem getLocalClidItem(@ClidTypeDef @NonNull String type) {
        String identity = getIdentity();
        synchronized (mClidMapsLock) {
            ClidItem result = mLocalClids.get(getKey(identity, type));
            if (result == null) {
                throw new AssertionError("Error: Clid information not found! " +
                        "Make sure you have added meta-data with clid information in " +
                        "AndroidManifest.xml");
            }
            return result;
        }
    }

    @Nullable
    @WorkerThread
    private String getMaxVersionApplication(@ClidTypeDef @NonNull String type) throws InterruptedException {
        awaitRegistration();
        String key = getKey(getIdentity(), type);
        synchronized (mClidMapsLock) {
            // An absent key falls back to the own package name, while a key present with null
            // returns null.
            if (mMaxVersionApps.containsKey(key)) {
                return mMaxVersionApps.get(key);
            } else {
                return mContext.getPackageName();
            }
        }
    }

    @WorkerThread
    public void registerEntryPoint(@NonNull AppEntryPoint entryPoint) throws InterruptedException {
        // Makes sure the entry point has a persisted clid, creating it from the store map if
        // needed; the result is discarded.
        getClidForEntryPoint(entryPoint, STORE);
    }

    public void addOnReadyStateListener(@NonNull OnReadyStateListener listener) {
        mReadyStateListeners.add(listener);
    }

    public void removeOnReadyStateListener(@NonNull OnReadyStateListener listener) {
        mReadyStateListeners.remove(listener);
    }

    public void addMaxVersionApplicationChangedListener(@NonNull OnMaxVersionApplicationChangedListener listener) {
        mMaxVersionApplicationChangedListeners.add(listener);
    }

    /**
     * Stores the active clid and refreshes the cached metrica clid when it changes.
     */
    @WorkerThread
    private void activeClidChanged(@NonNull String identity, @ClidTypeDef @NonNull String type, @NonNull ClidItem item) {
        String key = getKey(identity, type);
        synchronized (mClidMapsLock) {
            // The preferences are written only when the item actually changes. The metrica cache
            // is keyed by the item's own type, not by the type argument.
            if (!item.equals(mActiveClids.get(key))) {
                mActiveClids.put(key, item);
                mLocalPreferencesHelper.openPreferences().cacheMetricaClid(identity, item.getType(), item.getClid());
            }
        }
    }

    /**
     * Updates the max version application for the given identity and type and notifies listeners when it changes.
     */
    @WorkerThread
    private void maxVersionApplicationChanged(@NonNull String identity, @ClidTypeDef @NonNull String type, @Nullable String application, boolean forceNotify) {
        Log.d(TAG, mContext.getPackageName() + " maxVersionApplicationChanged " + identity + " " + type + " " + application);
        // A non-null application is overridden by the identity's own package when the provider
        // lists it and holds a clid for it. For the one hard-coded identity, the listed ".dev"
        // package is used instead.
        if (application != null) {
            Set<String> clidApplications = mClidProvider.getApplications();
            if (clidApplications.contains(identity) && mClidProvider.getClid(identity, type, identity) != null) {
                application = identity;
            } else if ("ru.yandex.searchplugin".equals(identity)
                    && clidApplications.contains("ru.yandex.searchplugin.dev")
                    && mClidProvider.getClid(identity, type, "ru.yandex.searchplugin.dev") != null) {
                application = "ru.yandex.searchplugin.dev";
            }
        }
        String key = getKey(identity, type);
        synchronized (mClidMapsLock) {
            // An unchanged non-null value returns early unless forceNotify is set. A null value is
            // always stored and reported.
            if (application != null && application.equals(mMaxVersionApps.get(key)) && !forceNotify) {
                return;
            }
            mMaxVersionApps.put(key, application);
        }

        // Listeners are called outside mClidMapsLock and on the calling thread.
        notifyMaxVersionApplicationChanged(identity, type, application);
    }

    private void notifyMaxVersionApplicationChanged(@NonNull String identity, @ClidTypeDef @NonNull String type, @Nullable String application) {
        Log.d(TAG, mContext.getPackageName() + " notifyMaxVersionApplicationChanged " + identity + " " + type + " " + application);
        for (OnMaxVersionApplicationChangedListener listener : mMaxVersionApplicationChangedListeners) {
            listener.onMaxVersionApplicationChanged(identity, type, application);
        }
    }

    /**
     * Should be called when a new application or update appears/uninstalled. All processing will happen on background worker thread.
     * This call updates clid, active clid and max version application.
     */
    public void update() {
        // Runs on the serial executor after registration. An interrupt is logged and the update is
        // skipped. Other exceptions propagate to the executor.
        mSerialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    awaitRegistration();
                    updateSync();
                } catch (InterruptedException e) {
                    Log.e(TAG, "", e);
                }
            }
        });
    }

    @VisibleForTesting
    @WorkerThread
    /*package*/ void updateSync() throws InterruptedException {
        Log.d(TAG, mContext.getPackageName() + " UPDATE!");


        // The flag is read before it is overwritten below, so forceNotify reflects a transition
        // between the previous run and this one.
        boolean hadIncompatibleAppsBefore = mLocalPreferencesHelper.openPreferences().hasIncompatibleApps();
        boolean hasIncompatibleAppsNow = NotificationServiceStarter.hasIncompatibleClidableApps(mContext);

        for (ClidItem clid : getLocalClids()) {
            String identity = clid.getIdentity();
            String type = clid.getType();
            // The provider's active item takes priority; the manifest-registered item is the
            // fallback when the provider has none.
            ClidItem value = mClidProvider.getActiveClid(identity, type);
            if (value == null) {
                value = clid;
            }
            activeClidChanged(identity, type, value);

            // The value is true only when incompatible apps existed before and are gone now, for
            // example before=true and now=false. It then forces listeners to hear the unchanged
            // max-version application again.
            boolean forceNotify = hadIncompatibleAppsBefore && !hasIncompatibleAppsNow;
            maxVersionApplicationChanged(identity, type, mClidProvider.getMaxVersionApplication(identity, type), forceNotify);
        }

        // Persisted after the loop, so the next update compares against this run's state.
        mLocalPreferencesHelper.openPreferences().setHasIncompatibleApps(hasIncompatibleAppsNow);

        // Entry-point clids and ready listeners wait until the provider is ready. During
        // registration this runs while the registration lock is held.
        if (getReadyState() == STATE_READY) {
            updateEntryPoints();
            notifyReadyState();
        }
    }

    private void notifyReadyState() {
        Log.d(TAG, mContext.getPackageName() + " notifyReadyState");
        for (OnReadyStateListener listener : mReadyStateListeners) {
            listener.onReadyState();
        }
    }

    @WorkerThread
    public String getActiveBarApplication() throws InterruptedException {
        awaitRegistration();
        return getMaxVersionApplication(CLID_BAR);
    }

    @WorkerThread
    @ReadyStateDef
    public int getReadyState() throws InterruptedException {
        // Logs the provider database before returning its ready state.
        awaitRegistration();
        mClidProvider.logDatabase();
        return mClidProvider.getReadyState();
    }

    @WorkerThread
    public void setApplicationState(@NonNull String application, @AppStateDef @NonNull String state) throws InterruptedException {
        awaitRegistration();
        mClidProvider.setApplicationState(application, state);
    }

    @WorkerThread
    public void insertOrUpdateClids(@NonNull Iterable<ClidItem> items) throws InterruptedException {
        awaitRegistration();
        InstallTimeCache installTimeCache = new InstallTimeCache();
        for (ClidItem item : items) {
            // Each item is stored with the LOCAL source, and one install-time cache is shared
            // across the batch.
            mClidProvider.insertOrUpdateClid(item, LOCAL, installTimeCache);
        }
    }

    @VisibleForTesting
    @WorkerThread
    /*package*/ void setStoreClids(@NonNull Iterable<ClidItem> items) throws InterruptedException {
        awaitRegistration();
        synchronized (mClidMapsLock) {
            for (ClidItem item : items) {
                // Keyed by the item's type, so a later item of the same type replaces an earlier
                // one.
                mStoreClids.put(item.getType(), item);
            }
        }
    }

    @WorkerThread
    public void removeApplication(@NonNull String application) throws InterruptedException {
        awaitRegistration();
        // The stored bar clid is dropped only if it belongs to the removed application.
        ClidItem clidItem = mNotificationPreferences.getBarClid(getIdentity());
        if (clidItem != null) {
            if (application.equals(clidItem.getApplication())) {
                mNotificationPreferences.removeBarClid(getIdentity());
            }
        }
        mClidProvider.removeApplication(application);
        // The metrica cache is invalidated so the next getClidForMetrica recomputes from the
        // active map.
        mLocalPreferencesHelper.openPreferences().invalidateMetricaClidsCache();
    }

    @NonNull
    @WorkerThread
    public Set<String> getApplications() throws InterruptedException {
        awaitRegistration();
        return mClidProvider.getApplications();
    }

    /**
     * Returns applications marked as trusted
     */
    @NonNull
    @WorkerThread
    public Set<String> getTrustedApplications() throws InterruptedException {
        awaitRegistration();
        return mClidProvider.getTrustedApplications();
    }

    @WorkerThread
    public boolean isApplicationTrusted(@NonNull String application) throws InterruptedException {
        awaitRegistration();
        return mClidProvider.isApplicationTrusted(application);
    }

    @NonNull
    public String getIdentity() {
        return mFirstIdentity;
    }

    @WorkerThread
    private void awaitRegistration() throws InterruptedException {
        // The registration thread holds the lock and must not wait on the latch it releases
        // itself.
        if (!mRegistrationLock.isHeldByCurrentThread()) {
            long t1 = SystemClock.elapsedRealtime();
            mRegistrationLatch.await();
            if (mRegistrationError != null) {
                throw new IllegalStateException("Registration failed", mRegistrationError);
            }
            if (Log.isEnabled()) {
                long t2 = SystemClock.elapsedRealtime();

                // Wait time is logged only for waits on the main thread, where blocking is most
                // costly.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    Log.d(TAG, "PERF: Spent in await: " + (t2 - t1));
                }
            }
        }
    }

    /**
     * Parses manifest clids, stores them and registers them in the clid provider.
     */
    @WorkerThread
    private void registerLocalClidsSync(@NonNull InstallTimeCache installationTimeCache) {
        List<ClidItem> clids;
        LocalClidParser clidParser = new LocalClidParser(mContext, installationTimeCache, mLocalPreferencesHelper);
        // Every configured identity is parsed, not only the first.
        clids = clidParser.parseClids(mIdentities.split(":"));

        synchronized (mClidMapsLock) {
            for (ClidItem item : clids) {
                // The store map is keyed by type alone, so when several identities share a type
                // the last parsed item wins.
                mStoreClids.put(item.getType(), item);
            }
        }
        // Each type the behavior declares must have a store item, otherwise registration fails
        // through the assertion.
        for (@ClidTypeDef String type : mClidManagerBehavior.getAvailableClidTypes()) {
            Assert.assertNotNull(mStoreClids.get(type));
        }

        Log.d(TAG, mContext.getPackageName() + " FIRST TIME START ACTION SERVICE!");

        for (ClidItem newItem : clids) {
            // The provider returns the item it actually holds, which may differ from the parsed
            // one, and that returned item is what gets cached.
            ClidItem existingItem = mClidProvider.insertOrUpdateClid(newItem,
                    DERIVED,
                    installationTimeCache);
            synchronized (mClidMapsLock) {
                String key = getKey(existingItem.getIdentity(), existingItem.getType());
                mLocalClids.put(key, existingItem);
                // An active entry already present is left in place; only missing keys are seeded.
                if (!mActiveClids.containsKey(key)) {
                    mActiveClids.put(key, existingItem);
                }
            }
        }
        // Mark this application as active
        mClidProvider.setApplicationState(mContext.getPackageName(), APP_ACTIVE);
    }

    void closeDatabase() {
        mClidProvider.closeDatabase();
    }

    @NonNull
    @WorkerThread
    public String getClidForEntryPoint(@NonNull AppEntryPoint entryPoint) throws InterruptedException {
        return getClidForEntryPoint(entryPoint, STORE);
    }

    @NonNull
    @WorkerThread
    /*package*/ String getClidForEntryPoint(@NonNull AppEntryPoint entryPoint, @ClidSource int source) throws InterruptedException {
        awaitRegistration();
        String clid;
        switch (entryPoint.getType()) {
            case BAR:
                ClidItem clidItem = mNotificationPreferences.getBarClid(getIdentity());
                if (clidItem == null) {
                    clidItem = getActiveClidItem(CLID_BAR);
                    if (clidItem.getVersion() >= VERSION_ENTRY_POINT_CLIDS) {
                        clidItem = getStoreClidItem(CLID_BAR);
                    }
                    if (mNotificationPreferences.isNotificationEnabled()) {
                        mNotificationPreferences.setBarClid(clidItem);
                    }
                }
                clid = clidItem.getClid();
                break;
            case WIDGET:
                clid = getOrCreateClid(entryPoint, CLID_WIDGET, source);
                break;
            case LABEL:
                clid = getOrCreateClid(entryPoint, CLID_LABEL, source);
                break;
            default:
                clid = getOrCreateClid(entryPoint, CLID_APPLICATION, source);
                break;
        }
        return clid;
    }

    @NonNull
    private String getOrCreateClid(@NonNull AppEntryPoint entryPoint, @ClidTypeDef @NonNull String clidType, @ClidSource int source) throws InterruptedException {
        // A clid already stored for the entry point wins regardless of source. For example,
        // DERIVED with an active item at version 0x18F stores that item's clid, and later calls
        // return it even with the STORE source.
        String clid = mClidProvider.getClidForEntryPoint(entryPoint);

        if (TextUtils.isEmpty(clid)) {
            ClidItem itemToUse;

            switch (source) {
                case LOCAL:
                    itemToUse = getLocalClidItem(clidType);
                    break;
                case DERIVED:
                    itemToUse = getActiveClidItem(clidType);
                    if (itemToUse.getVersion() >= VERSION_ENTRY_POINT_CLIDS) {
                        itemToUse = getStoreClidItem(clidType);
                    }
                    break;
                default:
                    itemToUse = getStoreClidItem(clidType);
                    break;
            }

            Log.d(TAG, "Create clid for entryPoint: " + entryPoint + "; clid=" + itemToUse);
            // Persisting the chosen item keeps the entry point's clid stable across later changes
            // to the maps.
            mClidProvider.setClidForEntryPoint(entryPoint, itemToUse);

            clid = itemToUse.getClid();
        }
        return clid;
    }

    @NonNull
    public ClidItem getStoreClidItem(@NonNull String type) throws InterruptedException {
        awaitRegistration();
        synchronized (mClidMapsLock) {
            // Looks up by type alone, independent of identity.
            ClidItem result = mStoreClids.get(type);
            if (result == null) {
                throw new AssertionError("Error: Clid information not found for " + type + "! " +
                        "Make sure you have added meta-data with clid information in " +
                        "AndroidManifest.xml");
            }
            return result;
        }
    }

    /**
     * Sets active entry point for usage in {@link #getActiveClid()}
     * If passed intent is null or does't contain information about active entry point, sets active point to {@link AppEntryPoint#DEFAULT}
     * @param intent the intent that started activity
     */
    public void setActiveEntryPoint(@Nullable Intent intent) {
        if (intent != null) {
            AppEntryPoint appEntryPoint = AppEntryPoint.fromIntent(intent);
            // Entry points from fromIntent take priority. Otherwise the legacy extra maps "bar" to
            // BAR and "widget" to DEFAULT_WIDGET, and anything else gives DEFAULT.
            if (appEntryPoint != null) {
                mAppEntryPoint = appEntryPoint;
            } else {
                String oldType = intent.getStringExtra(EXTRA_CLID_TYPE);
                if (CLID_BAR.equals(oldType)) {
                    mAppEntryPoint = AppEntryPoint.BAR;
                } else if (CLID_WIDGET.equals(oldType)) {
                    mAppEntryPoint = AppEntryPoint.DEFAULT_WIDGET;
                } else {
                    mAppEntryPoint = AppEntryPoint.DEFAULT;
                }
            }
        } else {
            mAppEntryPoint = AppEntryPoint.DEFAULT;
        }
    }

    public void setActiveEntryPoint(@NonNull AppEntryPoint appEntryPoint) {
        mAppEntryPoint = appEntryPoint;
    }

    @VisibleForTesting
    /*package*/ ClidProvider getProvider() {
        return mClidProvider;
    }

    @NonNull
    public AppEntryPoint getActiveEntryPoint() {
        return mAppEntryPoint;
    }

    @NonNull
    public Map<AppEntryPoint, String> getRegisteredEntryClids() {
        return mClidProvider.getRegisteredEntryClids();
    }
    /**
     * Returns clid to be associated with {@link AppEntryPoint#DEFAULT}
     */
    @NonNull
    @WorkerThread
    public String getStartupClid() throws InterruptedException {
        return getDefaultActiveClid(CLID_STARTUP);
    }

    public void setApplicationUntrusted(@NonNull String application) {
        try {
            setApplicationState(application, APP_UNTRUSTED);
        } catch (InterruptedException e) {
            // Converts the interrupt into an unchecked exception so callers need not handle
            // InterruptedException.
            throw new RuntimeException("Will fail to escape infinite loop", e);
        }
    }

    @NonNull
    public Set<String> getClidableApps() {
        return ClidUtils.getAllClidablePackages(mContext);
    }

    /**
     * Override store clids, assign new clids for entry points
     */
    /*package*/ void overrideEntryPoints(@NonNull Map<String, ClidItem> clids) throws InterruptedException {
        awaitRegistration();
        // The store map is keyed by each item's own type, not by this map's keys.
        setStoreClids(clids.values());
        long installTime = ClidUtils.getInstallationTime(mContext.getPackageManager(), mContext.getPackageName(), null);
        // don't modify clids if application is installed too long ago
        if (installTime != Long.MAX_VALUE) {
            // Installed 5 minutes ago: 300000 < 600000, so the widget, bar and launcher
            // entry-point clids are cleared and re-derived. At 11 minutes nothing changes.
            if (System.currentTimeMillis() - installTime < MAX_OVERRIDE_CLID_DELAY) {
                Set<AppEntryPoint> entryPointsToReset = mClidProvider.getAppEntryPoints(AppEntryPoint.Type.WIDGET);
                entryPointsToReset.addAll(mClidProvider.getAppEntryPoints(AppEntryPoint.Type.BAR));
                entryPointsToReset.addAll(mClidProvider.getAppEntryPoints(AppEntryPoint.Type.LAUNCHER));
                mClidProvider.removeClidForEntryPoints(entryPointsToReset);

                // Read by the "bar" type key; it replaces the saved bar clid when notifications
                // are enabled.
                ClidItem barClid = clids.get(CLID_BAR);
                if (barClid != null && mNotificationPreferences.isNotificationEnabled()) {
                    mNotificationPreferences.setBarClid(barClid);
                }
                // Clearing the flag lets updateEntryPoints derive the launcher and bar clids again
                // from the new store items.
                mEntryPointsUpdated = false;
                updateEntryPoints();
            }
        }
    }

    public interface OnMaxVersionApplicationChangedListener {
        /**
         * packageName is null when no max-version application is known for the identity and type.
         */
        void onMaxVersionApplicationChanged(@NonNull String identity, @ClidTypeDef @NonNull String type, @Nullable String packageName);
    }

    public interface OnReadyStateListener {
        /**
         * Called on the thread running updateSync, once the provider reports ready.
         */
        void onReadyState();
    }

}
