/*
 * Delivers the models that match a query to onLoadComplete, either from a LoaderManager loader or
 * from a direct query. The constructor restarts the loader for Activity contexts. It always posts
 * a fallback that calls Model.getModelsByQuery after 100 ms unless mIsLoaded is already set.
 * onCreateLoader builds the loader from the stored query fields, and start, stop and destroy pass
 * through to it.
 */
package lib.app.store.models;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

public abstract class LoaderCallbackContainer<T extends Model> implements LoaderManager.LoaderCallbacks<ModelCursor<T>> {

    private Context mContext;
    private int mId;
    private Class mClassName;
    private String mQuery;
    private String[] mArgs;
    private String mSortOrder;
    Loader<ModelCursor<T>> mLoader;
    private boolean mIsLoaded = false;

    public LoaderCallbackContainer(final Context context, int id, final Class<T> className, final String query, final String[] args, final String sortOrder)
    {
        // Non-Activity contexts get no loader and are served only by the fallback.
        if (context instanceof Activity) {
            LoaderManager loaderManager = ((Activity) context).getLoaderManager();
            // Only the application context is kept, so the loader built in onCreateLoader does not
            // hold the activity.
            mContext = context.getApplicationContext();
            mId = id;
            mClassName = className;
            mQuery = query;
            mArgs = args;
            mSortOrder = sortOrder;
            loaderManager.restartLoader(id, null, this);
        }
        // Fall back to a direct query if the loader has not delivered in time
        Handler handler = new Handler();
        // The Handler uses the constructing thread's Looper, so the fallback query runs on that
        // thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsLoaded) {
                    mIsLoaded = true;
                    ArrayList<T> models = Model.getModelsByQuery(context, className, query, args, sortOrder);
                    onLoadComplete(models);
                }
            }
        }, 100);
    }

    public void destroy(Context context){
        if (context instanceof Activity) {
            LoaderManager loaderManager = ((Activity) context).getLoaderManager();
            loaderManager.destroyLoader(mId);
        }
    }

    @Override
    public Loader<ModelCursor<T>> onCreateLoader(int id, Bundle bundle) {
        mLoader = Model.getLoader(mContext, mClassName, mQuery, mArgs, mSortOrder);
        return mLoader;
    }


    @Override
    public void onLoadFinished(Loader<ModelCursor<T>> modelCursorLoader, ModelCursor<T> modelCursor) {
        // Setting the flag stops the fallback from querying if it has not run yet.
        mIsLoaded = true;
        onLoadComplete(modelCursor.getListModel());
    }

    @Override
    public void onLoaderReset(Loader<ModelCursor<T>> modelCursorLoader) {
        mLoader = null;
    }

    public abstract void onLoadComplete(ArrayList<T> models);
    /**
     * Both methods do nothing until onCreateLoader has stored mLoader, or after onLoaderReset
     * clears it.
     */
    public void start(){
        if (mLoader != null) mLoader.startLoading();
    }
    public void stop(){
        if (mLoader != null) mLoader.stopLoading();
    }
}
