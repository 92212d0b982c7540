/*
 * Exposes this app's clid list and selected preference snapshots to other apps through a provider
 * whose authority is the package name plus a fixed suffix. query answers only the clids path, with
 * a six-column cursor. call answers only the common-preferences method, filling a Bundle from one
 * of two preference sets. Both wait for library initialisation when called off the main thread.
 * The static URI builders let clients address the provider of another package, while insert,
 * update, delete and getType do nothing.
 */
package ru.yandex.searchlib;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.annotation.VisibleForTesting;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import ru.yandex.common.clid.ClidItem;
import ru.yandex.common.clid.CommonPreferences;
import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;
import ru.yandex.searchlib.util.Utils;

public class SearchLibContentProvider extends ContentProvider {

    /**
     * The suffix is appended to a package name, so "com.example.app" gives
     * "com.example.app.searchlib.provider". getAuthority and both URI builders use this suffix, so
     * they must stay in step.
     */
    public static final String AUTHORITY_SUFFIX = ".searchlib.provider";
    private static final String PATH_GET_CLIDS = "get/clids";

    public static final String GET_COMMON_PREFERENCES = "GET_COMMON_PREFERENCES";
    public static final String ARG_NOTIFICATION_PREFERENCES = "NOTIFICATION_PREFERENCES";
    public static final String ARG_PREFERENCES_MANAGER = "PREFERENCES_MANAGER";

    private static final String TAG = "SearchLib";
    private static final int CODE_GET_CLIDS = 0;

    @NonNull
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ARG_NOTIFICATION_PREFERENCES, ARG_PREFERENCES_MANAGER})
    public @interface PrefsType {}

    @Override
    public boolean onCreate() {
        // Registration happens here rather than in the field initialiser because the context, and
        // so the authority, is only available once the provider is attached.
        mUriMatcher.addURI(getAuthority(), PATH_GET_CLIDS, CODE_GET_CLIDS);
        return true;
    }

    @NonNull
    @VisibleForTesting
    String getAuthority() {
        final Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Null context, cannot happen after onCreate");
        }
        return context.getPackageName() + AUTHORITY_SUFFIX;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Context context = getContext();
        if (context != null) log("SearchLibContentProvider.query " + context.getPackageName());
        Cursor result = null;
        // Any other URI gives NO_MATCH, and the method then returns null rather than an empty
        // cursor.
        final int code = mUriMatcher.match(uri);
        if (code == CODE_GET_CLIDS) {
            List<ClidItem> clidItems = getClids();
            // The size is only an initial capacity. Row values must follow the column order in
            // Clids.CLID_COLUMN_NAMES.
            MatrixCursor cursor = new MatrixCursor(Clids.CLID_COLUMN_NAMES, clidItems.size());
            for (ClidItem item : clidItems) {
                cursor.addRow(new Object[] {
                        item.getIdentity(),
                        item.getApplication(),
                        item.getType(),
                        item.getVersion(),
                        item.getTime(),
                        item.getClid()});
            }
            result = cursor;
        }
        return result;
    }

    private void log(@NonNull String message) {
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @VisibleForTesting
    @NonNull
    List<ClidItem> getClids() {
        try {
            // Waits first so that the clid manager is read only after the library has been
            // initialised.
            waitForAppInit();
            return SearchLibInternalCommon.getClidManager().getLocalClids();
        } catch (InterruptedException e) {
            throw new RuntimeException("Should not ever happen", e);
        }
    }

    private void waitForAppInit() {
        try {
            log("Maybe wait for init");
            // The wait is skipped on the main thread, where init is marked to run, because
            // blocking there could stall the very init being waited for.
            if (!Utils.isMainThread()) {
                log("Not main thread, start wait for init");
                SearchLibInternalCommon.waitForInit();
            }
            log("End wait for init");
        } catch (InterruptedException e) {
            throw new RuntimeException("Should not ever happen", e);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
            @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Bundle result = null;

        Context context = getContext();
        if (context != null) {
            log("SearchLibContentProvider.call " + context.getPackageName());
            // An unknown method name or an unknown arg leaves the result null.
            if (GET_COMMON_PREFERENCES.equals(method)) {
                waitForAppInit();
                CommonPreferences prefs = null;
                if (ARG_NOTIFICATION_PREFERENCES.equals(arg)) {
                    prefs = NotificationPreferencesWrapper.getInternalPreferences(context);
                } else if (ARG_PREFERENCES_MANAGER.equals(arg)) {
                    prefs = PreferencesManager.getInternalPreferences(context);
                }
                // The chosen preferences are copied into a fresh Bundle. An arg matching neither
                // type returns null, not an empty Bundle.
                if (prefs != null) {
                    result = new Bundle();
                    prefs.saveToBundle(result);
                }
            }
        }

        return result;
    }

    /**
     * Names and indexes must agree: query writes each row in this column order, and readers use
     * the INDEX constants to read values back.
     */
    public interface Clids {
        String[] CLID_COLUMN_NAMES = {
                "IDENTITY",
                "APPLICATION",
                "TYPE",
                "VERSION",
                "TIME",
                "CLID"
        };

        int INDEX_IDENTITY = 0;
        int INDEX_APPLICATION = 1;
        int INDEX_TYPE = 2;
        int INDEX_VERSION = 3;
        int INDEX_TIME = 4;
        int INDEX_CLID = 5;
    }

    /**
     * Get URI to call common preferences content provider. Call result may be null.
     *
     * @param application application package name
     * @return URI to call provider
     */
    @NonNull
    public static Uri getCallUri(@NonNull String application) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ContentResolver.SCHEME_CONTENT);
        // Uses the same authority rule as getAuthority, so a package name addresses that app's
        // provider. No path is added because call needs only the authority.
        builder.authority(application + SearchLibContentProvider.AUTHORITY_SUFFIX);
        return builder.build();
    }

    /**
     * Get URI to query all clids. Query result is a cursor with the columns
     * {@link Clids#CLID_COLUMN_NAMES}.
     *
     * @param application application package name
     * @return URI to query provider
     */
    @NonNull
    public static Uri getClidsUri(@NonNull String application) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ContentResolver.SCHEME_CONTENT);
        builder.authority(application + SearchLibContentProvider.AUTHORITY_SUFFIX);
        // The path matches the one registered in onCreate, so a query on this URI reaches
        // CODE_GET_CLIDS. appendEncodedPath keeps the slash in "get/clids" as a segment separator.
        builder.appendEncodedPath(PATH_GET_CLIDS);
        return builder.build();
    }
}
