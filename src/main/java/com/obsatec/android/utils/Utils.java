package com.obsatec.android.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.calvotor.common_lib.utils.extensions.ImageViewKtKt;
import com.obsatec.android.R;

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
}
