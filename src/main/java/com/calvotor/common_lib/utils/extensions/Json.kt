package com.calvotor.common_lib.utils.extensions

import android.content.Context
import com.obsatec.android.utils.Utils
import org.json.JSONArray
import org.json.JSONObject

object Json {
    @JvmStatic
    fun getBoolWithDefault(json: JSONObject?, defaultValue: Boolean, vararg path: Any): Boolean {
        return if (json != null) boolOrNull(json, *path) ?: defaultValue else defaultValue
    }

    @JvmStatic
    fun getStringWithDefault(json: JSONObject?, defaultValue: String?, vararg path: Any): String? {
        return stringOrNull(json, *path) ?: defaultValue
    }

    @JvmStatic
    fun getColorWithDefault(json: JSONObject?, defaultValue: Int, vararg path: Any): Int {
        return if (json != null) colorOrNull(json, *path) ?: defaultValue else defaultValue
    }

    @JvmStatic
    fun getIntWithDefault(json: JSONObject?, defaultValue: Int, vararg path: Any): Int {
        // Checks existence first, so a present key holding 0 still returns 0 instead of
        // defaultValue.
        return if (exists(json, *path)) getInt(json, *path) else defaultValue
    }

    @JvmStatic
    fun getInt(json: JSONObject?, vararg path: Any): Int {
        // A missing path returns 0 straight away instead of passing null to getAsInt.
        return getAsInt(get(json, *path) ?: return 0)
    }


    @JvmStatic
    fun getInt(array: JSONArray, vararg path: Any): Int {
        return getAsInt(get(array, *path) ?: return 0)
    }

    @JvmStatic
    fun getLong(json: JSONObject?, vararg path: Any): Long {
        return getAsLong(get(json, *path) ?: return 0)
    }

    @JvmStatic
    fun getLong(json: JSONArray, vararg path: Any): Long {
        return getAsLong(get(json, *path) ?: return 0)
    }

    @JvmStatic
    fun getDouble(json: JSONObject?, vararg path: Any): Double {
        return getAsDouble(get(json, *path) ?: return 0.0)
    }

    @JvmStatic
    fun getDouble(json: JSONArray, vararg path: Any): Double {
        return getAsDouble(get(json, *path) ?: return 0.0)
    }

    @JvmStatic
    fun getFloat(json: JSONObject?, vararg path: Any): Float {
        // Read as a double, then narrowed, so large or very precise values lose precision.
        return getAsDouble(get(json, *path) ?: return 0f).toFloat()
    }

    @JvmStatic
    fun getFloat(json: JSONArray, vararg path: Any): Float {
        return getAsDouble(get(json, *path) ?: return 0f).toFloat()
    }

    @JvmStatic
    fun isStringEquals(value: String?, json: JSONArray, vararg path: Any): Boolean = string(json, *path) == value

    @JvmStatic
    fun isStringEquals(value: String?, json: JSONObject?, vararg path: Any): Boolean = string(json, *path) == value

    /**
     * Does nothing when the path does not resolve to an array.
     */
    fun jsonArrayRemove(index: Int, json: JSONObject, vararg path: Any) {
        jsonArray(json, *path)?.remove(index)
    }

    @JvmStatic
    fun getStringsArray(json: JSONObject?, vararg path: Any): ArrayList<String>? {
        return getAsStrings(jsonArray(json, *path))
    }

    @JvmStatic
    fun getObjectArray(json: JSONObject?, vararg path: Any): ArrayList<Any?> {
        return if (json != null) asObjects(json, *path) ?: ArrayList() else ArrayList()
    }

    /**
     * Returns 0 when the context or name is null or the lookup throws; 0 is the value used here
     * for no resource.
     */
    @JvmStatic
    fun findDrawable(context: Context?, json: JSONObject?, vararg path: Any): Int {
        return try {
            val name = stringOrNull(json, *path)
            if (name != null && context != null) context.findDrawable(name) else 0
        } catch (t: Throwable) {
            0
        }
    }

    @JvmStatic
    fun findDrawable(context: Context, json: JSONArray, vararg path: Any): Int {
        return try {
            // getIdentifier returns 0 when no drawable has that name.
            context.resources.getIdentifier(string(json, *path), "drawable", context.packageName)
        } catch (t: Throwable) {
            0
        }
    }

    @JvmStatic
    fun boolInvert(json: JSONObject?, key: String) {
        if (json == null) return
        try {
            json.put(key, !bool(json, key))
        } catch (t: Throwable) {
            // just ignore
        }
    }

    @JvmStatic
    @Suppress("NAME_SHADOWING")
    fun put(json: JSONObject?, key: String, value: Boolean) {
        json ?: return
        try {
            json.put(key, value)
        } catch (t: Throwable) {
            // just ignore
        }
    }

    @JvmStatic
    @Suppress("NAME_SHADOWING")
    fun put(json: JSONObject?, key: String, value: String?) {
        value ?: return
        json ?: return
        try {
            json.put(key, value)
        } catch (t: Throwable) {
            // just ignore
        }
    }

    @JvmStatic
    @Suppress("NAME_SHADOWING")
    fun put(json: JSONObject?, key: String, value: Int) {
        json ?: return
        try {
            json.put(key, value)
        } catch (t: Throwable) {
            // just ignore
        }
    }

    @JvmStatic
    @Suppress("NAME_SHADOWING")
    fun put(json: JSONObject?, key: String, value: Double) {
        json ?: return
        try {
            json.put(key, value)
        } catch (t: Throwable) {
            // just ignore
        }
    }

    @JvmStatic
    @Suppress("NAME_SHADOWING")
    fun put(json: JSONObject?, key: String, value: JSONArray?) {
        json ?: return
        try {
            json.put(key, value)
        } catch (t: Throwable) {
            // just ignore
        }
    }

    @JvmStatic
    @Suppress("NAME_SHADOWING")
    fun put(json: JSONObject?, key: String, value: JSONObject?) {
        json ?: return
        try {
            json.put(key, value)
        } catch (t: Throwable) {
            // just ignore
        }
    }

    @JvmStatic
    @Suppress("NAME_SHADOWING")
    fun put(json: JSONObject?, key: String, value: Long) {
        json ?: return
        try {
            json.put(key, value)
        } catch (t: Throwable) {
            // just ignore
        }
    }

    @JvmStatic
    fun create(json: String?): JSONObject {
        return try {
            if (json != null) JSONObject(json) else JSONObject()
        } catch (t: Throwable) {
            JSONObject()
        }
    }

    @JvmStatic
    fun createArray(json: String?): JSONArray {
        // A null string makes the JSONArray constructor throw, which is caught and becomes an
        // empty array.
        return try {
            JSONArray(json)
        } catch (t: Throwable) {
            JSONArray()
        }
    }

    @JvmStatic
    fun fromAssets(context: Context?, assetsName: String?): JSONObject {
        return create(Utils.assets2string(context, assetsName))
    }


    /**
     * Indents by scanning characters. Brackets and commas inside a string literal are left alone
     * while isQuote is set.
     */
    @JvmStatic
    fun prettyString(json: JSONObject): String {

        val buffer = StringBuilder()

        val sJSON = json.toString()
        var tabs = ""
        var isQuote = false
        for (i in 0 until sJSON.length) {
            val symbol = sJSON[i]
            when {
                !isQuote && (symbol == '{' || symbol == '[') -> {
                    buffer.append("\n$tabs$symbol\n")
                    tabs += "\t"
                    buffer.append(tabs)
                }
                !isQuote && (symbol == '}' || symbol == ']') -> {
                    // Removes one tab when leaving a nesting level. At the outer level there is
                    // nothing to remove.
                    tabs = tabs.replaceFirst("\t".toRegex(), "")
                    buffer.append("\n$tabs$symbol")
                }
                !isQuote && symbol == ',' -> {
                    buffer.append("$symbol\n$tabs")
                }
                else -> {
                    buffer.append(symbol)
                    // Only a double quote switches the in-string state, so an escaped quote inside
                    // a string also flips it.
                    if (symbol == '"') isQuote = !isQuote
                }
            }
        }
        return buffer.toString()
    }

    fun create(vararg pairs: Pair<String, Any?>): JSONObject {
        return create(pairs.toMap())
    }

    /**
     * Nested maps, lists and arrays become JSON objects and arrays recursively. An entry that
     * fails to convert is skipped and does not stop the rest.
     */
    @JvmStatic
    fun create(map: Map<String, Any?>): JSONObject {
        val json = JSONObject()
        for (entry in map.entries) {
            val key = entry.key
            val value = entry.value

            try {
                when (value) {
                    is Map<*, *> -> json.put(key, create(value as (Map<String, Any?>)))
                    is List<*> -> json.put(key, create(value as (List<Any?>)))
                    is Array<*> -> json.put(key, create(value.asList()))
                    else -> json.put(key, value)
                }
            } catch (t: Throwable) {
                // just ignore
            }

        }
        return json
    }

    @JvmStatic
    fun create(list: List<Any?>): JSONArray {
        val array = JSONArray()
        for (value in list) {
            try {
                when (value) {
                    is Map<*, *> -> array.put(create(value as (Map<String, Any?>)))
                    is List<*> -> array.put(create(value as (List<Any?>)))
                    is Array<*> -> array.put(create(value.asList()))
                    else -> array.put(value)
                }
            } catch (t: Throwable) {
                // just ignore
            }

        }
        return array
    }

    /**
     * Returns null on a null context, a missing file, unreadable content or invalid JSON.
     */
    @JvmStatic
    fun fromFile(context: Context?, fileName: String): JSONObject? {
        if (context == null) return null
        try {
            val stream = context.openFileInput(fileName)?: return null
            val raw = Utils.inputStreamToString(stream)?: return null
            return JSONObject(raw)
        }
        catch(t: Throwable) {
            //just ignore
        }
        return null
    }

    @JvmStatic
    fun arrayFromFile(context: Context?, fileName: String): JSONArray? {
        if (context == null) return null
        try {
            val stream = context.openFileInput(fileName)?: return null
            val raw = Utils.inputStreamToString(stream)?: return null
            return JSONArray(raw)
        }
        catch(t: Throwable) {
            //just ignore
        }
        return null
    }

}
