/*
 * Defines the SQLite schema for clid storage. There are three tables: clids holds one row per clid
 * record, apps holds one state per package, and entry_points links an application, entry point
 * type and id to a clid. onCreate builds all three tables at the current version. onUpgrade adds
 * entry_points to databases created before it existed.
 */
package ru.yandex.common.clid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import androidx.annotation.NonNull;

import ru.yandex.searchlib.util.Log;

public class ClidDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "[YClidLib:ClidDatabaseHelper]";
    private static final String DATABASE_NAME = "ru.yandex.searchlib.clids.db";
    /**
     * Raising this triggers onUpgrade, which only has work for a target version of 2.
     */
    private static final int DATABASE_VERSION = 2;

    static final String TABLE_CLIDS = "clids";
    static final String TABLE_APPS = "apps";
    static final String TABLE_ENTRY_POINTS = "entry_points";

    static final String COLUMN_ID = "_id";
    static final String COLUMN_IDENTITY = "identity";
    static final String COLUMN_TYPE = "type";
    static final String COLUMN_APPLICATION = "application";
    static final String COLUMN_VERSION = "version";
    static final String COLUMN_STATE = "state";
    static final String COLUMN_TIMESTAMP = "timestamp";
    static final String COLUMN_CLID = "clid";

    /**
     * These aliases give entry_points the same application and clid column names as the clids
     * table.
     */
    public static final String COLUMN_ENTRY_POINT_APPLICATION = COLUMN_APPLICATION;
    public static final String COLUMN_ENTRY_POINT_TYPE = "entry_point_type";
    public static final String COLUMN_ENTRY_POINT_ID = "entry_point_id";
    public static final String COLUMN_ENTRY_POINT_CLID = COLUMN_CLID;

    public ClidDatabaseHelper(@NonNull final Context context) {
        // The factory builds a plain SQLiteCursor for every query on this database.
        super(context, DATABASE_NAME, new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db,
                    SQLiteCursorDriver masterQuery, String editTable,
                    SQLiteQuery query) {
                return new SQLiteCursor(masterQuery, editTable, query);
            }
        }, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        Log.d(TAG, "DatabaseHelper onCreate");
        // IF NOT EXISTS makes each statement harmless if the table is already present.
        String createClidsTable = "CREATE TABLE IF NOT EXISTS " + TABLE_CLIDS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_IDENTITY + " TEXT,"
                + COLUMN_TYPE + " TEXT,"
                + COLUMN_APPLICATION + " TEXT,"
                + COLUMN_VERSION + " INTEGER,"
                + COLUMN_TIMESTAMP + " INTEGER,"
                + COLUMN_CLID + " TEXT"
                + ");";

        // The package name is the primary key, so each application has at most one state row.
        String createAppsTable = "CREATE TABLE IF NOT EXISTS " + TABLE_APPS + " ("
                + COLUMN_APPLICATION + " TEXT PRIMARY KEY,"
                + COLUMN_STATE + " TEXT"
                + ");";

        String createEntryPointsTable = "CREATE TABLE IF NOT EXISTS " + TABLE_ENTRY_POINTS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_ENTRY_POINT_APPLICATION + " TEXT,"
                + COLUMN_ENTRY_POINT_TYPE + " INTEGER,"
                + COLUMN_ENTRY_POINT_ID + " TEXT,"
                + COLUMN_ENTRY_POINT_CLID + " TEXT"
                + ");";

        sqLiteDatabase.execSQL(createClidsTable);
        sqLiteDatabase.execSQL(createAppsTable);
        sqLiteDatabase.execSQL(createEntryPointsTable);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        Log.d(TAG, "DatabaseHelper onUpgrade");
        // The switch is keyed on the target version, not the old one. A 1-to-2 upgrade runs case
        // 2, then falls through into default.
        switch (newVersion) {
            case 2: {
                // Matches the entry_points definition in onCreate, apart from spacing. IF NOT
                // EXISTS leaves an existing table untouched.
                String createEntryPointTable = "CREATE TABLE IF NOT EXISTS " + TABLE_ENTRY_POINTS + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY, "
                        + COLUMN_ENTRY_POINT_APPLICATION + " TEXT, "
                        + COLUMN_ENTRY_POINT_TYPE + " INTEGER, "
                        + COLUMN_ENTRY_POINT_ID + " TEXT, "
                        + COLUMN_ENTRY_POINT_CLID + " TEXT"
                        + ");";
                sqLiteDatabase.execSQL(createEntryPointTable);
            }
            default: {
                break;
            }
        }
    }
}
