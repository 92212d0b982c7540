/*
 * Generic findViewById wrappers for Activity and Dialog. The view type is inferred from the
 * assignment, so a wrong type fails with ClassCastException at the caller. A missing id gives
 * null.
 */
package ru.yandex.searchlib.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

/**
 * Typed view look-ups of a screen or a dialog.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    public static <T extends View> T findViewById(@NonNull Activity activity, @IdRes int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T findViewById(@NonNull Dialog dialog, @IdRes int id) {
        return dialog.findViewById(id);
    }
}
