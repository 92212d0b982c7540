package com.obsatec.android.utils;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The program's helpers; the shared ones stand in lib.app.store.utils.Utils and are reached
 * through this class too.
 */
public class Utils extends lib.app.store.utils.Utils {

    /**
     * Parses "#RRGGBB" or "#AARRGGBB" (or a colour name Color knows); anything else gives 0.
     */
    public static int stringToColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * The object at the index of the array; an empty object where there is none.
     */
    public static JSONObject jsonArray2json(JSONArray array, int index) {
        JSONObject res = array.optJSONObject(index);
        return res != null ? res : new JSONObject();
    }
}
