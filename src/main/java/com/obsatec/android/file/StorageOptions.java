/*
 * Formats byte counts, and a path's free space, as display strings through Utils2.calculateSize.
 */
package com.obsatec.android.file;

import android.content.Context;

import com.obsatec.android.core.utils.FileIOUtils;
import com.obsatec.android.utils.Utils2;

/**
 * Sizes and free space of the storage that torrents are saved to.
 */
public class StorageOptions {

    public static String calculateSize(Context context, double bytes) {
        return Utils2.calculateSize(context, bytes);
    }

    public static String getFreeSpaceByPath(Context context, String path) {
        // A path that doesn't exist gives 0 free bytes, formatted like any other size.
        return calculateSize(context, FileIOUtils.getFreeSpace(path));
    }
}
