/*
 * Single shared SQLite helper for the app database. On the first getInstance call it compares the
 * version saved in default preferences with CommonDbProvider.DATABASE_VERSION. When they differ,
 * it deletes the database file, so the next open recreates it through Model.createAllTables. Each
 * open also compares a stored hash with Model.getDBHash and runs Model.updateAllTables when the
 * hash has changed.
 */
package lib.app.store.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.io.File;

import lib.app.store.utils.Utils;

public class DbHelper extends SQLiteOpenHelper
{
    private static DbHelper databaseOpenHelper;

    public static DbHelper getInstance(Context context){
        if (databaseOpenHelper == null){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key reads as 1, so a first run at version 1 deletes nothing.
            int version = sp.getInt("DB_VERSION", 1);
            if (CommonDbProvider.DATABASE_VERSION != version) {
                // The new version is saved before deletion, so the file is removed once per
                // version change.
                sp.edit().putInt("DB_VERSION", CommonDbProvider.DATABASE_VERSION).apply();
                deleteDBFile(context);
            }
            databaseOpenHelper = new DbHelper(context);
        }
        return databaseOpenHelper;
    }

    /**
     * The delete result is ignored; if the databases directory is missing, there is nothing to
     * delete.
     */
    private static void deleteDBFile(Context context) {
        final String DB_PATH = "databases";
        File databaseDir = new File(context.getApplicationInfo().dataDir +
                File.separator + DB_PATH);
        if (databaseDir.exists()) {
            File file = new File(databaseDir, CommonDbProvider.DATABASE_NAME);
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    private DbHelper(Context context){
        super(context, CommonDbProvider.DATABASE_NAME, null, CommonDbProvider.DATABASE_VERSION);
        mContext = context;
    }

    private Context mContext;

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Model.createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);

        //update tables when structure changes found
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String spHash = sp.getString("DB_HASH", "");
        String curHash = Model.getDBHash();
        // A null hash skips the update. The new hash is saved before updateAllTables runs, so the
        // update is attempted once per structure change.
        if (curHash != null && !Utils.isStringsEquals(spHash, curHash))
        {
            sp.edit().putString("DB_HASH", curHash).apply();
            Model.updateAllTables(db);
        }
    }
}
