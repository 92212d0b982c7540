/*
 * Static helpers that extend another Utils class, so callers reach both sets of helpers through
 * one name. They parse colours and JSON, keep JSON arrays in the app's files folder, fetch URLs
 * over HTTP, normalise links and hashes, and read the clipboard, battery and network state. They
 * also format sizes and times and start email, browser and dialog screens. Most helpers swallow
 * failures and return a fallback (0, an empty object or array, null, or the input itself), so
 * callers check for that value instead of catching exceptions. Size, charging and Wi-Fi checks are
 * passed on to Utils2, and the sort order comes from the preferences that SettingsManager returns.
 */
package com.obsatec.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.calvotor.common_lib.utils.extensions.ImageViewKtKt;
import com.obsatec.android.R;
import com.obsatec.android.core.sorting.TorrentSorting;
import com.obsatec.android.settings.SettingsManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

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
            // Any exception, including one for an unknown name, gives 0. That is also the value of
            // fully transparent black ("#00000000"), so a failed parse can't be told apart from
            // that colour.
            return Color.parseColor(color);
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * The object at the index of the array; an empty object where there is none.
     */
    public static JSONObject jsonArray2json(JSONArray array, int index) {
        // optJSONObject returns null both for an index out of range and for an element that isn't
        // an object, such as a string. Both cases give a new empty object, which is not added to
        // the array.
        JSONObject res = array.optJSONObject(index);
        return res != null ? res : new JSONObject();
    }

    /**
     * An alert with the app's version name.
     */
    public static void showVersionInfo(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // With no package info, the message is the app name followed by a single space.
            versionName = "";
        }
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.preferences_version)
                .setMessage(context.getString(R.string.app_name) + " " + versionName)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Opens an email app with a feedback letter to the support address; nothing happens when no
     * email app is installed.
     */
    public static void sendFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@appsite.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subj));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.feedback_body));
        // ACTION_SENDTO with a mailto URI is offered only to email apps. When there are none,
        // startActivity throws ActivityNotFoundException, which is swallowed here.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Decodes a URL-encoded UTF-8 string; text that doesn't decode is returned as it is.
     */
    public static String urlDecode(String s) {
        try {
            // Decoding also turns '+' into a space, so "a+b%20c" becomes "a b c". A malformed
            // escape such as "%zz" throws, and the input comes back unchanged.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Throwable e) {
            return s;
        }
    }

    public static void setTintColor(ImageView imageView, int color) {
        ImageViewKtKt.setTintColor(imageView, color);
    }

    /**
     * The body of a GET of url (redirects followed); null when the request fails or the answer is
     * no 2xx.
     */
    public static byte[] fetchHttpUrl(Context context, String url) {
        // Declared outside the try so that finally can disconnect on every path, including the
        // early return for a non-2xx code and any exception.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // HttpURLConnection follows redirects only within the same protocol. An http-to-https
            // redirect therefore comes back as a 3xx code, which gives null.
            connection.setInstanceFollowRedirects(true);
            // getResponseCode sends the request; it returns -1 when the reply isn't valid HTTP,
            // which the range check also rejects.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            // Reads in 8 KB chunks until read returns -1 and holds the whole body in memory before
            // returning it.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return out.toByteArray();
            }
        } catch (Throwable e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * True for a string with at least one character.
     */
    public static boolean isString(String s) {
        return s != null && !s.isEmpty();
    }

    /**
     * True for a torrent's info hash: 40 hex digits, or 32 base32 characters.
     */
    public static boolean isHash(String s) {
        // matches tests the whole string, so whitespace around it or a "0x" prefix makes it fail.
        // Base32 letters are accepted in either case.
        return s != null && (s.matches("[0-9a-fA-F]{40}") || s.matches("[a-zA-Z2-7]{32}"));
    }

    /**
     * The magnet link of an info hash.
     */
    public static String normalizeMagnetHash(String hash) {
        // The hash is added as given, with no check or case change, so "ABC" gives
        // "magnet:?xt=urn:btih:ABC".
        return "magnet:?xt=urn:btih:" + hash;
    }

    /**
     * A link without a scheme gets "http://".
     */
    public static String normalizeURL(String url) {
        // "://" anywhere in the text counts as a scheme, so a link that holds it only in its query
        // is returned unchanged. A null url throws.
        return url.contains("://") ? url : "http://" + url;
    }

    /**
     * The text of the clipboard's first item; null when the clipboard holds none.
     */
    public static String getClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Only the first item is read; an item that holds only a URI or an intent has null text
        // and gives null.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    /**
     * The time the bytes left take at the rate (bytes per second), as [h:]mm:ss; "\u221e" while
     * nothing is received.
     */
    public static String calculateElapsedTime(long bytesLeft, long rate) {
        // A zero rate would divide by zero and a negative one would give a negative time, so both
        // show the infinity sign.
        if (rate <= 0) {
            return "\u221e";
        }
        // Integer division drops the fraction: 1,000,000 bytes at 300,000 B/s gives 3 s, shown as
        // "00:03". An hour or more adds the hour field, so 3,700 s gives "1:01:40".
        return DateUtils.formatElapsedTime(bytesLeft / rate);
    }

    /**
     * Returns a new list with the accepted items in their original order; the input is not
     * changed, and an empty input gives an empty list.
     */
    public static <T> ArrayList<T> filter(List<T> list, Predicate<T> predicate) {
        ArrayList<T> result = new ArrayList<>();
        for (T item : list) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The downloads list's order, as the sort settings store it (column and direction names).
     */
    public static TorrentSorting getTorrentSorting(Context context) {
        SharedPreferences prefs = SettingsManager.getPreferences(context);
        // NAME and ASC are used both when the keys are unset and when a stored name matches no
        // enum constant.
        TorrentSorting.SortingColumns column = TorrentSorting.SortingColumns.NAME;
        TorrentSorting.Direction direction = TorrentSorting.Direction.ASC;
        try {
            // valueOf throws IllegalArgumentException for an unknown name. If the column fails,
            // the direction line is skipped, so the direction stays ASC even when its stored value
            // is valid.
            column = TorrentSorting.SortingColumns.valueOf(prefs.getString(context.getString(R.string.pref_key_sort_torrent_by), column.name()));
            direction = TorrentSorting.Direction.valueOf(prefs.getString(context.getString(R.string.pref_key_sort_torrent_direction), direction.name()));
        } catch (IllegalArgumentException e) {
            // printStackTrace is the static helper this class inherits; it is not Throwable's
            // method.
            printStackTrace(e);
        }
        return new TorrentSorting(column, direction);
    }

    public static String calculateSize(Context context, double bytes) {
        return Utils2.calculateSize(context, bytes);
    }

    /**
     * A size with its unit, or the number alone when withUnits is false.
     */
    public static String calculateSize(Context context, long bytes, boolean withUnits) {
        String size = Utils2.calculateSize(context, bytes);
        // Cuts at the last space, so "1.5 MB" gives "1.5".
        return withUnits ? size : size.substring(0, size.lastIndexOf(' '));
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static boolean isTwoPane(Context context) {
        // Read from a boolean resource, so the value can differ from one resource configuration to
        // another.
        return context.getResources().getBoolean(R.bool.isTwoPane);
    }

    /**
     * The version the about screen shows: the app's version name.
     */
    public static String getBuildNumber(Context context) {
        return getAppVersionName(context);
    }

    /**
     * Hands the link to the browser (any app that views it); nothing happens when there is none.
     */
    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            // Returns an empty string, not null, when the package can't be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The program's theme (one DayNight theme: the system's night mode picks light or dark).
     */
    public static int getAppTheme(Context context) {
        return R.style.AppTheme;
    }

    /**
     * Colours the status bar with the theme's dark primary colour.
     */
    public static void showColoredStatusBar_KitKat(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.primary_dark));
    }

    /**
     * The battery percent at or below which Android reports the battery as low.
     */
    public static int getDefaultBatteryLowLevel() {
        return 15;
    }

    public static boolean isBatteryLow(Context context) {
        // Uses the threshold of 15, so a level of 15% counts as low and 16% does not.
        return isBatteryBelowThreshold(context, getDefaultBatteryLowLevel());
    }

    /**
     * Whether a charger (AC or USB) is plugged in.
     */
    public static boolean isBatteryCharging(Context context) {
        return Utils2.isPlugged(context);
    }

    /**
     * Whether the battery percent of the sticky battery broadcast is at or below the threshold;
     * false without that broadcast.
     */
    public static boolean isBatteryBelowThreshold(Context context, int threshold) {
        // A null receiver registers nothing and only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, so there is nothing to unregister.
        Intent battery = context.registerReceiver(null, new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int level = battery.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 100);
        // Level is turned into a percent with integer division: level 30 on scale 200 gives 15,
        // which is at or below 15. A missing level (-1) or a scale of zero or less gives false.
        return level >= 0 && scale > 0 && level * 100 / scale <= threshold;
    }

    /**
     * Whether the active network is Wi-Fi.
     */
    public static boolean isWifiEnabled(Context context) {
        return Utils2.isWifiConnected(context);
    }

    /**
     * The JSON array kept in the app's files folder under the name; an empty array when there is
     * none or it can't be read.
     */
    public static JSONArray jsonArrayFromFile(Context context, String fileName) {
        try {
            java.io.File file = new java.io.File(context.getFilesDir(), fileName);
            // readAllBytes throws for a missing file, and JSONArray throws for text that isn't an
            // array. Both land in the catch and give an empty array.
            return new JSONArray(new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8));
        } catch (Throwable e) {
            return new JSONArray();
        }
    }

    /**
     * Writes the array to the app's files folder under the name; a failure leaves the old file.
     */
    public static void jsonArrayToFile(Context context, JSONArray array, String fileName) {
        try {
            java.io.File file = new java.io.File(context.getFilesDir(), fileName);
            java.io.File temp = new java.io.File(context.getFilesDir(), fileName + ".tmp");
            // The text is written to a ".tmp" file beside the target first, so a failed write
            // never touches the existing file.
            java.nio.file.Files.write(temp.toPath(), array.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // The move then replaces the target. REPLACE_EXISTING is needed because move otherwise
            // fails when the target already exists.
            java.nio.file.Files.move(temp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (Throwable e) {
            // Errors are only logged, so the caller gets no sign that the save failed.
            log("jsonArrayToFile: " + e);
        }
    }

    /**
     * The URL with the path appended after one slash.
     */
    public static String addPathToURL(String url, String path) {
        // Exactly one slash joins the two, so "host/api/" and "/v1" give "host/api/v1". Only one
        // slash is trimmed on each side, so "a//" and "b" give "a//b".
        return (url.endsWith("/") ? url : url + "/") + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static String readableFileSize(long size) {
        // printableByteCount chooses from these labels, which run from bytes to exabytes.
        return printableByteCount(size, new String[] {"B", "KB", "MB", "GB", "TB", "PB", "EB"});
    }

    public static boolean downloadFileToFile(String urlStr, java.io.File file, Context context) {
        return downloadFileToFile(urlStr, file);
    }

    /**
     * The URL's scheme in lower case; "" when it has none.
     */
    public static String getScheme(String url) {
        String scheme = Uri.parse(url).getScheme();
        // Locale.ROOT keeps lower-casing independent of the device language, so "HTTP" becomes
        // "http" even under a Turkish locale. A relative link has no scheme and gives "".
        return scheme != null ? scheme.toLowerCase(java.util.Locale.ROOT) : "";
    }

    public static void showToast(Context context, String text) {
        // Shows a short toast through the common library's context extension.
        com.calvotor.common_lib.utils.extensions.ContextKt.showToast(context, text, android.widget.Toast.LENGTH_SHORT);
    }

    public static boolean isValidEmail(CharSequence email) {
        // Uses Android's built-in address pattern; matches needs the whole text to be an address,
        // so spaces around it make it fail.
        return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
