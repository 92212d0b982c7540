/*
 * Keeps the clid store in the SQLite database of ClidDatabaseHelper and answers every query on it.
 * Each non-private method is synchronized on the provider and reaches the database through db(),
 * so callers on different threads take turns. Clid rows are read through queryFirstClid and
 * readClid, which rely on the column order of CLID_COLUMNS. Clid and entry-point rows are written
 * by a delete and then an insert inside one transaction, so each key keeps one row. The apps table
 * decides which clids count: TRUSTED_CLIDS selects by the application's state there, so an
 * application with no row in apps drops out of getActiveClid and getMaxVersionApplication.
 */
package ru.yandex.common.clid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.collection.ArrayMap;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.yandex.searchlib.util.Log;

import static ru.yandex.common.clid.ClidDatabaseHelper.COLUMN_APPLICATION;
import static ru.yandex.common.clid.ClidDatabaseHelper.COLUMN_CLID;
import static ru.yandex.common.clid.ClidDatabaseHelper.COLUMN_ENTRY_POINT_ID;
import static ru.yandex.common.clid.ClidDatabaseHelper.COLUMN_ENTRY_POINT_TYPE;
import static ru.yandex.common.clid.ClidDatabaseHelper.COLUMN_IDENTITY;
import static ru.yandex.common.clid.ClidDatabaseHelper.COLUMN_STATE;
import static ru.yandex.common.clid.ClidDatabaseHelper.COLUMN_TIMESTAMP;
import static ru.yandex.common.clid.ClidDatabaseHelper.COLUMN_TYPE;
import static ru.yandex.common.clid.ClidDatabaseHelper.COLUMN_VERSION;
import static ru.yandex.common.clid.ClidDatabaseHelper.TABLE_APPS;
import static ru.yandex.common.clid.ClidDatabaseHelper.TABLE_CLIDS;
import static ru.yandex.common.clid.ClidDatabaseHelper.TABLE_ENTRY_POINTS;

/**
 * The clid store over ClidDatabaseHelper: the clids of every clidable application (table clids,
 * one row per identity, type and application), the applications and their state (table apps:
 * active or untrusted) and the clids given to this application's entry points (table
 * entry_points).
 * Among the trusted applications, the active clid is the one of the earliest install and the
 * bar belongs to the application with the newest library version.
 */
class ClidProvider {

    private static final String TAG = "[YClidLib:ClidProvider]";

    /**
     * The order here is the order readClid reads by index (0 identity through 5 clid); reordering
     * one without the other mixes up the fields.
     */
    private static final String[] CLID_COLUMNS = {COLUMN_IDENTITY, COLUMN_TYPE, COLUMN_APPLICATION,
            COLUMN_VERSION, COLUMN_TIMESTAMP, COLUMN_CLID};

    /**
     * Takes three arguments in order: identity, type and a state. The subquery keeps only
     * applications whose apps row has that state, so an application missing from apps is never
     * matched.
     */
    private static final String TRUSTED_CLIDS = COLUMN_IDENTITY + " = ? AND " + COLUMN_TYPE + " = ? AND "
            + COLUMN_APPLICATION + " IN (SELECT " + COLUMN_APPLICATION + " FROM " + TABLE_APPS
            + " WHERE " + COLUMN_STATE + " = ?)";

    /**
     * Matches the single row of one application's clid of one identity and type; its three
     * arguments are identity, type and application, in that order.
     */
    private static final String CLID_KEY = COLUMN_IDENTITY + " = ? AND " + COLUMN_TYPE + " = ? AND "
            + COLUMN_APPLICATION + " = ?";

    /**
     * Its arguments come from entryPointKey, whose array order (package, type ordinal, id) must
     * stay in step with the order of the placeholders here.
     */
    private static final String ENTRY_POINT_KEY = COLUMN_APPLICATION + " = ? AND "
            + COLUMN_ENTRY_POINT_TYPE + " = ? AND " + COLUMN_ENTRY_POINT_ID + " = ?";

    @NonNull
    private final Context mContext;
    @NonNull
    private final ClidDatabaseHelper mDatabaseHelper;

    ClidProvider(@NonNull Context context) {
        mContext = context;
        mDatabaseHelper = new ClidDatabaseHelper(context);
    }

    @NonNull
    private SQLiteDatabase db() {
        // SQLiteOpenHelper hands back the same open database until closeDatabase closes it; the
        // next call opens it again.
        return mDatabaseHelper.getWritableDatabase();
    }

    @NonNull
    private static ClidItem readClid(@NonNull Cursor cursor) {
        // Indexes follow CLID_COLUMNS, so this works only on cursors queried with those columns.
        return new ClidItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                cursor.getInt(3), cursor.getLong(4), cursor.getString(5));
    }

    @Nullable
    private ClidItem queryFirstClid(@NonNull String selection, @NonNull String[] args,
                                    @Nullable String orderBy) {
        // The limit "1" returns at most one row. With a null orderBy the row is whichever SQLite
        // yields first, which is enough for CLID_KEY because writes keep one row per key. The
        // cursor closes on every path.
        try (Cursor cursor = db().query(TABLE_CLIDS, CLID_COLUMNS, selection, args, null, null,
                orderBy, "1")) {
            return cursor.moveToFirst() ? readClid(cursor) : null;
        }
    }

    /**
     * Stores an application's clid. A clid of this application's manifest (source DERIVED) that
     * is stored already keeps its clid and time and only takes the new version; any other
     * replaces the stored row. The install time of the application, when the package manager
     * knows it, is the clid's time.
     *
     * @return the row as stored
     */
    @NonNull
    @WorkerThread
    synchronized ClidItem insertOrUpdateClid(@NonNull ClidItem item, @ClidManager.ClidSource int source,
                                             @NonNull InstallTimeCache installTimeCache) {
        // The same key finds the stored row and later deletes it, so the replacement always lands
        // on the row that was read.
        final String[] key = {item.getIdentity(), item.getType(), item.getApplication()};
        final ClidItem stored = queryFirstClid(CLID_KEY, key, null);
        final ClidItem result;
        // Example: a stored DERIVED row with time 100 and clid "c1" gets an update carrying
        // version 7. The result keeps time 100 and "c1" and takes version 7. A first insert, or
        // any other source, takes the else path.
        if (stored != null && source == ClidManager.DERIVED) {
            result = new ClidItem(stored.getIdentity(), stored.getType(), stored.getApplication(),
                    item.getVersion(), stored.getTime(), stored.getClid());
        } else {
            // Long.MAX_VALUE is the sign that no install time was found; in that case the item's
            // own time is kept instead.
            final long installTime = ClidUtils.getInstallationTime(mContext.getPackageManager(),
                    item.getApplication(), installTimeCache);
            result = new ClidItem(item.getIdentity(), item.getType(), item.getApplication(),
                    item.getVersion(), installTime < Long.MAX_VALUE ? installTime : item.getTime(),
                    item.getClid());
        }
        final ContentValues values = new ContentValues();
        values.put(COLUMN_IDENTITY, result.getIdentity());
        values.put(COLUMN_TYPE, result.getType());
        values.put(COLUMN_APPLICATION, result.getApplication());
        values.put(COLUMN_VERSION, result.getVersion());
        values.put(COLUMN_TIMESTAMP, result.getTime());
        values.put(COLUMN_CLID, result.getClid());
        final SQLiteDatabase db = db();
        // Deleting first keeps one row per key whatever the table's constraints. The transaction
        // makes delete and insert land together, so a failed insert cannot leave the key with no
        // row.
        db.beginTransaction();
        try {
            db.delete(TABLE_CLIDS, CLID_KEY, key);
            db.insert(TABLE_CLIDS, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Nullable
    synchronized ClidItem getClid(@NonNull String identity, @NonNull String type,
                                  @NonNull String application) {
        return queryFirstClid(CLID_KEY, new String[] {identity, type, application}, null);
    }

    /**
     * @return the clid of the trusted application installed first
     */
    @Nullable
    synchronized ClidItem getActiveClid(@NonNull String identity, @NonNull String type) {
        // The earliest timestamp wins and the application name breaks ties. Example: trusted a
        // with time 100 and b with time 50 gives b's clid; two equal times pick the alphabetically
        // smaller application.
        return queryFirstClid(TRUSTED_CLIDS, new String[] {identity, type, ClidManager.APP_ACTIVE},
                COLUMN_TIMESTAMP + " ASC, " + COLUMN_APPLICATION + " ASC");
    }

    /**
     * @return the trusted application with the newest library version (of two alike, the one
     * installed first)
     */
    @Nullable
    synchronized String getMaxVersionApplication(@NonNull String identity, @NonNull String type) {
        // Example: a with version 5 and time 100, b with version 4 and time 50 gives a, because
        // version is compared first. Equal versions fall back to the earliest time, then the name.
        final ClidItem item = queryFirstClid(TRUSTED_CLIDS,
                new String[] {identity, type, ClidManager.APP_ACTIVE},
                COLUMN_VERSION + " DESC, " + COLUMN_TIMESTAMP + " ASC, " + COLUMN_APPLICATION + " ASC");
        return item != null ? item.getApplication() : null;
    }

    synchronized void setApplicationState(@NonNull String application,
                                          @ClidManager.AppStateDef @NonNull String state) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_APPLICATION, application);
        values.put(COLUMN_STATE, state);
        // CONFLICT_REPLACE turns a second call for the same application into a state change rather
        // than a failure, as long as the table's constraints make the application column conflict.
        db().insertWithOnConflict(TABLE_APPS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @NonNull
    private Set<String> queryApplications(@Nullable String selection, @Nullable String[] args) {
        // A set, so an application listed in more than one row is returned once; an empty table
        // gives an empty set, not null.
        final Set<String> result = new HashSet<>();
        try (Cursor cursor = db().query(TABLE_APPS, new String[] {COLUMN_APPLICATION}, selection,
                args, null, null, null)) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        }
        return result;
    }

    /**
     * @return every application known, trusted or not
     */
    @NonNull
    synchronized Set<String> getApplications() {
        return queryApplications(null, null);
    }

    @NonNull
    synchronized Set<String> getTrustedApplications() {
        return queryApplications(COLUMN_STATE + " = ?", new String[] {ClidManager.APP_ACTIVE});
    }

    synchronized boolean isApplicationTrusted(@NonNull String application) {
        // The set holds at most this one name, so it is non-empty exactly when an apps row with
        // the active state exists.
        return !queryApplications(COLUMN_APPLICATION + " = ? AND " + COLUMN_STATE + " = ?",
                new String[] {application, ClidManager.APP_ACTIVE}).isEmpty();
    }

    synchronized void removeApplication(@NonNull String application) {
        final String[] args = {application};
        // Clid rows go first and then the apps row. Each delete runs on its own, outside a
        // transaction, and rows in entry_points are not touched.
        db().delete(TABLE_CLIDS, COLUMN_APPLICATION + " = ?", args);
        db().delete(TABLE_APPS, COLUMN_APPLICATION + " = ?", args);
    }

    /**
     * Ready once every clidable application on the device has an entry (its clids asked for),
     * failed when the database can't be read.
     */
    @ClidManager.ReadyStateDef
    synchronized int getReadyState() {
        // Only a SQLiteException from the database is turned into STATE_FAILED. If there are no
        // clidable packages at all, the loop does not run and the state is READY.
        try {
            final Set<String> applications = getApplications();
            for (String application : ClidUtils.getClidablePackages(mContext)) {
                if (!applications.contains(application)) {
                    return ClidManager.STATE_NOT_READY;
                }
            }
            return ClidManager.STATE_READY;
        } catch (SQLiteException e) {
            Log.e(TAG, "Clid database failed", e);
            return ClidManager.STATE_FAILED;
        }
    }

    synchronized void logDatabase() {
        // The check skips the full-table query when logging is off.
        if (Log.isEnabled()) {
            try (Cursor cursor = db().query(TABLE_CLIDS, CLID_COLUMNS, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    Log.d(TAG, readClid(cursor).toLog());
                }
            }
        }
    }

    @NonNull
    private String[] entryPointKey(@NonNull AppEntryPoint entryPoint) {
        // Rows are keyed by this application's package, so entry points of other applications
        // sharing the database are never matched. The type is stored by its enum ordinal, so
        // reordering AppEntryPoint.Type changes what stored rows mean.
        return new String[] {mContext.getPackageName(),
                String.valueOf(entryPoint.getType().ordinal()), entryPoint.getId()};
    }

    @Nullable
    synchronized String getClidForEntryPoint(@NonNull AppEntryPoint entryPoint) {
        try (Cursor cursor = db().query(TABLE_ENTRY_POINTS, new String[] {COLUMN_CLID},
                ENTRY_POINT_KEY, entryPointKey(entryPoint), null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    synchronized void setClidForEntryPoint(@NonNull AppEntryPoint entryPoint, @NonNull ClidItem item) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_APPLICATION, mContext.getPackageName());
        // The ordinal goes in here as an int; getRegisteredEntryClids maps it back through
        // Type.fromInt.
        values.put(COLUMN_ENTRY_POINT_TYPE, entryPoint.getType().ordinal());
        values.put(COLUMN_ENTRY_POINT_ID, entryPoint.getId());
        values.put(COLUMN_CLID, item.getClid());
        final SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Same delete-then-insert in one transaction as for clids, so each entry point keeps
            // exactly one clid row.
            db.delete(TABLE_ENTRY_POINTS, ENTRY_POINT_KEY, entryPointKey(entryPoint));
            db.insert(TABLE_ENTRY_POINTS, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    synchronized void removeClidForEntryPoints(@NonNull Set<AppEntryPoint> entryPoints) {
        for (AppEntryPoint entryPoint : entryPoints) {
            // Each delete runs on its own; an empty set does nothing.
            db().delete(TABLE_ENTRY_POINTS, ENTRY_POINT_KEY, entryPointKey(entryPoint));
        }
    }

    @NonNull
    synchronized Map<AppEntryPoint, String> getRegisteredEntryClids() {
        final Map<AppEntryPoint, String> result = new ArrayMap<>();
        try (Cursor cursor = db().query(TABLE_ENTRY_POINTS,
                new String[] {COLUMN_ENTRY_POINT_TYPE, COLUMN_ENTRY_POINT_ID, COLUMN_CLID},
                COLUMN_APPLICATION + " = ?", new String[] {mContext.getPackageName()},
                null, null, null)) {
            while (cursor.moveToNext()) {
                // fromInt reverses the ordinal stored by setClidForEntryPoint.
                result.put(new AppEntryPoint(AppEntryPoint.Type.fromInt(cursor.getInt(0)),
                        cursor.getString(1)), cursor.getString(2));
            }
        }
        return result;
    }

    @NonNull
    synchronized Set<AppEntryPoint> getAppEntryPoints(@NonNull AppEntryPoint.Type type) {
        final Set<AppEntryPoint> result = new HashSet<>();
        // Builds the whole map and then filters it, so the result holds this application's
        // registered entry points of one type.
        for (AppEntryPoint entryPoint : getRegisteredEntryClids().keySet()) {
            if (entryPoint.getType() == type) {
                result.add(entryPoint);
            }
        }
        return result;
    }

    synchronized void closeDatabase() {
        // The provider stays usable afterwards, because the next db() call opens the database
        // again.
        mDatabaseHelper.close();
    }
}
