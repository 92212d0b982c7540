/*
 * Opens the torrents.db SQLite database, whose torrents table has one row per torrent with its
 * source, save path, progress, paused flag and file priorities.
 */
package com.obsatec.android.torrents;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database where the download service keeps its torrent list between runs.
 */
public class TorrentsSQLHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "torrents.db";
    /**
     * Raising this makes existing installs run onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    public TorrentsSQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite assigns _id, and AUTOINCREMENT keeps the ids of deleted rows from being reused.
        db.execSQL("CREATE TABLE torrents ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "file TEXT, "
                + "save_path TEXT, "
                + "add_type TEXT, "
                + "progress INTEGER, "
                + "progress_size INTEGER, "
                + "storage_mode INTEGER, "
                + "magnet_link TEXT, "
                + "is_magnet INTEGER, "
                + "is_paused INTEGER, "
                + "files_priorities BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade recreates the table empty, so saved rows are not carried over.
        db.execSQL("DROP TABLE IF EXISTS torrents");
        onCreate(db);
    }
}
