/*
 * Background loader that queries the content provider and returns a ModelCursor with its models
 * prepared. The query and the model building both run in loadInBackground, off the main thread.
 * The cursor registers the loader's ForceLoadContentObserver, so a change to the URI triggers a
 * reload while the loader is started, or marks content as changed while it is stopped. The loader
 * owns each cursor it delivers. It closes the old one when a new one replaces it, a cancelled one,
 * and the last one on reset.
 */
package lib.app.store.models;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Loads a query of the content provider in the background, like the framework's CursorLoader,
 * and hands it on as a ModelCursor whose models are already built. A change of the query's URI
 * loads it again.
 */
public class ModelCursorLoader<T extends Model> extends AsyncTaskLoader<ModelCursor<T>> {
    /**
     * Its onChange calls onContentChanged, which reloads at once if the loader is started and
     * otherwise marks the content as changed for onStartLoading.
     */
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private final Uri mUri;
    private final String[] mProjection;
    private final String mSelection;
    private final String[] mSelectionArgs;
    private final String mSortOrder;
    private final CursorCreator<T> mCreator;
    /**
     * The last delivered result. It is redelivered on restart and closed when replaced or reset.
     */
    private ModelCursor<T> mCursor;

    public ModelCursorLoader(Context context, Uri uri, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder, CursorCreator<T> creator) {
        super(context);
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
        mCreator = creator;
    }

    @Override
    public ModelCursor<T> loadInBackground() {
        Cursor cursor = getContext().getContentResolver().query(mUri, mProjection, mSelection, mSelectionArgs, mSortOrder);
        // A provider may return null, and null is then delivered as the result.
        if (cursor == null)
            return null;
        cursor.registerContentObserver(mObserver);
        ModelCursor<T> modelCursor = new ModelCursor<>(cursor, mCreator);
        // Runs here, on the background thread, so whatever this preparation costs stays off the
        // main thread.
        modelCursor.fillCache();
        return modelCursor;
    }

    @Override
    public void deliverResult(ModelCursor<T> cursor) {
        // A result that arrives after a reset has nobody to receive it, so it is closed instead.
        if (isReset()) {
            if (cursor != null)
                cursor.close();
            return;
        }
        ModelCursor<T> old = mCursor;
        mCursor = cursor;
        if (isStarted())
            super.deliverResult(cursor);
        // The old cursor is closed only after the new one has been handed on, so the UI never
        // holds a closed cursor. Redelivering the same cursor never closes it.
        if (old != null && old != cursor && !old.isClosed())
            old.close();
    }

    @Override
    protected void onStartLoading() {
        // Gives a restarted client the cached cursor at once.
        if (mCursor != null)
            deliverResult(mCursor);
        // Reloads if the content changed while the loader was stopped, or if there is nothing
        // cached yet.
        if (takeContentChanged() || mCursor == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(ModelCursor<T> cursor) {
        // A load that was cancelled while running produces a cursor nobody will receive, so it is
        // closed here.
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any running load before closing the cached cursor.
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed())
            mCursor.close();
        mCursor = null;
    }
}
