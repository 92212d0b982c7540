/*
 * Provides helpers for storage locations and storage permission, and none of them keep state
 * between calls. getExtSdCardPaths builds the candidate roots: the default download directory,
 * followed by each secondary app-specific external directory cut back to a volume root that has
 * the required access. getDirAvailableBytes reports free space for either a Storage Access
 * Framework tree URI or a file URI. The permission pair either checks or requests all-files access
 * or the runtime storage permissions, chosen by the same AppSettings tests.
 */
package com.obsatec.android.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.system.Os;
import android.system.StructStatVfs;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obsatec.android.RequestPermissions;
import com.obsatec.android.utils.AppSettings;
import com.obsatec.android.utils.Utils;
import com.calvotor.common_lib.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UriUtils
    {
    /**
     * Resolves symlinks and ".." segments; on an I/O failure it returns the input unchanged, so
     * callers always get a path back.
     */
    private static String tryGetCanonicalPath(String path)
        {
        try
            {
            File f = new File(path);
            return f.getCanonicalPath();
            }
        catch (IOException e)
            {
            return path;
            }
        }
    /**
     * Cuts at the last "/Android/data", so "/storage/X/Android/data/pkg/files/external" becomes
     * "/storage/X"; null when the marker is absent.
     */
    private static String getBaseSdCardPath(String path)
        {
        final String marker = "/Android/data";
        int index = path.lastIndexOf(marker);

        return (index >= 0) ? tryGetCanonicalPath(path.substring(0, index)) : null;
        }
    /**
     * Fallback cut at the last "/external": the same path becomes
     * "/storage/X/Android/data/pkg/files"; null when absent.
     */
    private static String getSdCardDataPath(String path)
        {
        final String marker = "/external";
        int index = path.lastIndexOf(marker);

        return (index >= 0) ? tryGetCanonicalPath(path.substring(0, index)) : null;
        }

    /**
     * Read access alone is enough unless write access is also requested.
     */
    private static boolean checkSdCardPermission(File root, boolean needWritePermission)
        {
        if(needWritePermission)
            return root.canRead() && root.canWrite();
        else
            return root.canRead();
        }

    /**
     * A null context yields an empty list; otherwise the default download path comes first,
     * unconditionally, so the list is never empty.
     */
    public static ArrayList<Uri> getExtSdCardPaths(Context context, boolean needWritePermission)
        {
        ArrayList<Uri> extExternalDirs = new ArrayList<>();

        if (context != null)
            {
            Context appContx = context.getApplicationContext();
            extExternalDirs.add(Uri.fromFile(StorageUtils.getDefaultDownloadPath(appContx)));
            // One entry per volume; an entry can be null for a volume that is not available, hence
            // the null check below.
            File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(appContx, "external");
            File primaryExternalFilesDir = appContx.getExternalFilesDir("external");

            for (File extExternalFilesDir : externalFilesDirs)
                {
                // Skipping the primary directory leaves only secondary volumes, such as removable
                // cards.
                if ((extExternalFilesDir != null) && !extExternalFilesDir.equals(primaryExternalFilesDir))
                    {
                    String absPath = extExternalFilesDir.getAbsolutePath();
                    String sdCardPath = getBaseSdCardPath(absPath);
                    boolean sdCardDirExist = false;

                    // The volume root is tried first, and the fallback path only when the root is
                    // missing or lacks the needed access.
                    if ((sdCardPath != null) && checkSdCardPermission(new File(sdCardPath), needWritePermission))
                        sdCardDirExist = true;
                    else
                        {
                        sdCardPath = getSdCardDataPath(absPath);
                        if ((sdCardPath != null) && checkSdCardPermission(new File(sdCardPath), needWritePermission))
                            sdCardDirExist = true;
                        }

                    // Candidates that fail both checks are logged and left out.
                    if (sdCardDirExist)
                        extExternalDirs.add(Uri.parse("file://" + sdCardPath));
                    else
                        Utils.log("Ext sd card path wrong: " + absPath);
                    }
                }
            }

        return extExternalDirs;
        }

    /**
     * Returns the free bytes, or -1 when the space cannot be read; every Throwable is swallowed,
     * so it never throws.
     */
    public static long getDirAvailableBytes(Context context, Uri treeUri)
        {
        long size = -1;

        try
            {
            if (isSafPath(treeUri))
                {
                // Turns the tree URI into the URI of its root document so it can be opened as a
                // file descriptor.
                Uri treeDocumentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
                ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(treeDocumentUri, "r");
                if (parcelFileDescriptor != null)
                    {
                    try
                        {
                        StructStatVfs stat = Os.fstatvfs(parcelFileDescriptor.getFileDescriptor());
                        // Blocks available to unprivileged callers times block size; for example,
                        // 1000 blocks of 4096 bytes give 4096000.
                        size = stat.f_bavail * stat.f_bsize;
                        }
                    finally
                        {
                        // Closed in finally so the descriptor does not leak when fstatvfs throws.
                        parcelFileDescriptor.close();
                        }
                    }
                }
            else
                {
                // Any non-content URI is read as a file path; a null treeUri fails here and ends
                // as -1.
                File file = new File(treeUri.getPath());
                size = file.getUsableSpace();
                }
            }
        catch (Throwable e)
            {
            }
        return size;
        }

    /**
     * Only the "content" scheme counts as a Storage Access Framework location.
     */
    private static boolean isSafPath(Uri treeUri)
        {
        return (treeUri != null) && Utils.isStringsEquals(treeUri.getScheme(), "content");
        }


    /**
     * Returns the text after the last dot, e.g. "a/b.txt" gives "txt"; "" when the last separator
     * follows the last dot, as in "a.b/c"; a name with no dot and no separator comes back whole.
     */
    public static String getExtension(String filepath)
        {
        if (filepath == null)
            return null;
        int lastDot = filepath.lastIndexOf(".");
        int lastSep = filepath.lastIndexOf(File.separator);
        return ((lastSep > lastDot) ? "" : filepath.substring(lastDot + 1));
        };

    /**
     * Sandbox mode counts as granted; with all-files access configured on Android 11 or later,
     * only that access counts; otherwise every storage permission must be granted, and the loop
     * stops at the first missing one.
     */
    public static boolean isHasPermission(Activity activity, Fragment fragment)
        {
        if(AppSettings.isSandbox())
            return true;
        if(AppSettings.isManageExternalStorage() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return Environment.isExternalStorageManager();

        Context context = null;
        // The activity wins when both are given; with neither, or a fragment that has no context,
        // the answer is false.
        if (activity != null)
            {
            context = activity;
            }
        else if (fragment != null)
            {
            context = fragment.getContext();
            }

        if (context == null)
            {
            return false;
            }
        boolean result = true;
        for (String permission : RequestPermissions.PERMISSIONS_STORAGE)
            {
            boolean granted = (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
            if (!granted)
                {
                result = false;
                break;
                }
            }
        return result;
        }

    /**
     * Does nothing in sandbox mode or when all-files access is already held; otherwise it opens a
     * settings screen or the runtime permission request.
     */
    public static void requestPermission(Activity activity, Fragment fragment)
        {
        if(AppSettings.isSandbox())
            return;
        if (AppSettings.isManageExternalStorage() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
            if (Environment.isExternalStorageManager())
                {
                return;
                }
            try
                {
                Context context = null;
                if (activity != null)
                    {
                    context = activity.getApplicationContext();
                    }
                else if (fragment != null)
                    {
                    context = fragment.getActivity().getApplicationContext();
                    }
                // First tries the all-files access screen for this package only.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(String.format("package:%s", context.getPackageName())));
                if (activity != null)
                    {
                    // The result reaches the caller's onActivityResult with request code 4.
                    activity.startActivityForResult(intent, 4);
                    }
                else if (fragment != null)
                    {
                    fragment.startActivityForResult(intent, 4);
                    }
                }
            catch ( Exception ex )
                {
                // If that fails, it opens the general all-files access settings list, which needs
                // no package name; failures here are dropped.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    if (activity != null)
                       {
                       activity.startActivityForResult(intent, 4);
                       }
                    else if (fragment != null)
                       {
                       fragment.startActivityForResult(intent, 4);
                       }
                   } catch (Exception e) {
                       // ignore exception here
                   }
                }
            }
        else
            {
            // Below Android 11, or without all-files access configured, the runtime request is
            // handed to RequestPermissions.
            if (activity != null)
                {
                RequestPermissions.show(activity);
                }
            else if (fragment != null)
                {
                RequestPermissions.show(fragment);
                }
            }
        }
    }
