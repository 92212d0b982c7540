/*
 * Maps keys to file names through the external Utils.md5, so whatever characters the key holds
 * never reach the file name.
 */
package ru.yandex.searchlib.util;

import androidx.annotation.NonNull;

import lib.app.store.utils.Utils;

public class FileNameGenerator {

    private FileNameGenerator() {
    }

    /**
     * @return a file name made from the key (its hex md5), the same for the same key
     */
    @NonNull
    public static String generateFileName(@NonNull String key) {
        return Utils.md5(key);
    }
}
