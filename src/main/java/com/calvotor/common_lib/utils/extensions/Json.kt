package com.calvotor.common_lib.utils.extensions

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.DimenRes
import com.obsatec.android.utils.Utils
import java.io.OutputStreamWriter
import java.math.BigDecimal
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import org.json.JSONArray
import org.json.JSONObject

object Json {
    @JvmStatic
    fun getBoolWithDefault(json: JSONObject?, defaultValue: Boolean, vararg path: Any): Boolean {
        return if (json != null) json.boolOrNull(*path) ?: defaultValue else defaultValue
    }

    @JvmStatic
    fun getStringWithDefault(json: JSONObject?, defaultValue: String?, vararg path: Any): String? {
        return json.stringOrNull(*path) ?: defaultValue
    }

    @JvmStatic
    fun getColorWithDefault(json: JSONObject?, defaultValue: Int, vararg path: Any): Int {
        return if (json != null) json.colorOrNull(*path) ?: defaultValue else defaultValue
    }

    @JvmStatic
    fun getIntWithDefault(json: JSONObject?, defaultValue: Int, vararg path: Any): Int {
        // Checks existence first, so a present key holding 0 still returns 0 instead of
        // defaultValue.
        return if (json.exists(*path)) getInt(json, *path) else defaultValue
    }

    @JvmStatic
    fun getInt(json: JSONObject?, vararg path: Any): Int {
        // A missing path returns 0 straight away instead of passing null to getAsInt.
        return (json.get(*path) ?: return 0).getAsInt()
    }


    @JvmStatic
    fun getInt(array: JSONArray, vararg path: Any): Int {
        return (array.get(*path) ?: return 0).getAsInt()
    }

    @JvmStatic
    fun getLong(json: JSONObject?, vararg path: Any): Long {
        return (json.get(*path) ?: return 0).getAsLong()
    }

    @JvmStatic
    fun getLong(json: JSONArray, vararg path: Any): Long {
        return (json.get(*path) ?: return 0).getAsLong()
    }

    @JvmStatic
    fun getDouble(json: JSONObject?, vararg path: Any): Double {
        return (json.get(*path) ?: return 0.0).getAsDouble()
    }

    @JvmStatic
    fun getDouble(json: JSONArray, vararg path: Any): Double {
        return (json.get(*path) ?: return 0.0).getAsDouble()
    }

    @JvmStatic
    fun getFloat(json: JSONObject?, vararg path: Any): Float {
        // Read as a double, then narrowed, so large or very precise values lose precision.
        return (json.get(*path) ?: return 0f).getAsDouble().toFloat()
    }

    @JvmStatic
    fun getFloat(json: JSONArray, vararg path: Any): Float {
        return (json.get(*path) ?: return 0f).getAsDouble().toFloat()
    }

    @JvmStatic
    fun isStringEquals(value: String?, json: JSONArray, vararg path: Any): Boolean = json.string(*path) == value

    @JvmStatic
    fun isStringEquals(value: String?, json: JSONObject?, vararg path: Any): Boolean = json.string(*path) == value

    /**
     * Does nothing when the path does not resolve to an array.
     */
    fun jsonArrayRemove(index: Int, json: JSONObject, vararg path: Any) {
        json.jsonArray(*path).remove(index)
    }

    @JvmStatic
    fun getStringsArray(json: JSONObject?, vararg path: Any): ArrayList<String>? {
        return json.jsonArray(*path).getAsStrings()
    }

    @JvmStatic
    fun getObjectArray(json: JSONObject?, vararg path: Any): ArrayList<Any?> {
        return if (json != null) json.asObjects(*path) else ArrayList()
    }

    /**
     * Returns 0 when the context or name is null or the lookup throws; 0 is the value used here
     * for no resource.
     */
    @JvmStatic
    fun findDrawable(context: Context?, json: JSONObject?, vararg path: Any): Int {
        return try {
            val name = json.stringOrNull(*path)
            if (name != null && context != null) context.findDrawable(name) else 0
        } catch (t: Throwable) {
            0
        }
    }

    @JvmStatic
    fun findDrawable(context: Context, json: JSONArray, vararg path: Any): Int {
        return try {
            // getIdentifier returns 0 when no drawable has that name.
            context.resources.getIdentifier(json.string(*path), "drawable", context.packageName)
        } catch (t: Throwable) {
            0
        }
    }

    @JvmStatic
    fun boolInvert(json: JSONObject?, key: String) {
        if (json == null) return
        try {
            json.put(key, !json.bool(key))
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

fun Any?.getAsString(): String {
    return if (this is Int) {
        this.toString()
    } else if (this is String) {
        this
    } else if (this is Double) {
        var res = this.toString()
        // Double.toString switches to scientific notation for large or tiny magnitudes, for
        // example 1.0E7. BigDecimal rewrites that as "10000000", and 1.5E-5 becomes "0.000015".
        // Any other type not listed here (Boolean, Float, JSONObject) yields "".
        if (res.contains("E")) {
            try {
                res = BigDecimal(res).toPlainString()
            } catch (ignored: Throwable) {
            }
        }
        res
    } else if (this is Long) {
        this.toString()
    } else if (this is ByteArray) {
        try {
            // The bytes are decoded as UTF-8, and invalid sequences are replaced rather than
            // throwing.
            String(this, Charset.forName("UTF-8"))
        } catch (ignored: Throwable) {
            ""
        }
    } else ""
}

fun Any?.getAsBool(): Boolean {
    var res = false
    if (this is Boolean) {
        res = this
    } else if (this is Int) {
        res = this != 0
    } else if (this is Long) {
        res = this != 0L
    } else if (this is String) {
        val str = this.lowercase(Locale.ENGLISH)
        // Any non-empty string other than "false" or "0" counts as true, so "no" and "off" are
        // true, while "" and "FALSE" are false.
        if (str.isNotEmpty() && str != "false" && str != "0") res = true
    }
    return res
}

fun Any?.getAsInt(): Int {
    return try {
        when (this) {
            is Int -> {
                this
            }
            is Long -> {
                // Long.toInt keeps only the low 32 bits, so 4294967297L becomes 1.
                this.toInt()
            }
            is Double -> {
                // roundToInt clamps out-of-range values to Int.MIN_VALUE or Int.MAX_VALUE and
                // throws on NaN. That exception is caught and yields 0.
                this.roundToInt()
            }
            is String -> {
                this.string2int()
            }
            else -> {
                0
            }
        }
    } catch (e: Throwable) {
        0
    }
}

private fun String?.string2int() =
    try {
        // This accepts plain base-10 integers only, so "1.5", "0x10" or " 7" all give 0.
        this?.toInt(10) ?: 0
    } catch (ignored: Throwable) {
        0
    }

fun Any?.getAsLong(): Long {
    return try {
        when (this) {
            is Int -> {
                this.toLong()
            }
            is Long -> {
                this
            }
            is Double -> {
                this.roundToLong()
            }
            is String -> {
                // Long.decode also accepts "0x1F" or "#1F" as 31, and a leading zero means octal,
                // so "010" gives 8. Decimal strings like "1.5" throw and give 0.
                java.lang.Long.decode(this)
            }
            else -> {
                0L
            }
        }
    } catch (ex: Exception) {
        0L
    }
}

fun Any?.getAsDouble(): Double {
    return try {
        when (this) {
            is Double -> {
                this
            }
            is Float -> {
                this.toDouble()
            }
            is String -> {
                this.string2double()
            }
            is Int -> {
                this.toDouble()
            }
            is Long -> {
                this.toDouble()
            }
            else -> {
                0.0
            }
        }
    } catch (ignored: Throwable) {
        0.0
    }
}

fun Any?.getAsFloat() = this.getAsDouble().toFloat()

private fun String?.string2double(): Double {
    return try {
        this?.toDouble() ?: 0.0
    } catch (ignored: Throwable) {
        try {
            var str = this

            // This is only reached when the string is not a plain Java double. It parses with the
            // default locale's NumberFormat after the grouping separator is removed, and that
            // separator is matched as literal text. A parse that stops early keeps
            // whatever leading number it read.
            val formatter = NumberFormat.getInstance()
            if (formatter is DecimalFormat) {
                formatter.decimalFormatSymbols?.let {
                    str = str?.replace(it.groupingSeparator.toString(), "")
                }
            }

            formatter.parse(str ?: "")?.toDouble() ?: 0.0
        } catch (ignored: Throwable) {
            0.0
        }
    }
}

fun Any?.getAsDate() =
    try {
        when (this) {
            is Date -> {
                this
            }
            is Long -> {
                Date(this)
            }
            is String -> {
                // Strings are read as epoch milliseconds through getAsLong. An unparseable string
                // gives 0 and so the epoch, not the current time. Only unlisted types fall back to
                // now.
                Date(this.getAsLong())
            }
            else -> {
                Date()
            }
        }
    } catch (e: Throwable) {
        Date()
    }

private fun Any?.getAsColor(): Int {
    return Utils.stringToColor(this.getAsString())
}

/**
 * Universal [JSONObject] From Extension
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun Any?.rawData(vararg path: Any): Any? {
    return try {
        var rootData = this
        // A path may also be passed as one Array or Collection in the first slot, so callers can
        // forward a whole path they built elsewhere. Otherwise the vararg itself is the path. An
        // empty path returns the receiver unchanged.
        path.firstOrNull().let {
            when (it) {
                is Array<*> -> it
                is Collection<*> -> it.toTypedArray()
                else -> path
            } as? Array<out Any?>
        }?.forEach {
            // String steps index into a JSONObject and every other step is cast to Int to index a
            // JSONArray. Any type mismatch, missing key or bad index throws, and the whole lookup
            // then yields null instead of a partial result.
            if (it is String) {
                rootData = (rootData as JSONObject).get(it)
            } else rootData = (rootData as JSONArray).get(it as Int)
        }
        rootData
    } catch (ignored: Throwable) {
        null
    }
}

fun JSONObject?.get(vararg path: Any): Any? = this?.rawData(*path)

fun JSONObject?.getOrNull(vararg path: Any): Any? = this?.rawData(*path)

fun JSONArray?.get(vararg path: Any): Any? = this?.rawData(*path)

fun JSONArray?.getOrNull(vararg path: Any): Any? = this?.rawData(*path)

//region JSONObject From Extension
/**
 * Get [String] From Extension
 *
 * @param path The path to data
 * @return The data or empty
 */
fun JSONObject?.string(vararg path: Any) = get(*path).getAsString()

/**
 * Get Nullable [String] From Extension
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun JSONObject?.stringOrNull(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsString() else null
}

/**
 * Get [String] Array From Extension
 *
 * @param path The path to data
 * @return The data or empty
 */
fun JSONArray?.string(vararg path: Any) = get(*path).getAsString()

/**
 * title
 *
 * @param path The path to data
 * @return The data or empty
 */
fun JSONObject?.title(vararg path: Any) = titleOrNull(*path) ?: ""

/**
 * title or null
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun JSONObject?.titleOrNull(vararg path: Any): String? = get(*path)?.let { v ->
    if (v is JSONObject) {
        // Localized titles are objects with a "values" map. The device language is tried first,
        // then the language named by "defaultLocale", then a plain "value" field. A non-object,
        // non-string value gives null.
        v.jsonOrNull("values")?.let { values ->
            values.stringOrNull(Locale.getDefault().language) ?: values.stringOrNull(v.string("defaultLocale"))
        } ?: v.stringOrNull("value")
    } else v as? String
}

/**
 * Get Nullable [String] Array From Extension
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun JSONArray?.stringOrNull(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsString() else null
}

/**
 * Get [Boolean] From Extension
 *
 * @param path The path to data
 * @return The data or false
 */
fun JSONObject?.bool(vararg path: Any) = get(*path).getAsBool()

/**
 * Get Nullable [Boolean] From Extension
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun JSONObject?.boolOrNull(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsBool() else null
}

/**
 * Get [Boolean] Array From Extension
 *
 * @param path The path to data
 * @return The data or false
 */
fun JSONArray?.bool(vararg path: Any) = get(*path).getAsBool()

/**
 * Get Nullable [Boolean] Array From Extension
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun JSONArray?.boolOrNull(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsBool() else null
}

/**
 * Get [Int] From Extension
 *
 * @param path The path to data
 * @return The data or 0
 */
fun JSONObject?.int(vararg path: Any) = get(*path).getAsInt()

/**
 * Get Nullable [Int] From Extension
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun JSONObject?.intOrNull(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsInt() else null
}

/**
 * Get [Int] Array From Extension
 *
 * @param path The path to data
 * @return The data or 0
 */
fun JSONArray?.int(vararg path: Any) = get(*path).getAsInt()

/**
 * Get Nullable [Int] Array From Extension
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun JSONArray?.intOrNull(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsInt() else null
}

/**
 * Dert to dp
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun JSONObject?.dpOrNull(context: Context?, vararg path: Any): Float? {
    // A null context gives null even when the number exists.
    return floatOrNull(*path)?.let {
        context?.dp(it)
    }
}

/**
 * Dert to dp
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun JSONObject?.dp(context: Context?, vararg path: Any) =
    dpOrNull(context, *path) ?: 0F

/**
 * Dert to dp
 * @param context Context
 * @param dimen Integer
 * @param path To data
 * @return Float
 */
fun JSONObject?.dpOrDimen(context: Context?, @DimenRes dimen: Int, vararg path: Any): Float {
    // The dimension resource is only used when the path holds no number. A null context gives 0.
    return floatOrNull(*path)?.let {
        context?.dp(it)
    } ?: context?.getDimension(dimen) ?: 0F
}

/**
 * Get [Long] From Extension
 *
 * @param path The path to data
 * @return The data or 0
 */
fun JSONObject?.long(vararg path: Any) = get(*path).getAsLong()

/**
 * Get Nullable [Long] From Extension
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun JSONObject?.longOrNull(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsLong() else null
}

/**
 * Get [Long] Array From Extension
 *
 * @param path The path to data
 * @return The data or 0
 */
fun JSONArray?.long(vararg path: Any) = get(*path).getAsLong()

/**
 * Get Nullable [Long] Array From Extension
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun JSONArray?.longOrNull(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsLong() else null
}

/**
 * Get [Double] From Extension
 *
 * @param path The path to data
 * @return The data or 0
 */
fun JSONObject?.double(vararg path: Any) = get(*path).getAsDouble()

/**
 * Get Nullable [Double] From Extension
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun JSONObject?.doubleOrNull(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsDouble() else null
}

/**
 * Get [Double] Array From Extension
 *
 * @param path The path to data
 * @return The data or 0
 */
fun JSONArray?.double(vararg path: Any) = get(*path).getAsDouble()

/**
 * Get Nullable [Double] Array From Extension
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun JSONArray?.doubleOrNull(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsDouble() else null
}

/**
 * Get [Float] From Extension
 *
 * @param path The path to data
 * @return The data or 0
 */
fun JSONObject?.float(vararg path: Any) = get(*path).getAsFloat()

/**
 * Get Nullable [Float] From Extension
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun JSONObject?.floatOrNull(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsFloat() else null
}

/**
 * Get [Float] Array From Extension
 *
 * @param path The path to data
 * @return The data or 0
 */
fun JSONArray?.float(vararg path: Any) = get(*path).getAsFloat()

/**
 * Get Nullable [Float] Array From Extension
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun JSONArray?.floatOrNull(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsFloat() else null
}

/**
 * Get [Date] From Extension
 *
 * @param path The path to data
 * @return The data or today date
 */
fun JSONObject?.date(vararg path: Any) = get(*path).getAsDate()

/**
 * Get Nullable [Date] From Extension
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun JSONObject?.dateOrNull(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsDate() else null
}

/**
 * Get [Date] Array From Extension
 *
 * @param path The path to data
 * @return The data or today date
 */
fun JSONArray?.date(vararg path: Any) = get(*path).getAsDate()

/**
 * Get Nullable [Date] Array From Extension
 *
 * @param path The path to data
 * @return The data or null if not exist
 */
fun JSONArray?.dateOrNull(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsDate() else null
}

/**
 * Is exist this data
 *
 * @param path The path to data
 * @return True or false
 */
fun JSONObject?.has(vararg path: Any) = get(*path).let { v -> v != null }

/**
 * Is exist this data
 *
 * @param path The path to data
 * @return True or false
 */
fun JSONObject?.exists(vararg path: Any) = get(*path).let { v -> v != null }

/**
 * Is exist this data
 *
 * @param path The path to data
 * @return True or false
 */
fun JSONArray?.has(vararg path: Any) = get(*path).let { v -> v != null }

/**
 * Is exist this data
 *
 * @param path The path to data
 * @return True or false
 */
fun JSONArray?.exists(vararg path: Any) = get(*path).let { v -> v != null }

/**
 * Get [JSONObject] From Extension
 *
 * @param path The path to data
 * @return The data or empty
 */
fun JSONObject?.json(vararg path: Any) = get(*path) as? JSONObject ?: JSONObject()

fun JSONObject?.jsonOrNull(vararg path: Any) = get(*path) as? JSONObject

/**
 * Get [JSONObject] From Extension
 *
 * @param path The path to data
 * @return The data or empty
 */
fun JSONArray?.json(vararg path: Any) = get(*path) as? JSONObject ?: JSONObject()

fun JSONArray?.jsonOrNull(vararg path: Any) = get(*path) as? JSONObject

fun JSONObject?.textStyleOrNull(vararg path: Any): Int? {
    // "semibold" maps to BOLD because Typeface styles have no semibold. Any other value gives
    // null, or NORMAL from textStyle.
    val res = string(*path)
    return when (res) {
        "semibold", "bold" ->
            Typeface.BOLD
        "italic" ->
            Typeface.ITALIC
        else ->
            null
    }
}

fun JSONObject?.textStyle(vararg path: Any): Int {
    return textStyleOrNull(*path) ?: Typeface.NORMAL
}

fun JSONArray?.textStyleOrNull(vararg path: Any): Int? {
    val res = string(*path)
    return when (res) {
        "semibold", "bold" ->
            Typeface.BOLD
        "italic" ->
            Typeface.ITALIC
        else ->
            null
    }
}
//endregion

//region JSONArray From Extension
fun JSONArray?.isEmpty() = this == null || this.length() == 0

fun JSONArray?.isNotEmpty() = this != null && this.length() != 0

/**
 * Elements that are not JSONObjects are skipped. Exceptions thrown by action are swallowed too, so
 * iteration continues with the next element.
 */
fun JSONArray?.forEach(action: (JSONObject) -> Unit) {
    this?.let {
        for (i in 0 until it.length()) {
            try {
                action.invoke(it.getJSONObject(i))
            } catch (ignored: Throwable) {
            }
        }
    }
}

/**
 * Every element is passed, including JSONObject.NULL, and exceptions from action are swallowed.
 */
fun JSONArray?.forEachRaw(action: (Any) -> Unit) {
    this?.let {
        for (i in 0 until it.length()) {
            try {
                action.invoke(it.get(i))
            } catch (ignored: Throwable) {
            }
        }
    }
}

fun JSONArray?.forEachIndexed(action: (Int, JSONObject) -> Unit) {
    this?.let {
        for (i in 0 until it.length()) {
            try {
                action.invoke(i, it.getJSONObject(i))
            } catch (ignored: Throwable) {
            }
        }
    }
}

/**
 * Non-object elements and predicates that throw are treated as no match.
 */
fun JSONArray?.firstOrNull(predicate: (JSONObject) -> Boolean): JSONObject? {
    this?.let {
        for (i in 0 until it.length()) {
            try {
                val v = it.getJSONObject(i)
                if (predicate.invoke(v)) return v
            } catch (ignored: Throwable) {
            }
        }
    }
    return null
}

fun JSONArray?.exists(predicate: (JSONObject) -> Boolean): Boolean {
    this?.let {
        for (i in 0 until it.length()) {
            try {
                val v = it.getJSONObject(i)
                if (predicate.invoke(v)) return true
            } catch (ignored: Throwable) {
            }
        }
    }
    return false
}

fun JSONArray?.indexOf(predicate: (JSONObject) -> Boolean): Int? {
    this?.let {
        for (i in 0 until it.length()) {
            try {
                val v = it.getJSONObject(i)
                if (predicate.invoke(v)) return i
            } catch (ignored: Throwable) {
            }
        }
    }
    return null
}

/**
 * The first non-null result of the mapper is returned. A throwing mapper counts as null for that
 * element.
 */
fun <R> JSONArray?.firstInstance(predicate: (JSONObject) -> R?): R? {
    this?.let {
        for (i in 0 until it.length()) {
            try {
                val v = predicate.invoke(it.getJSONObject(i))
                if (v != null) return v
            } catch (ignored: Throwable) {
            }
        }
    }
    return null
}

fun JSONArray?.textStyle(vararg path: Any): Int {
    return textStyleOrNull(*path) ?: Typeface.NORMAL
}

fun JSONObject?.isEmpty() = this == null || !this.keys().hasNext()

fun JSONObject?.isNotEmpty() = this != null && this.keys().hasNext()

/**
 * Null is returned for both a null receiver and an object with no keys, so callers need only one
 * check.
 */
fun JSONObject?.getNotEmptyOrNull() = if (this == null) null else if (this.isEmpty()) null else this

fun JSONArray.getAsList(): ArrayList<JSONObject> {
    val res = ArrayList<JSONObject>()
    // Elements that are not JSONObjects are dropped silently, so indexes in the result can differ
    // from the source.
    for (i in 0 until this.length()) {
        try {
            res += this[i] as JSONObject
        } catch (ignored: Throwable) {
        }
    }
    return res
}

fun JSONArray.getAsArray(): Array<JSONObject> {
    val res = ArrayList<JSONObject>()
    for (i in 0 until this.length()) {
        try {
            res += this[i] as JSONObject
        } catch (ignored: Throwable) {
        }
    }
    return res.toTypedArray()
}

fun JSONArray.getAsStrings(): ArrayList<String> {
    val res = ArrayList<String>()
    for (i in 0 until this.length()) {
        try {
            res += this.getString(i)
        } catch (ignored: Throwable) {
        }
    }
    return res
}

fun JSONArray.getAsObjects(): ArrayList<Any?> {
    val res = ArrayList<Any?>()
    for (i in 0 until this.length()) {
        try {
            res += this[i]
        } catch (ignored: Throwable) {
        }
    }
    return res
}

fun JSONObject?.list(vararg path: Any) = get(*path).let { v ->
    if (v is JSONArray) v.getAsList() else ArrayList<JSONObject>()
}

fun List<JSONObject>.getSorted() =
    this.withIndex()
        .sortedWith(Comparator { a, b ->
            val as1 = a.value.int("sortIndex")
            val bs1 = b.value.int("sortIndex")
            // Items sort by "sortIndex", then by "renderOrder", where a missing field counts as 0.
            // Ties keep their original list position through the index, so equal items never swap.
            val res1 = as1 - bs1
            if (res1 != 0) return@Comparator res1
            val as2 = a.value.int("renderOrder")
            val bs2 = b.value.int("renderOrder")
            val res2 = as2 - bs2
            if (res2 != 0) return@Comparator res2
            return@Comparator a.index - b.index
        }).map { it.value }

fun JSONObject?.listSorted(vararg path: Any) = list(*path).getSorted()

fun JSONObject?.listOrNull(vararg path: Any) = get(*path).let { v ->
    if (v is JSONArray) v.getAsList() else null
}

fun JSONArray?.list(vararg path: Any) = get(*path).let { v ->
    if (v is JSONArray) v.getAsList() else ArrayList<JSONObject>()
}

fun JSONArray?.listSorted(vararg path: Any) = list(*path).getSorted()

fun JSONArray?.listOrNull(vararg path: Any) = get(*path).let { v ->
    if (v is JSONArray) v.getAsList() else null
}

fun JSONObject?.array(vararg path: Any) = get(*path).let { v ->
    (if (v is JSONArray) v.getAsArray() else arrayOf())
}

fun JSONArray?.array(vararg path: Any) = get(*path).let { v ->
    (if (v is JSONArray) v.getAsArray() else arrayOf())
}

fun JSONObject?.jsonArray(vararg path: Any) = get(*path) as? JSONArray ?: JSONArray()

fun JSONObject?.jsonArrayOrNull(vararg path: Any) = get(*path) as? JSONArray

fun JSONArray?.jsonArray(vararg path: Any) = get(*path) as? JSONArray ?: JSONArray()

fun JSONArray?.jsonArrayOrNull(vararg path: Any) = get(*path) as? JSONArray
//endregion

//region Color
fun JSONObject?.color(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsColor() else -1
}

fun JSONObject?.colorOrNull(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsColor() else null
}

fun JSONArray?.color(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsColor() else -1
}

fun JSONArray?.colorOrNull(vararg path: Any) = get(*path).let { v ->
    if (v != null) v.getAsColor() else null
}
//endregion

//region Drawable
fun JSONObject?.findDrawable(context: Context?, vararg path: Any) =
    try {
        stringOrNull(*path).let { path ->
            if (path != null)
                context?.findDrawable(path)
            else
                null
        }
    } catch (ignored: Throwable) {
        null
    }

fun JSONArray?.findDrawable(context: Context?, vararg path: Any) =
    try {
        stringOrNull(*path).let { path ->
            if (path != null)
                context?.findDrawable(path)
            else
                null
        }
    } catch (ignored: Throwable) {
        null
    }
//endregion

fun Int.getColorToStr() = Integer.toHexString(this)

fun Int.getToHex() = Integer.toHexString(this)

//region Add or put objects
fun JSONObject.set(key: String, value: Any?): JSONObject {
    try {
        this.put(key, value)
    } catch (ignored: Throwable) {
    }
    return this
}

fun JSONObject.setIfNotExists(key: String, value: Any?) {
    try {
        // An existing key keeps its value even if that value is JSONObject.NULL.
        if (!this.has(key)) this.put(key, value)
    } catch (ignored: Throwable) {
    }
}

/**
 * JSONArray.put with an index past the end pads the gap with nulls.
 */
fun JSONArray.set(index: Int, value: Any?): JSONArray {
    try {
        this.put(index, value)
    } catch (ignored: Throwable) {
    }
    return this
}

fun JSONArray.set(value: Any?): JSONArray {
    try {
        this.put(value)
    } catch (ignored: Throwable) {
    }
    return this
}

fun JSONObject.setIfNotNull(key: String, value: Any?): JSONObject {
    // A null value leaves any existing key untouched instead of removing it.
    if (value != null)
        try {
            this.put(key, value)
        } catch (ignored: Throwable) {
        }
    return this
}

fun JSONArray.insert(index: Int, values: Collection<Any?>): JSONArray {
    val res = JSONArray()
    for (i in 0 until this.length()) {
        res.put(this[i])
        // Values go in right after the element at index, and the receiver is left untouched
        // because a new array is returned. An index outside 0 until length() inserts nothing, so
        // appending at length() is not possible here.
        if (index == i)
            for (value in values)
                res.put(value)
    }
    return res
}

fun JSONObject.findAndSet(path: Array<Any?>, value: Any?, createIfNeed: Boolean = true): JSONObject? {
    // As with rawData, the first element may hold the whole path as an Array.
    val p = path.firstOrNull().let {
        when (it) {
            is Array<*> -> (it as Array<Any?>)
            else -> path
        }
    }
    // The last element must be a String key, otherwise nothing is set and null is returned. Null
    // steps before it are dropped, so [null, "a", "b"] sets "b" inside "a".
    return p.lastOrNull()?.let { key ->
        if (key is String) {
            val cutPath = p.filterIndexed { i, v ->
                i != p.size - 1 && v != null
            }.filterNotNull().toTypedArray()
            // On the fast path the parent already exists and the value is set there.
            var res = this.rawData(*cutPath) as? JSONObject
            if (res != null) {
                res.set(key, value)
                res
            } else if (createIfNeed) try {
                // Object steps that are missing or not objects get a fresh JSONObject, which
                // overwrites a non-object value. Array steps are never created, and a missing
                // index throws, is logged, and returns null.
                var rootData = this as Any?
                cutPath.forEach {
                    if (it is String) {
                        res = (rootData as JSONObject)
                        // Missing or non-object entries are replaced with a new JSONObject
                        rootData = res?.opt(it)?.let { value ->
                            value as? JSONObject
                        } ?: JSONObject().also { value ->
                            res?.set(it, value)
                        }
                    } else rootData = (rootData as JSONArray).get(it as Int)
                }
                (rootData as JSONObject).put(key, value)
                rootData as JSONObject
            } catch (ex: Throwable) {
                Utils.printStackTrace(ex)
                null
            } else null
        } else null
    }
}
//endregion

fun JSONObject.asObjects(vararg path: Any) = ArrayList<Any?>().apply {
    jsonArrayOrNull(*path)?.let { res ->
        for (i in 0 until res.length()) {
            try {
                res[i].let { v ->
                    add(v)
                }
            } catch (ignored: Throwable) {
            }
        }
    }
}

/**
 * The copy is made by serializing and reparsing, so nested objects and arrays are not shared with
 * the original.
 */
fun JSONObject.getCopy() = Json.create(this.toString())

fun JSONArray.getCopy() = Json.createArray(this.toString())

fun JSONObject.toFile(context: Context?, fileName: String): Boolean {
    context?.let {
        try {
            // MODE_PRIVATE replaces any existing file of that name. A null context or any write
            // failure returns false.
            val file = it.openFileOutput(fileName, Context.MODE_PRIVATE)
            val writer = OutputStreamWriter(file)
            writer.write(this.toString())
            writer.flush()
            writer.close()
            return true
        } catch (ignored: Throwable) {
        }
    }
    return false
}

fun JSONArray.toFile(context: Context?, fileName: String): Boolean {
    context?.let {
        try {
            val file = it.openFileOutput(fileName, Context.MODE_PRIVATE)
            val writer = OutputStreamWriter(file)
            writer.write(this.toString())
            writer.flush()
            writer.close()
            return true
        } catch (ignored: Throwable) {
        }
    }
    return false
}

/**
 * Keys present in both as objects are merged recursively instead of being replaced. With isReplace
 * false, only keys absent from the receiver are copied, so existing values win.
 */
fun JSONObject?.merge(json: JSONObject?, isReplace: Boolean = true) {
    if (this != null && json != null)
        json.keys().forEach { key ->
            try {
                // The key goes through the path lookup as a single String step.
                val oldValue = this.getOrNull(key)
                val sourceValue = json.getOrNull(key)

                if (sourceValue is JSONObject && oldValue is JSONObject)
                    oldValue.merge(sourceValue, isReplace)
                else if (isReplace)
                    this.put(key, sourceValue)
                else if (oldValue == null)
                    this.put(key, sourceValue)
            } catch (ignored: Throwable) {
            }
        }
}
