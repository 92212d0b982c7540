/*
 * Compares two storage paths character by character.
 */
package com.obsatec.android.utils;

/**
 * Path helpers of the storage picker.
 */
public class PathDialogUtils {

    /**
     * How many leading symbols the two paths share: "/storage/sd/a" and "/storage/emulated" share 9.
     */
    public static int getCommonSymbolsCount(String path1, String path2) {
        int count = 0;
        int length = Math.min(path1.length(), path2.length());
        // Stops at the first differing character or at the end of the shorter path, so a path that
        // is a prefix of the other yields its whole length; a null argument throws.
        while (count < length && path1.charAt(count) == path2.charAt(count)) {
            count++;
        }
        return count;
    }
}
