/*
 * Checks a server for a newer app build, offers it as a magnet link in the torrent-adding screen,
 * and opens downloaded files, folders or APKs in other apps through the app's FileProvider.
 * checkForUpdates posts an XML request carrying the current version name, pulls the magnet and
 * latest version out of the reply with regexes, and shows a dialog whose accept button goes
 * through addMagnet. openFile resolves a path inside a torrent's download folder and passes it to
 * openPath, which picks a MIME type and shows a chooser. The auto-check setting lives in the
 * non-synced preferences.
 */
package com.obsatec.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.obsatec.android.AddTorrentActivity;
import com.obsatec.android.R;
import com.obsatec.android.core.Torrent;
import com.obsatec.android.dialogs.ProgressDialog;
import com.obsatec.android.file.UriUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateUtils {

    public static void checkForUpdates(final Activity activity, final boolean progress) {
        // Does nothing, not even the progress dialog, unless the full build is active.
        if (!AppSettings.isFull())
            return;

        if (progress) ProgressDialog.showIfNeed(activity);

        String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<response>\n" +
                "    <action>android_update</action>\n" +
                "    <version>VERSION_NAME</version>\n" +
                "</response>";

        String url = "https://app-host.example/client/client.php";

        // The placeholder is filled after the template is built, so the version element carries
        // the value from Utils.getAppVersionName.
        request = request.replace("VERSION_NAME", Utils.getAppVersionName(activity));

        // The listener hides the progress dialog first. Any exception while parsing or building
        // the dialog is swallowed and falls through to the not-available alert.
        new PostRequest(activity).setUrl(url).setRequest(request).setRequestListener(result -> {
            try {
                if (progress) ProgressDialog.hide(activity);

                String magnet = null;
                // find with the greedy .* takes the text between the first opening tag and the
                // last closing tag on one line; for example <magnet>abc</magnet> gives abc. This
                // pattern has three groups, so the groupCount check always passes.
                Pattern pattern = Pattern.compile("(<magnet>)(.*)(</magnet>)");
                Matcher m = pattern.matcher(result);
                if (m.find()) {
                    if (m.groupCount() >= 2)
                        magnet = m.group(2);
                }

                String currVersion = null;
                pattern = Pattern.compile("(<version_last>)(.*)(</version_last>)");
                m = pattern.matcher(result);
                if (m.find()) {
                    if (m.groupCount() >= 2)
                        currVersion = m.group(2);
                }

                // The update is offered only when both tags were found. The return skips the
                // not-available alert below.
                if (magnet != null && currVersion != null) {
                    final String magnetLink = magnet;
                    new AlertDialog.Builder(activity)
                            .setMessage(activity.getString(R.string.update_available, currVersion))
                            .setPositiveButton(R.string.update_positive, (dialog, id) -> {
                                dialog.cancel();
                                addMagnet(activity, magnetLink);
                            })
                            .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel())
                            .show();

                    return;
                }
            } catch (Throwable e) {
            }

            // Reached when a tag is missing or parsing threw. The alert appears only for checks
            // started with progress, so background checks stay silent.
            if (progress) {
                Utils.showAlert(activity, activity.getString(R.string.update_not_available));
            }
        }).post();
    }

    public static void runUpdate(Context context, String path) {
    }

    private static void addMagnet(Activity activity, String magnet) {
        // A string that does not start with magnet, in any letter case, goes through
        // Utils.normalizeMagnetHash and gets two fixed tracker parameters appended before it is
        // parsed as a URI.
        if (!magnet.toLowerCase().startsWith("magnet"))
            magnet = Utils.normalizeMagnetHash(magnet) + "&tr=udp://tracker.opentrackr.org:1337/announce&tr=http://tracker.opentrackr.org:1337/announce";

        AddTorrentActivity.show(activity, Uri.parse(magnet));
    }

    public static boolean isCheck(Context context) {
        // Defaults to true, so checks stay on until turned off.
        return Utils.getNonsyncPrefs(context).getBoolean("check_for_updates", true);
    }

    public static void setIsCheck(Context context, boolean value) {
        Utils.getNonsyncPrefs(context).edit().putBoolean("check_for_updates", value).apply();
    }

    public static void openApk(Context context, String filePath) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);

        File file = new File(filePath);
        // The authority must match a FileProvider declared as package name plus .provider, or
        // getUriForFile throws.
        Uri contentUri = androidx.core.content.FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        // The read grant lets the receiving installer open the content URI, and NEW_TASK lets this
        // start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_TASK is added alongside the read grant set above.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openFile(Context context, Torrent torrent, String filePath) {
        // Strips one trailing slash, so for example folder/ becomes folder and opens
        // downloadPath/folder.
        if (filePath != null && filePath.endsWith("/")){
            filePath = filePath.substring(0, filePath.length() - 1);
        }
        // A null path means the torrent's whole download folder.
        if (filePath == null) { // root case
            openPath(context, torrent.getDownloadPath());
        } else {
            openPath(context, torrent.getDownloadPath() + File.separator + filePath);
        }
    }

    public static void openPath(Context context, String filePath) {
        // Any failure, such as getUriForFile rejecting a path outside the provider's roots, is
        // only logged.
        try {
            File destFile = new File(filePath);

            String mimeType = "*/*";
            if(destFile.isFile()) {
                String ext = UriUtils.getExtension(destFile.getName());
                if (ext != null) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                }
            } else if (destFile.isDirectory()) {
                mimeType = DocumentsContract.Document.MIME_TYPE_DIR;
            }

            Uri contentUri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext().getPackageName() + ".provider",
                    destFile);

            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A chooser is always shown instead of going straight to a default handler.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.open_using)));

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
