/*
 * Writes API requests and answers to files in a folder on external storage, but only while
 * IS_ENABLED is set, and it is off by default. init asks for write permission, and log stores one
 * request file and one response file per call.
 */
package lib.app.store.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class LoggerUtils {
    public static boolean IS_ENABLED = false;


    /***************** Initialization *****************/
    public static void init(Activity activity) {
        // Requests only the permissions not yet granted, with request code 0; the answer isn't
        // handled here.
        if (IS_ENABLED) {
            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ArrayList<String> needPermissionList = new ArrayList<>();
            for (String permission : PERMISSIONS) {
                if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    needPermissionList.add(permission);
                }
            }

            if (needPermissionList.size() > 0) {
                String[] permissions = needPermissionList.toArray(new String[needPermissionList.size()]);
                ActivityCompat.requestPermissions(activity, permissions, 0);
            }
        }
    }

    public static String getPath() {
        return getDirectory().toString();
    }

    public static void log(Context context, String action, String request, int httpCode, String response) {
        if (IS_ENABLED) {
            // Names carry the current time in milliseconds and the action, e.g.
            // <millis>_request_entries.php.
            String fileName = String.format("%d_request_%s", System.currentTimeMillis(), action);
            writeFile(fileName, request);

            if (httpCode >= 0) {
                fileName = String.format("%d_response_%s", System.currentTimeMillis(), action);
                // A 200 stores the body as is; other codes, including the 0 used for exceptions,
                // store the code and message in brackets.
                String content = (httpCode == 200) ? response : String.format("httpCode: [%d]\nresponseMessage: [%s]", httpCode, response);
                writeFile(fileName, content);
            }
        }
    }

    private static File getDirectory() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/lib.app.store");
    }

    private static void writeFile(String fileName, String content) {
        try {
            File dir = getDirectory();
            // Creates the folder when it is missing. Files are written in the default charset, and
            // any failure, such as missing permission or null content, is printed.
            if (dir.exists() || dir.mkdirs()) {
                File file = new File(dir, fileName);
                FileOutputStream fOut = new FileOutputStream(file);
                fOut.write(content.getBytes());
                fOut.close();
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }
}
