/*
 * Identifies an application entry point as a pair of a type and a string id, with value-based
 * equality and hashing. Entry points travel between components as two Intent or Bundle extras: the
 * type is stored as its enum ordinal and the id as a string. fromBundle rebuilds an entry point
 * only when both extras are present. A widget's id is built from the provider name followed by the
 * widget number. Shared constants cover the common entry points.
 */
package ru.yandex.common.clid;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.yandex.searchlib.SearchLibInternalCommon;

/**
 * The identifier of any application entry point.
 *
 * It consists of entry point type and some corresponding string id.
 */
public class AppEntryPoint {
    /**
     * Used as the id of every non-widget constant and as the provider name of DEFAULT_WIDGET.
     */
    public static final String DEFAULT_ID = "default";
    public static final Type DEFAULT_ENTRY_POINT = Type.LAUNCHER;

    /**
     * Both keys are shared by the save, read and remove methods, so renaming one makes extras
     * written earlier unreadable.
     */
    private static final String EXTRA_ENTRY_POINT_TYPE = "entry_point_type";
    private static final String EXTRA_ENTRY_POINT_ID = "entry_point_id";

    @NonNull
    private final Type mEntryPointType;
    @NonNull
    private final String mEntryPointId;

    /**
     * Has the same type and id as LAUNCHER, so the two compare equal.
     */
    public static final AppEntryPoint DEFAULT = new AppEntryPoint(DEFAULT_ENTRY_POINT, DEFAULT_ID);

    public static final AppEntryPoint BAR = new AppEntryPoint(Type.BAR, DEFAULT_ID);

    public static final AppEntryPoint LAUNCHER = new AppEntryPoint(Type.LAUNCHER, DEFAULT_ID);

    /**
     * Its id is "default0": DEFAULT_ID followed by widget number 0.
     */
    public static final AppEntryPoint DEFAULT_WIDGET = new AppEntryPoint(Type.WIDGET,
            getWidgetId(DEFAULT_ID, 0));

    public static final AppEntryPoint LABEL = new AppEntryPoint(Type.LABEL, DEFAULT_ID);

    /**
     * Ordinals are what gets written to extras, so reordering or inserting constants changes how
     * stored values decode; for example, 1 currently decodes to WIDGET.
     */
    public enum Type {
        BAR, WIDGET, LAUNCHER, LABEL;

        /**
         * Cached once, because values() allocates a new array on every call.
         */
        private static final Type[] values = Type.values();

        /**
         * An out-of-range value such as 7 or -2 is logged as an AssertionError and decodes to
         * LAUNCHER instead of throwing.
         */
        static Type fromInt(int type) {
            if (type >= 0 && type < values.length) {
                return values[type];
            } else {
                SearchLibInternalCommon.logException(new AssertionError("Unknown type=" + type));
                return DEFAULT_ENTRY_POINT;
            }
        }
    }

    AppEntryPoint(@NonNull Type mEntryPointType, @NonNull String mEntryPointId) {
        this.mEntryPointType = mEntryPointType;
        this.mEntryPointId = mEntryPointId;
    }

    /**
     * For example, widget("provider", 5) yields a WIDGET entry point with id "provider5".
     */
    public static AppEntryPoint widget(@NonNull String appWidgetProviderName, int appWidgetId) {
        return new AppEntryPoint(Type.WIDGET, getWidgetId(appWidgetProviderName, appWidgetId));
    }

    @NonNull
    public Type getType() {
        return mEntryPointType;
    }

    @NonNull
    public String getId() {
        return mEntryPointId;
    }

    /**
     * Compares both type and id, which keeps it consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppEntryPoint entryPoint = (AppEntryPoint) o;

        if (mEntryPointType != entryPoint.mEntryPointType) return false;
        return mEntryPointId.equals(entryPoint.mEntryPointId);

    }

    @Override
    public int hashCode() {
        int result = mEntryPointType.hashCode();
        result = 31 * result + mEntryPointId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "EntryPoint: " + mEntryPointType + ": " + mEntryPointId;
    }

    public void saveToIntent(@NonNull Intent intent) {
        intent.putExtra(EXTRA_ENTRY_POINT_TYPE, mEntryPointType.ordinal());
        intent.putExtra(EXTRA_ENTRY_POINT_ID, mEntryPointId);
    }

    public void saveToBundle(@NonNull Bundle bundle) {
        bundle.putInt(EXTRA_ENTRY_POINT_TYPE, mEntryPointType.ordinal());
        bundle.putString(EXTRA_ENTRY_POINT_ID, mEntryPointId);
    }

    /**
     * A null intent, or one without extras, yields null.
     */
    public static @Nullable AppEntryPoint fromIntent(@Nullable Intent intent) {
        return fromBundle(intent != null ? intent.getExtras() : null);
    }

    public static @Nullable AppEntryPoint fromBundle(@Nullable Bundle bundle) {
        if (bundle != null) {
            // A missing type reads as -1, so an entry point is built only when both a type and an
            // id were saved. A non-negative ordinal that is out of range still produces an entry
            // point, using the LAUNCHER fallback.
            int type = bundle.getInt(EXTRA_ENTRY_POINT_TYPE, -1);
            String id = bundle.getString(EXTRA_ENTRY_POINT_ID);
            if (type >= 0 && id != null) {
                return new AppEntryPoint(Type.fromInt(type), id);
            }
        }
        return null;
    }

    /**
     * After both keys are removed, fromIntent on this intent returns null.
     */
    public static void removeFromIntent(@NonNull Intent intent) {
        intent.removeExtra(EXTRA_ENTRY_POINT_TYPE);
        intent.removeExtra(EXTRA_ENTRY_POINT_ID);
    }

    /**
     * Joins the two parts with no separator.
     */
    @NonNull
    private static String getWidgetId(@NonNull String appWidgetProviderName, int appWidgetId) {
        return appWidgetProviderName + appWidgetId;
    }
}
