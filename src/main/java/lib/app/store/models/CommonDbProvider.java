/*
 * Shared content provider that maps each URI to a table and runs every query and change against
 * the single database from DbHelper. getTable resolves URIs through the matcher that Model builds,
 * and rejects unknown ones. query registers the URI for notifications, and every insert, update or
 * delete that changes something notifies that URI, so loaders watching it reload. applyBatch wraps
 * the base class's operation-by-operation batch in one transaction, so a failing operation rolls
 * the whole batch back. The public statics must be set by the subclass before the provider is
 * created.
 */
package lib.app.store.models;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The content provider under the models: one table per class of MODELS_CLASSES, kept in the
 * database DbHelper opens. A subclass sets the statics in its static block. Every change notifies
 * the table's URI, so the loaders of that table load again. A batch is one transaction: two
 * refreshes of one list at once cannot mix their rows.
 */
public abstract class CommonDbProvider extends ContentProvider {
    /**
     * Set by the subclass's static block. Code reading these before that block has run sees 0 and
     * null.
     */
    public static int DATABASE_VERSION;
    public static String AUTHORITY;
    public static String DATABASE_NAME;
    public static List<Class> MODELS_CLASSES;

    private UriMatcher mUriMatcher;

    @Override
    public boolean onCreate() {
        mUriMatcher = Model.buildUriMatcher();
        return true;
    }

    private String getTable(Uri uri) {
        // Any URI that the matcher cannot map to a table ends in IllegalArgumentException, which
        // propagates out of every public method.
        String table = Model.getTableByUriMatcher(mUriMatcher.match(uri));
        if (table == null)
            throw new IllegalArgumentException("Unknown uri: " + uri);
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = DbHelper.getInstance(getContext()).getReadableDatabase()
                .query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Links the cursor to its URI, so notifyChange on that URI reaches the cursor's observers,
        // such as ModelCursorLoader.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // For example, an AUTHORITY of "a.b" and the table "items" give
        // "vnd.android.cursor.dir/a.b.items".
        return "vnd.android.cursor.dir/" + AUTHORITY + "." + getTable(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = DbHelper.getInstance(getContext()).getWritableDatabase().insert(getTable(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, and that case neither notifies nor returns
        // a URI.
        if (id < 0)
            return null;
        notifyChange(uri);
        // The new row's URI is the table URI with the row ID appended, for example .../items/42.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = DbHelper.getInstance(getContext()).getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        // An update or delete that matched no rows sends no notification, so loaders do not reload
        // for nothing.
        if (count > 0)
            notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = DbHelper.getInstance(getContext()).getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        if (count > 0)
            notifyChange(uri);
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase database = DbHelper.getInstance(getContext()).getWritableDatabase();
        database.beginTransaction();
        try {
            // The base implementation calls insert, update and delete in turn on this provider.
            // All of them use the same writable database, so they run inside this transaction.
            ContentProviderResult[] results = super.applyBatch(operations);
            database.setTransactionSuccessful();
            return results;
        } finally {
            // Commits only if setTransactionSuccessful was reached. An exception from any
            // operation rolls back every row the batch wrote.
            database.endTransaction();
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
