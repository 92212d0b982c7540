package com.obsatec.android.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateUtils;
import android.widget.ImageView;

import com.calvotor.common_lib.utils.extensions.ImageViewKtKt;
import com.obsatec.android.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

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

    /**
     * An alert with the app's version name.
     */
    public static void showVersionInfo(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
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
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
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
        return s != null && (s.matches("[0-9a-fA-F]{40}") || s.matches("[a-zA-Z2-7]{32}"));
    }

    /**
     * The magnet link of an info hash.
     */
    public static String normalizeMagnetHash(String hash) {
        return "magnet:?xt=urn:btih:" + hash;
    }

    /**
     * A link without a scheme gets "http://".
     */
    public static String normalizeURL(String url) {
        return url.contains("://") ? url : "http://" + url;
    }

    /**
     * The text of the clipboard's first item; null when the clipboard holds none.
     */
    public static String getClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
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
        if (rate <= 0) {
            return "\u221e";
        }
        return DateUtils.formatElapsedTime(bytesLeft / rate);
    }
}
