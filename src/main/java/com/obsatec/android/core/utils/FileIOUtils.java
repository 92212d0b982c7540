/*
 * Small file helpers: the free space on a path's volume, a fresh file in the app's files folder,
 * and copying a content Uri's bytes into a file.
 */
package com.obsatec.android.core.utils;

import android.content.Context;
import android.net.Uri;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileIOUtils {

    /**
     * @return bytes that can be written on the volume of path; 0 when path doesn't exist
     */
    public static long getFreeSpace(String path) {
        return new File(path).getUsableSpace();
    }

    /**
     * A new empty file in the app's files folder, its name ending with suffix: the list keeps
     * pointing at an added torrent's file, which the system may not clear as it does the cache.
     */
    public static File makeTempFile(Context context, String suffix) throws IOException {
        // createTempFile puts random characters between "tmp" and suffix and creates the file, so
        // each call returns a name that did not exist before.
        return File.createTempFile("tmp", suffix, context.getFilesDir());
    }

    /**
     * Writes the content of uri into file, replacing what the file held.
     */
    public static void copyContentURIToFile(Context context, Uri uri, File file) throws IOException {
        // The try closes the input stream even when the copy throws.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            FileUtils.copyInputStreamToFile(in, file);
        }
    }
}
