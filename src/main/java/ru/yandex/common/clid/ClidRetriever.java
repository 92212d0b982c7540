/*
 * Collects clids from other installed packages by reading their content providers on a background
 * executor. retrieveClids finds packages that advertise the newer clidable service and drops this
 * app and every application ClidManager already knows. It then queries each remaining package's
 * clids URI in turn. Each package is marked active when its rows are stored, or untrusted when it
 * returns nothing or fails, and ClidManager.update runs after every package.
 */
package ru.yandex.common.clid;

import android.content.Context;
import android.database.Cursor;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import ru.yandex.searchlib.SearchLibContentProvider;
import ru.yandex.searchlib.SearchLibInternalCommon;
import ru.yandex.searchlib.util.Log;
import ru.yandex.searchlib.util.Utils;

public class ClidRetriever {

    private static final String TAG = "SearchLib:ClidRetriever";

    @NonNull
    private final Context mContext;
    @NonNull
    private final ClidManager mClidManager;
    @NonNull
    private final Executor mExecutor;

    public ClidRetriever(@NonNull final Context context, @NonNull final ClidManager clidManager,
                         @NonNull final Executor executor) {
        mContext = context;
        mClidManager = clidManager;
        mExecutor = executor;
    }

    /**
     * Returns at once because the work runs on mExecutor. An interrupt logs the exception and
     * restores the thread's interrupt flag so the executor can still see it.
     */
    public void retrieveClids() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Set<String> apps = ClidUtils.getClidablePackages(mContext);
                    String packageName = mContext.getPackageName();
                    // A package is only queried until ClidManager records it; for example,
                    // clidable {a, b, self} with a already known leaves {b}.
                    apps.remove(packageName);
                    for (String application : mClidManager.getApplications()) {
                        apps.remove(application);
                    }
                    for (String application : apps) {
                        Log.d(TAG, packageName + " will get clids for " + application);
                    }
                    queryRemoteClidsFromContentProviders(apps);
                } catch (InterruptedException e) {
                    SearchLibInternalCommon.logException(e);
                    Thread.currentThread().interrupt();
                }
            }
        });
    }


    /**
     * Processes apps one at a time. An InterruptedException is rethrown and ends the loop, so
     * later apps are not queried. Any other exception affects only the current app.
     */
    private void queryRemoteClidsFromContentProviders(@NonNull final Set<String> apps)
            throws InterruptedException {
        for (String app : apps) {
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(SearchLibContentProvider.getClidsUri(app),
                        null, null, null, null);
                // A null cursor or a cursor with no rows counts as a failed answer.
                if (cursor == null || !cursor.moveToFirst()) {
                    Log.e(TAG, "App returned no clids, mark as untrusted " + app);
                    mClidManager.setApplicationState(app, "untrusted");
                } else {
                    List<ClidItem> items = new ArrayList<ClidItem>(cursor.getCount());
                    // moveToFirst has already positioned the cursor, so the do-while reads the
                    // first row before advancing.
                    do {
                        items.add(readClidItem(cursor));
                    } while (cursor.moveToNext());
                    mClidManager.insertOrUpdateClids(items);
                    // Clids are stored before the app is marked active.
                    mClidManager.setApplicationState(app, "active");
                }
            } catch (InterruptedException e) {
                throw e;
            } catch (Exception e) {
                SearchLibInternalCommon.logException(e);
                Log.e(TAG, "Error getting clids from app: " + app, e);
                mClidManager.setApplicationState(app, "untrusted");
            } finally {
                Utils.closeSilently(cursor);
                mClidManager.update();
            }
        }
    }

    /**
     * Maps columns by position: column 0, then column 2 as the type, then column 1, then 3 as an
     * int, 4 as a long and 5 as a string. The provider's column order must match.
     */
    @NonNull
    private ClidItem readClidItem(@NonNull final Cursor cursor) {
        final String type = cursor.getString(2);
        return new ClidItem(
                cursor.getString(0),
                type,
                cursor.getString(1),
                cursor.getInt(3),
                cursor.getLong(4),
                cursor.getString(5)
        );
    }
}
