/*
 * Null-tolerant helpers over org.json: get walks a path of keys and indexes through nested objects
 * and arrays, and the typed getters pass its result through the obj2* converters, which fall back
 * to defaults instead of throwing. Getters that return containers give fresh empty ones when the
 * path misses. The put and create methods swallow JSON exceptions in the same way.
 */
package com.obsatec.android.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {

    public static Integer obj2int(Object obj) {
        return obj2int(obj, 0);
    }

    /**
     * Integer values are returned as they are; strings go through Integer.decode, so "0x1F" gives
     * 31 and "010" gives 8. Any other type, including Long or Double, or an unparsable string
     * gives defaultValue.
     */
    public static Integer obj2int(Object obj, int defaultValue) {

        int value = defaultValue;
        try {
            if (obj != null) {
                if (obj instanceof Integer) {
                    return (Integer) obj;
                } else if (obj instanceof String) {
                    value = Integer.decode((String) obj);
                }
            }
        } catch (Throwable e) {
        }
        return value;
    }

    /**
     * Follows the same rules as obj2int with a fixed default of 0, but also accepts Long; Double
     * values give 0.
     */
    public static long obj2long(Object obj) {

        long value = 0;
        try {
            if (obj != null) {
                if (obj instanceof Integer) {
                    value = ((Integer) obj).longValue();
                } else if (obj instanceof Long) {
                    value = (Long) obj;
                } else if (obj instanceof String) {
                    value = Long.decode((String) obj);
                }
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Accepts a Date, epoch milliseconds as a Long, or a decodable string of milliseconds;
     * anything else, including null, yields the current time rather than null.
     */
    public static Date obj2date(Object obj) {

        Date date = null;
        try {
            if (obj != null) {
                if (obj instanceof Date) {
                    date = (Date) obj;
                } else if (obj instanceof Long) {
                    date = new Date((Long) obj);
                } else if (obj instanceof String) {
                    date = new Date(Long.decode((String) obj));
                }
            }
        } catch (Throwable e) {
        }
        if (date == null) { // not found
            date = new Date();
        }
        return date;
    }

    /**
     * Converts a boxed Double, Float, Integer or Long and hands strings to Utils.string2double;
     * null and other types stay 0.
     */
    public static Double obj2double(Object obj) {

        Double value = 0d;
        try {
            if (obj != null) {
                if (obj instanceof Double) {
                    value = (Double) obj;
                } else if (obj instanceof Float) {
                    value = (Float) obj * 1d;
                } else if (obj instanceof String) {
                    value = Utils.string2double((String) obj);
                } else if (obj instanceof Integer) {
                    value = ((Integer) obj) * 1d;
                } else if (obj instanceof Long) {
                    value = ((Long) obj) * 1d;
                }
            }
        } catch (Throwable e) {
        }
        return value;
    }

    private static String unicodeFromByteArray(byte[] bytes) {
        String value = "";
        try {
            value = new String(bytes, "UTF-8");
        } catch (Throwable e) {
        }
        return value;
    }

    /**
     * Booleans, floats and JSON containers are not converted and come back as an empty string, as
     * null does; byte arrays are read as UTF-8.
     */
    public static String obj2string(Object obj) {

        String value = "";
        if (obj != null) {
            if (obj instanceof Integer) {
                value = String.valueOf(obj);
            } else if (obj instanceof String) {
                value = (String) obj;
            } else if (obj instanceof Double) {
                value = String.valueOf(obj);
            } else if (obj instanceof Long) {
                value = Long.toString((Long) obj);
            } else if (obj instanceof byte[]) {
                value = unicodeFromByteArray((byte[]) obj);
            }
        }
        return value;
    }

    /**
     * A string is true unless, lowercased, it is empty, "false" or "0", so "FALSE" is false but
     * "no" is true. Numbers are true when non-zero, and any other type is false.
     */
    public static boolean obj2bool(Object obj) {

        boolean value = false;
        if (obj != null) {
            if (obj instanceof Boolean) {
                value = (Boolean) obj;
            } else if (obj instanceof Integer) {
                value = ((Integer) obj) != 0;
            } else if (obj instanceof Long) {
                value = ((Long) obj) != 0;
            } else if (obj instanceof String) {

                String str = obj2string(obj).toLowerCase();
                value = str.length() > 0 && !"false".equals(str) && !"0".
                        equals(str);
            }
        }
        return value;
    }

    /**
     * Each String argument indexes the current value as a JSONObject, and each other argument is
     * an index into a JSONArray, so get(root, "items", 0, "name") reads root.items[0].name. A
     * missing key, an out-of-range index or a type mismatch anywhere on the path makes the whole
     * result null. With no path arguments the input itself is returned.
     */
    public static Object get(Object json, Object... args) {

        Object value = json;
        try {
            for (Object arg : args) {

                if (arg instanceof String) {
                    value = ((JSONObject) json).get((String) arg);
                } else {
                    value = ((JSONArray) json).get((Integer) arg);
                }
                // Moves one level down so that the next argument applies to the value just read.
                json = value;
            }
        } catch (Throwable e) {
            value = null;
        }
        return value;
    }

    /**
     * JSON null values count as present here, since org.json returns JSONObject.NULL rather than
     * null for them.
     */
    public static boolean has(Object json, Object... args) {
        return get(json, args) != null;
    }

    public static boolean getBool(Object json, Object... args) {
        return obj2bool(get(json, args));
    }

    public static String getString(Object json, Object... args) {
        return obj2string(get(json, args));
    }

    public static boolean isStringEquals(String value, JSONObject json, Object... args) {
        return Utils.isStringsEquals(value, Json.getString(json, args));
    }

    public static int getInt(JSONObject json, Object... args) {
        return obj2int(get(json, args));
    }

    public static long getLong(JSONObject json, Object... args) {
        return obj2long(get(json, args));
    }

    public static int getInt(JSONArray json, Object... args) {
        return obj2int(get(json, args));
    }

    public static double getDouble(JSONObject json, Object... args) {
        return obj2double(get(json, args));
    }

    public static double getDouble(JSONArray json, Object... args) {
        return obj2double(get(json, args));
    }

    public static float getFloat(JSONObject json, Object... args) {
        return obj2double(get(json, args)).floatValue();
    }

    public static Date getDate(JSONObject json, Object... args) {
        return obj2date(get(json, args));
    }

    /**
     * Never returns null: a missing path or a non-object value yields a new empty JSONObject that
     * is not attached to the source.
     */
    public static JSONObject getJson(JSONObject json, Object... args) {

        Object value = get(json, args);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        return new JSONObject();
    }

    public static JSONObject getJson(JSONArray json, Object... args) {

        Object value = get(json, args);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        return new JSONObject();
    }

    public static JSONArray getArray(JSONObject json, Object... args) {

        Object value = get(json, args);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        return new JSONArray();
    }

    /**
     * Keeps only the elements that are strings, so numbers or nested objects in the array are
     * dropped silently and positions may shift.
     */
    public static List<String> getStringsArray(JSONObject json, Object... args) {

        Object value = get(json, args);
        ArrayList<String> array = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) value;
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    Object obj = jsonArray.get(i);
                    if (obj instanceof String) {
                        array.add((String) obj);
                    }
                } catch (Throwable e) {
                }
            }
        }
        return array;
    }

    public static ArrayList<Object> getObjectArray(JSONObject json, Object... args) {

        Object value = get(json, args);
        ArrayList<Object> array = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) value;
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    array.add(jsonArray.get(i));
                } catch (Throwable e) {
                }
            }
        }
        return array;
    }

    /**
     * Keeps one entry per array element, as produced by Utils.jsonArray2json, so the list length
     * matches the array length.
     */
    public static ArrayList<JSONObject> getArrayList(JSONObject json, Object... args) {

        Object value = get(json, args);
        if (value instanceof JSONArray) {

            JSONArray array = (JSONArray) value;
            ArrayList<JSONObject> items = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                items.add(Utils.jsonArray2json(array, i));
            }
            return items;
        }
        return new ArrayList<>();
    }

    /**
     * Elements that are not objects make getJSONObject throw, and exceptions thrown by func are
     * caught too; either way that element is skipped and enumeration continues with the next
     * index.
     */
    public static void arrayEnumerate(OnEnumerate func, JSONObject json, Object... args) {

        Object value = get(json, args);
        if (value instanceof JSONArray) {

            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                try {
                    func.enumerate(i, array.getJSONObject(i));
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Resolves the string at the path as a drawable resource name in this package; getIdentifier
     * gives 0 when no such drawable exists, and 0 is also returned on any error.
     */
    public static int findDrawable(Context context, Object json, Object... args) {
        try {
            String name = getString(json, args);
            return context.getResources().getIdentifier(name, "drawable",
                    context.getPackageName());
        } catch (Throwable e) {
        }
        return 0;
    }

    ///create update

    public static void put(JSONObject json, String name, boolean value) {
        // Exceptions from put, such as a null name or a NaN or infinite double that org.json
        // rejects, are swallowed, and the object is left unchanged.
        try {
            json.put(name, value);
        } catch (Throwable e) {
        }
    }

    public static void put(JSONObject json, String name, String value) {
        try {
            json.put(name, value);
        } catch (Throwable e) {
        }
    }

    public static void put(JSONObject json, String name, int value) {
        try {
            json.put(name, value);
        } catch (Throwable e) {
        }
    }

    public static void put(JSONObject json, String name, double value) {
        try {
            json.put(name, value);
        } catch (Throwable e) {
        }
    }

    public static void put(JSONObject json, String name, JSONObject value) {
        try {
            json.put(name, value);
        } catch (Throwable e) {
        }
    }

    public static void put(JSONObject json, String name, JSONArray value) {
        try {
            json.put(name, value);
        } catch (Throwable e) {
        }
    }

    /// json <-> string

    public static JSONObject create(String string) {
        // Null or malformed input yields an empty JSONObject, so callers can read from the result
        // without a null check; createNullable is the variant that lets a caller tell failure
        // apart.
        try {
            return new JSONObject(string);
        } catch (Throwable e) {
        }
        return new JSONObject();
    }

    public static JSONObject createNullable(String string) {
        try {
            return new JSONObject(string);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Skips elements that are not objects, unlike getArrayList, which keeps one entry per
     * position.
     */
    public static ArrayList<JSONObject> arrayToList(JSONArray array) {

        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                Object object = array.get(i);
                if (object instanceof JSONObject) {
                    list.add((JSONObject) object);
                }
            } catch (Throwable e) {
            }
        }
        return list;
    }

    /**
     * Callback for arrayEnumerate; it may throw JSONException, which the enumerator catches for
     * each element.
     */
    public interface OnEnumerate {
        void enumerate(int index, JSONObject json) throws JSONException;
    }
}
