/*
 * Shared column-name constants for the row id and a row count.
 */
package lib.app.store.models;

public interface BaseColumns {
    public static final String _ID = "_id";
    public static final String _COUNT = "_count";
}
