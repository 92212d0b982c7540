/*
 * Contract for building one typed object from a cursor's current row.
 */
package lib.app.store.models;

import android.database.Cursor;

public interface CursorCreator<T> {
        T createFromCursor(Cursor c, Class<T> className);

        Class<T> getClassName();
    }
