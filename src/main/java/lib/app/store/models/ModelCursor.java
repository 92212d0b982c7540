/*
 * Wraps a database cursor and turns its rows into model objects on demand, caching each model
 * under its row position so later reads of that row return the same object. getModel builds from
 * the current row, getModel(int) briefly moves to another row and then moves back, and fillCache
 * walks every row through getModel to fill the cache. getListModel copies cached entries for keys
 * 0 through size minus one.
 */
package lib.app.store.models;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.util.SparseArray;

import java.util.ArrayList;

import lib.app.store.utils.Utils;

public class ModelCursor<T> extends CursorWrapper {

    /**
     * Keyed by cursor row position and sized from the row count; left null when the wrapped cursor
     * is null.
     */
    private final SparseArray<T> mCache;
    private final CursorCreator<T> mFactory;

    public ModelCursor(Cursor cursor, CursorCreator<T> factory) {
        super(cursor);
        if (cursor != null) {
            mCache = new SparseArray<>(cursor.getCount());
        } else {
            mCache = null;
        }
        this.mFactory = factory;
    }

    public final T getModel() {
        Cursor cursor = getWrappedCursor();
        if (cursor == null) {
            return null;
        }
        // The current row position is the cache key, so moving the cursor selects a different
        // cached model.
        int position = cursor.getPosition();
        T model = mCache.get(position);

        if (model == null) {
            model = mFactory.createFromCursor(cursor, mFactory.getClassName());
            mCache.put(position, model);
        }

        return model;
    }

    public final T getModel(int position) {
        Cursor cursor = getWrappedCursor();
        if (cursor == null) {
            return null;
        }
        // The current position is saved so it can be restored after moving to the requested row to
        // build its model.
        int pos = cursor.getPosition();
        T model = mCache.get(position);

        if (model == null) {
            cursor.moveToPosition(position);
            model = mFactory.createFromCursor(cursor, mFactory.getClassName());
            mCache.put(position, model);
            // Moving back keeps the position unchanged for callers that are iterating the cursor.
            cursor.moveToPosition(pos);
        }

        return model;
    }

    public final ArrayList<T> getListModel() {
        ArrayList<T> models = new ArrayList<>();

        if (mCache == null || mCache.size() == 0) {
            return models;
        }

        for (int i = 0; i < mCache.size(); i++) {
            models.add(mCache.get(i));
        }

        return models;
    }

    final void fillCache() {
        try {
            Cursor cursor = getWrappedCursor();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Builds and caches the model for whichever row the loop has just moved to.
                    getModel();
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // A failure stops the walk and is only logged, so the cache can end up partly filled.
            Utils.printStackTrace(ex);
        }
    }

    @Override
    public void close() {
        mCache.clear();
        super.close();
    }

    @Override
    public Uri getNotificationUri() {
        return null;
    }
}
