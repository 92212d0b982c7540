/*
 * Keeps each preference in one SharedPreferences file and its change time, in milliseconds, under
 * the same key in a companion file, and exchanges both with other packages as a nested Bundle.
 * Local writes go through Editor, which updates both files and mirrors every change into value and
 * time bundles that commit hands to the ClidServiceConnector. Incoming data arrives through
 * update, which reads packages named by getTrustedApplications either straight from their files or
 * through a content provider call, or through updateFromBundle. Both paths merge keys whose
 * incoming time is newer and save with silenceCommit, so merged values are not sent out again.
 * saveToBundle builds the same shape from stored data for a caller to return.
 */
package ru.yandex.common.clid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import ru.yandex.searchlib.SearchLibContentProvider;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.util.Log;
import ru.yandex.searchlib.util.PrefsHacks;

/**
 * SharedPreferences, поддерживающие время изменения каждого ключа.
 * Значения синхронизируются с другими доверенными приложениями: побеждает более позднее время изменения.
 */
@SuppressWarnings("WeakerAccess")
public class CommonPreferences implements SharedPreferences {

    private static final String TAG = "SearchLib:CommonPreferences";

    /**
     * Appended to the file name to form the companion time file, for example "a.b.prefs" and
     * "a.b.prefs_time". The constructor, dropPreferencesFiles and updateOld all build names this
     * way, so the three must stay in step.
     */
    @VisibleForTesting
    static final String TIME_SUFFIX = "_time";

    /**
     * Outer keys of the sync bundle, written by saveToBundle and Editor.getBundle and read by
     * updateFromBundle.
     */
    private static final String BUNDLE_VALUES = "bundle-values";
    private static final String BUNDLE_TIME = "bundle-time";
    /**
     * Control entries carried inside the values bundle instead of values. Remove carries the key
     * names and clear carries true. A real preference with either name would be taken for a control
     * entry on receipt.
     */
    private static final String BUNDLE_KEY_REMOVE = "__bundle-key-remove";
    private static final String BUNDLE_KEY_CLEAR = "__bundle-key-clear";

    @NonNull
    private final Context mContext;
    @NonNull
    private final SharedPreferences mPreferences;
    /**
     * Holds a Long time for each key in mPreferences. A key with no time reads as Long.MIN_VALUE,
     * so it loses to any incoming time and is left out by saveToBundle.
     */
    @NonNull
    private final SharedPreferences mTime;
    /**
     * The bare name without a package prefix, so a peer's files are found by putting that peer's
     * package name in front of it.
     */
    @NonNull
    private final String mFilename;

    public CommonPreferences(@NonNull Context context, @NonNull String filename) {
        mContext = context;
        mFilename = filename;
        String name = context.getPackageName() + "." + filename;
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        mTime = mContext.getSharedPreferences(name + TIME_SUFFIX, Context.MODE_PRIVATE);
    }

    public static void dropPreferencesFiles(@NonNull final Context appContext, @NonNull final String filename) {
        String name = appContext.getPackageName() + "." + filename;
        PrefsHacks.safeDeletePrefsFile(appContext, name);
        PrefsHacks.safeDeletePrefsFile(appContext, name + TIME_SUFFIX);
    }

    /**
     * Runs the file-based sync first and then the provider-based one, skipping this package so it
     * never merges with itself. An InterruptedException restores the thread's interrupt flag and
     * ends the run, skipping any packages not yet processed.
     */
    public void update(@NonNull final String prefType) {
        try {
            Set<String> trustedApps = SearchLibInternalCommon.getClidManager().getTrustedApplications();

            Set<String> packages = ClidUtils.getOldClidablePackages(mContext);
            packages.remove(mContext.getPackageName());
            updateOld(packages, trustedApps);

            packages = ClidUtils.getClidablePackages(mContext);
            packages.remove(mContext.getPackageName());
            updateNew(packages, trustedApps, prefType);

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Only packages in the trusted set are read; a null entry is logged and skipped.
     */
    private void updateOld(
            @NonNull final Set<String> applications,
            @NonNull final Set<String> trustedApps
    ) {
        for (String application : applications) {
            if (application != null) {
                if (trustedApps.contains(application)) {
                    updateOld(application);
                }
            } else {
                SearchLibInternalCommon.logException(new RuntimeException("null application in db"));
            }
        }
    }

    /**
     * Asks each trusted package's content provider for "GET_COMMON_PREFERENCES", passing prefsType
     * as the argument, and merges the returned bundle. A failure for one package is logged and the
     * loop moves on to the next; a null result is ignored.
     */
    private void updateNew(
            @NonNull final Set<String> applications,
            @NonNull final Set<String> trustedApps,
            @NonNull final String prefsType
    ) {
        for (String application : applications) {
            if (trustedApps.contains(application)) {
                try {
                    Bundle result = mContext.getContentResolver().call(
                            SearchLibContentProvider.getCallUri(application),
                            "GET_COMMON_PREFERENCES",
                            prefsType,
                            null
                    );
                    if (result != null) {
                        updateFromBundle(result);
                    }
                } catch (Throwable e) {
                    SearchLibInternalCommon.logException(e);
                }
            }
        }
    }

    /**
     * Reads the other package's value and time files directly and copies only keys whose remote
     * time is strictly newer, keeping the remote time. With a local time of 100 and a remote time
     * of 200 the key is copied with time 200; with 200 on both sides the local value stays.
     */
    @SuppressLint("WorldReadableFiles")
    @VisibleForTesting
    void updateOld(@NonNull String application) {
        String m = mContext.getPackageName();
        try {
            Log.d(TAG, m + "." + mFilename + " UPDATE PREFS FROM " + application + "." + mFilename);

            Context packageContext;
            try {
                // A NullPointerException here is rethrown as NameNotFoundException so that the
                // same handler below logs it.
                packageContext = mContext.createPackageContext(application, 0);
            } catch (NullPointerException e) {
                SearchLibInternalCommon.logException(e);
                throw new PackageManager.NameNotFoundException(application);
            }

            String filename = application + "." + mFilename;
            SharedPreferences other;
            SharedPreferences time;
            other = packageContext.getSharedPreferences(filename, Context.MODE_WORLD_READABLE);
            time = packageContext.getSharedPreferences(filename + TIME_SUFFIX, Context.MODE_WORLD_READABLE);
            Map<String, ?> all = other.getAll();
            Map<String, ?> ownAll = mPreferences.getAll();
            if(Log.isEnabled()) {
                Log.d(TAG, m + " ALL PREFERENCES " + filename + " " + all.keySet().toString());
                Log.d(TAG, m + " ALL PREFERENCES " + m + "." + mFilename + " " + ownAll.keySet().toString());
            }
            Editor editor = edit();
            boolean edited = false;
            // Only remote keys are visited, so keys that exist only locally are left untouched.
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                String key = entry.getKey();
                try {
                    // A remote key with no time never wins, because Long.MIN_VALUE is not less
                    // than itself or any other value. A local key with no time loses to any remote
                    // key that has one.
                    long otherTime = time.getLong(key, Long.MIN_VALUE);
                    long myTime = mTime.getLong(key, Long.MIN_VALUE);
                    Log.d(TAG, m + " key " + key + " time: " + myTime + " new time: " + otherTime);
                    if (myTime < otherTime) {
                        edited = true;
                        addValue(editor, key, entry.getValue(), otherTime);
                    }
                } catch (ClassCastException e) {
                    SearchLibInternalCommon.logException(new RuntimeException("Failed to process key=" + key, e));
                }
            }
            Log.d(TAG, m + " edited = " + edited);
            if (edited) {
                editor.silenceCommit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, m + " package " + application + " not found", e);
        } catch (SecurityException e) { // MODE_WORLD_READABLE не сработал
            Log.e(TAG, "Couldn't read external shared preferences with WORLD_READABLE, use another source to sync prefs with them", e);
        }
    }

    /**
     * Expects the shape built by saveToBundle or Editor.getBundle and does nothing if either inner
     * bundle is missing. The remove and clear control entries are applied without any time check,
     * while ordinary keys follow the strictly-newer rule used by updateOld.
     */
    public void updateFromBundle(@NonNull final Bundle bundle) {
        final Bundle other = bundle.getBundle(BUNDLE_VALUES);
        final Bundle time = bundle.getBundle(BUNDLE_TIME);
        if (other == null || time == null) {
            return;
        }

        final Editor editor = edit();
        long otherTime;
        long myTime;
        boolean edited = false;
        final String m = mContext.getPackageName();
        for (String key : other.keySet()) {
            if (BUNDLE_KEY_REMOVE.equals(key)) {
                // Every listed key is removed from both files, and edited is set even when the
                // list is empty.
                final ArrayList<String> keysToRemove = other.getStringArrayList(key);
                if (keysToRemove != null) {
                    for (String keyToRemove : keysToRemove) {
                        editor.remove(keyToRemove);
                    }
                    edited = true;
                }
                continue;
            } else if (BUNDLE_KEY_CLEAR.equals(key)) {
                // A SharedPreferences editor runs clear before its puts at commit, so values put
                // from this same bundle survive whichever order the keys are visited in.
                editor.clear();
                edited = true;
                continue;
            }
            otherTime = time.getLong(key, Long.MIN_VALUE);
            myTime = mTime.getLong(key, Long.MIN_VALUE);
            Log.d(TAG, m + " key " + key + " time: " + myTime + " new time: " + otherTime);
            if (myTime < otherTime) {
                edited = true;
                addValue(editor, key, other.get(key), otherTime);
            }
        }
        Log.d(TAG, m + " edited = " + edited);
        if (edited) {
            editor.silenceCommit();
        }
    }

    /**
     * Copies only String, Integer, Long, Float and Boolean values, passing the incoming time so
     * the local time file matches the sender's. Null and any other type are logged and skipped, so
     * no time is written for them.
     */
    private void addValue(@NonNull final Editor editor, @NonNull final String key, @Nullable final Object value, final long time) {
        String message;
        String m = mContext.getPackageName();
        Log.d(TAG, m + " update " + key + " - " + value);
        if (value == null) {
            Log.d(TAG, m + " update null value for key " + key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value, time);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value, time);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value, time);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value, time);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value, time);
        } else {
            message = m + " not updated, unknown value type: " + value + " for key: " + key;
            Log.d(TAG, message);
        }
    }

    @Override
    public Map<String, ?> getAll() {
        return mPreferences.getAll();
    }

    /**
     * Builds text such as "key k (class java.lang.String) is class java.lang.Integer = 5; ", or
     * ends with "was not found" when no stored entry has that key.
     */
    @NonNull
    private String describePreferenceTypeMismatch(
            @NonNull final String key,
            @NonNull final Class<?> expected
    ) {
        final Map<String, ?> preferences = mPreferences.getAll();
        final StringBuilder errorMessage = new StringBuilder();
        errorMessage.append("key ").append(key)
                .append(" (").append(expected).append(") ");
        boolean preferenceFound = false;
        for (final Map.Entry<String, ?> entry : preferences.entrySet()) {
            if (TextUtils.equals(entry.getKey(), key)) {
                preferenceFound = true;
                final Object value = entry.getValue();
                if (value == null) {
                    errorMessage.append("is null; ");
                } else {
                    errorMessage.append("is ").append(value.getClass())
                            .append(" = ").append(value).append("; ");
                }
            }
        }
        if (!preferenceFound) {
            errorMessage.append("was not found");
        }
        return errorMessage.toString();
    }

    /**
     * Logs the mismatch and removes the key from both files, so later reads return the default
     * instead of failing again. The removal bypasses Editor, so it is not sent to other packages.
     */
    private void onClassCastException(
            @NonNull final String key,
            @NonNull final Class<?> expected,
            @NonNull final Exception exception
    ) {
        final IllegalStateException e = new IllegalStateException(
                describePreferenceTypeMismatch(key, expected),
                exception
        );
        SearchLibInternalCommon.logException(e);
        removeKey(key);
    }

    @Nullable
    @Override
    public String getString(@NonNull final String key, @Nullable final String defValue) {
        // On a type mismatch the caller gets defValue and the stored key is removed; the other
        // typed getters below work the same way.
        String result = defValue;
        try {
            result = mPreferences.getString(key, defValue);
        } catch (final ClassCastException exception) {
            onClassCastException(key, String.class, exception);
        }
        return result;
    }

    @Nullable
    @Override
    public Set<String> getStringSet(@NonNull String key, @Nullable Set<String> defValues) {
        return defValues;
    }

    @Override
    public int getInt(@NonNull String key, int defValue) {
        int result = defValue;
        try {
            result = mPreferences.getInt(key, defValue);
        } catch (final ClassCastException exception) {
            onClassCastException(key, Integer.class, exception);
        }
        return result;
    }

    /**
     * Writes through the raw editors with apply, so the key is dropped asynchronously and no sync
     * bundle is built.
     */
    private void removeKey(@NonNull final String key) {
        mPreferences.edit().remove(key).apply();
        mTime.edit().remove(key).apply();
    }

    @Override
    public long getLong(@NonNull String key, long defValue) {
        long result = defValue;
        try {
            result = mPreferences.getLong(key, defValue);
        } catch (final ClassCastException exception) {
            onClassCastException(key, Long.class, exception);
        }
        return result;
    }

    @Override
    public float getFloat(@NonNull String key, float defValue) {
        float result = defValue;
        try {
            result = mPreferences.getFloat(key, defValue);
        } catch (final ClassCastException exception) {
            onClassCastException(key, Float.class, exception);
        }
        return result;
    }

    @Override
    public boolean getBoolean(@NonNull String key, boolean defValue) {
        boolean result = defValue;
        try {
            result = mPreferences.getBoolean(key, defValue);
        } catch (final ClassCastException exception) {
            onClassCastException(key, Boolean.class, exception);
        }
        return result;
    }

    @Override
    public boolean contains(@NonNull String key) {
        return mPreferences.contains(key);
    }

    @Override
    @NonNull
    public Editor edit() {
        return new Editor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(@NonNull OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(@NonNull OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
    }

    /**
     * Logs the current keys and passes the change bundle to the ClidServiceConnector, which sends
     * it for the given file name.
     */
    @VisibleForTesting
    void sendUpdatePreferenceIntent(@NonNull String filename, @NonNull Bundle bundle) {
        Log.d(TAG, "BEFORE SEND UPDATE INTENT");
        Map<String, ?> all = mPreferences.getAll();
        if (Log.isEnabled()) {
            Log.d(TAG, mContext.getPackageName() + " ALL PREFERENCES " + mContext.getPackageName() + "." + filename + " " + all.keySet().toString());
        }
        ClidServiceConnector connector = SearchLibInternalCommon.getClidServiceConnector();
        connector.sendUpdatePreferenceIntent(filename, bundle);
    }

    /**
     * Exports only entries that have a Long time and one of the five scalar value types. A time
     * goes in only when its value did, so both inner bundles hold the same keys. For example, a
     * key whose time is stored but whose value is a string set appears in neither. Remove and
     * clear control entries are never included.
     */
    @SuppressWarnings("WeakerAccess")
    public void saveToBundle(@NonNull final Bundle answer) {
        final Map<String, ?> all = mPreferences.getAll();
        final Map<String, ?> allTime = mTime.getAll();
        final Bundle bundle = new Bundle(all.size());
        final Bundle timeBundle = new Bundle(all.size());
        final String packageName = mContext.getPackageName();
        for (final Map.Entry<String, ?> e : all.entrySet()) {
            final String key = e.getKey();
            final Object time = allTime.get(key);
            if (time == null || !(time instanceof Long)) {
                Log.d(TAG, packageName + ": no time for key: " + key);
                continue;
            }
            final Object value = e.getValue();
            if (value == null) {
                Log.d(TAG, packageName + ": no value for key: " + key);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                Log.d(TAG, packageName + ": unknown value type: " + value + " for key: " + key);
            }
            if (bundle.containsKey(key)) {
                timeBundle.putLong(key, (Long) time);
            }
        }

        answer.putBundle(BUNDLE_VALUES, bundle);
        answer.putBundle(BUNDLE_TIME, timeBundle);
    }

    /**
     * Wraps editors for both files and records each change in value and time bundles, which are
     * created on first use.
     */
    @SuppressWarnings("WeakerAccess")
    public class Editor implements SharedPreferences.Editor {

        @NonNull
        private final SharedPreferences.Editor mEditor;
        @NonNull
        private final SharedPreferences.Editor mTimeEditor;

        /**
         * Stays null until the first change and is reset after commit, so a reused editor sends
         * only the changes made since its last commit.
         */
        @Nullable
        private Bundle mValuesBundle;
        @Nullable
        private Bundle mTimeBundle;

        @SuppressLint("CommitPrefEdits")
        protected Editor() {
            mEditor = mPreferences.edit();
            mTimeEditor = mTime.edit();
        }

        @NonNull
        @Override
        public SharedPreferences.Editor putStringSet(@NonNull String key, @Nullable Set<String> values) {
            return this;
        }

        @NonNull
        @Override
        public SharedPreferences.Editor putString(@NonNull String key, @Nullable String value) {
            // Public puts stamp the change with the current wall-clock time in milliseconds; the
            // private overloads take an explicit time so that merges can keep the sender's time.
            return putString(key, value, System.currentTimeMillis());
        }

        /**
         * Writes the value and its time to both files' editors and both bundles. All four writes
         * are needed: without the time, later merges would treat the key as having no time.
         */
        @NonNull
        private SharedPreferences.Editor putString(@NonNull String key, String value, long time) {
            Log.d(TAG, mContext.getPackageName() + " put " + key + "=" + value + " time: " + time);
            mEditor.putString(key, value);
            mTimeEditor.putLong(key, time);
            getValuesBundle().putString(key, value);
            getTimeBundle().putLong(key, time);
            return this;
        }

        @NonNull
        @Override
        public SharedPreferences.Editor putInt(@NonNull String key, int value) {
            return putInt(key, value, System.currentTimeMillis());
        }

        @NonNull
        private SharedPreferences.Editor putInt(@NonNull String key, int value, long time) {
            Log.d(TAG, mContext.getPackageName() + " put " + key + "=" + value + " time: " + time);
            mEditor.putInt(key, value);
            mTimeEditor.putLong(key, time);
            getValuesBundle().putInt(key, value);
            getTimeBundle().putLong(key, time);
            return this;
        }

        @NonNull
        @Override
        public SharedPreferences.Editor putLong(@NonNull String key, long value) {
            return putLong(key, value, System.currentTimeMillis());
        }

        @NonNull
        private SharedPreferences.Editor putLong(@NonNull String key, long value, long time) {
            Log.d(TAG, mContext.getPackageName() + " put " + key + "=" + value + " time: " + time);
            mEditor.putLong(key, value);
            mTimeEditor.putLong(key, time);
            getValuesBundle().putLong(key, value);
            getTimeBundle().putLong(key, time);
            return this;
        }

        @NonNull
        @Override
        public SharedPreferences.Editor putFloat(@NonNull String key, float value) {
            return putFloat(key, value, System.currentTimeMillis());
        }

        @NonNull
        private SharedPreferences.Editor putFloat(@NonNull String key, float value, long time) {
            Log.d(TAG, mContext.getPackageName() + " put " + key + "=" + value + " time: " + time);
            mEditor.putFloat(key, value);
            mTimeEditor.putLong(key, time);
            getValuesBundle().putFloat(key, value);
            getTimeBundle().putLong(key, time);
            return this;
        }

        @NonNull
        @Override
        public SharedPreferences.Editor putBoolean(@NonNull String key, boolean value) {
            return putBoolean(key, value, System.currentTimeMillis());
        }

        @NonNull
        private SharedPreferences.Editor putBoolean(@NonNull String key, boolean value, long time) {
            Log.d(TAG, mContext.getPackageName() + " put " + key + "=" + value + " time: " + time);
            mEditor.putBoolean(key, value);
            mTimeEditor.putLong(key, time);
            getValuesBundle().putBoolean(key, value);
            getTimeBundle().putLong(key, time);
            return this;
        }

        @NonNull
        @Override
        public SharedPreferences.Editor remove(@NonNull String key) {
            Log.d(TAG, mContext.getPackageName() + " remove " + key);
            mEditor.remove(key);
            mTimeEditor.remove(key);
            ArrayList<String> removed = getValuesBundle().getStringArrayList(BUNDLE_KEY_REMOVE);
            if (removed == null) {
                removed = new ArrayList<>();
                getValuesBundle().putStringArrayList(BUNDLE_KEY_REMOVE, removed);
            }
            removed.add(key);
            return this;
        }

        @NonNull
        @Override
        public SharedPreferences.Editor clear() {
            Log.d(TAG, mContext.getPackageName() + " clear!");
            mEditor.clear();
            mTimeEditor.clear();
            getValuesBundle().putBoolean(BUNDLE_KEY_CLEAR, true);
            return this;
        }

        /**
         * Commits both files synchronously, writing the time file only if the value file commit
         * returned true. An ArrayIndexOutOfBoundsException or OutOfMemoryError is caught and false
         * is returned. Pending bundles are kept and nothing is sent.
         */
        @SuppressWarnings("Duplicates")
        public boolean silenceCommit() {
            boolean result = false;
            try {
                result = mEditor.commit() && mTimeEditor.commit();
            } catch (final ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "", e);
            } catch (final OutOfMemoryError e) {
                SearchLibInternalCommon.logException(e);
            }
            return result;
        }

        /**
         * Sends the change bundle even if the local write failed, then drops both bundles. A
         * commit with no changes still sends empty value and time bundles, because getBundle
         * creates them.
         */
        @Override
        public boolean commit() {
            final boolean result = silenceCommit();
            sendUpdatePreferenceIntent(mFilename, getBundle());
            mValuesBundle = null;
            mTimeBundle = null;
            return result;
        }

        @Override
        public void apply() {
            commit();
        }

        /**
         * Uses the same outer keys as saveToBundle, so updateFromBundle accepts bundles from
         * either source.
         */
        @NonNull
        private Bundle getBundle() {
            final Bundle bundle = new Bundle();
            bundle.putBundle(BUNDLE_VALUES, getValuesBundle());
            bundle.putBundle(BUNDLE_TIME, getTimeBundle());
            return bundle;
        }

        @NonNull
        private Bundle getValuesBundle() {
            if (mValuesBundle == null) {
                mValuesBundle = new Bundle();
            }
            return mValuesBundle;
        }

        @NonNull
        private Bundle getTimeBundle() {
            if (mTimeBundle == null) {
                mTimeBundle = new Bundle();
            }
            return mTimeBundle;
        }
    }
}
