/*
 * Tracks a set of selected ids in GlobalStorage under SelectedStorage, creating the set on first
 * use and changing it in place so every caller sees the same instance. Each change refreshes the
 * action mode title of an AppActivity with the new count. When the storage or the set cannot be
 * obtained, queries report nothing selected and changes are ignored.
 */
package com.obsatec.android.utils;

import android.content.Context;

import com.obsatec.android.R;
import com.obsatec.android.activity.AppActivity;

import java.util.ArrayList;
import java.util.HashSet;

public class SelectedUtils {

    /**
     * Returns null when the storage is missing or the stored value is not a HashSet, since the
     * cast then throws. A new set is stored before it is returned, so later calls reuse it.
     */
    private static HashSet<String> selectedIds(Context context) {

        GlobalStorage storage = GlobalStorage.getInstance(context);
        if (storage == null) {
            return null;
        }

        HashSet<String> ids;
        try {
            if (storage.has(GlobalStorage.SelectedStorage)) {
                ids = (HashSet<String>) storage.get(GlobalStorage.SelectedStorage);
            } else {
                ids = new HashSet<>();
                storage.set(GlobalStorage.SelectedStorage, ids);
            }
        } catch (Throwable e) {
            return null;
        }
        return ids;
    }

    public static boolean isSelected(Context context, String id) {
        HashSet<String> ids = selectedIds(context);
        if (ids != null) {
            return ids.contains(id);
        }
        return false;
    }

    public static void setSelected(Context context, String id, boolean select) {
        HashSet<String> ids = selectedIds(context);
        if (ids != null) {
            if (select) {
                ids.add(id);
            } else {
                ids.remove(id);
            }
            update(context);
        }
    }

    public static void invert(Context context, String id) {
        HashSet<String> ids = selectedIds(context);
        if (ids != null) {
            if (ids.contains(id)) {
                ids.remove(id);
            } else {
                ids.add(id);
            }
            update(context);
        }
    }

    public static void clear(Context context) {
        HashSet<String> ids = selectedIds(context);
        if (ids != null) {
            ids.clear();
            update(context);
        }
    }

    /**
     * Returns a new list, so changing it does not alter the selection.
     */
    public static ArrayList<String> getIds(Context context) {
        ArrayList<String> selectedIds = new ArrayList<>();
        HashSet<String> ids = selectedIds(context);
        if (ids != null) {
            selectedIds.addAll(ids);
        }
        return selectedIds;
    }

    /**
     * Only AppActivity contexts are updated. The count is read now, the title text comes from
     * Utils.getUnits for that count, and the formatted title is applied inside a DeferredRunnable
     * constructed with 200.
     */
    private static void update(Context context) {
        if (context instanceof AppActivity) {

            HashSet<String> ids = selectedIds(context);
            final int count = ids != null ? ids.size() : 0;
            final String title = Utils.getUnits(context,
                    R.array.main_activity_remove_torrents_title, count);

            new DeferredRunnable(200) {

                @Override
                public void run() {
                    ((AppActivity) context).setActionModeTitle(String.format(title, count));
                }
            };
        }
    }
}
