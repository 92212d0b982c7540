/*
 * Stores objects as JSON files in a "searchlib-json" folder under the app cache directory, one
 * file per key, named by FileNameGenerator from the key. put serializes through the given
 * JsonAdapter into a ".tmp" file next to the target and renames it onto the target. get reads the
 * file back through an adapter and returns null when no file exists. delete removes the file, and
 * getInsertionTime reports its last-modified time. JsonException from the adapter reaches callers
 * wrapped in IOException, and every method does blocking file I/O meant for a worker thread.
 */
package ru.yandex.searchlib.cache;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.yandex.searchlib.json.JsonAdapter;
import ru.yandex.searchlib.json.JsonException;
import ru.yandex.searchlib.util.FileNameGenerator;
import ru.yandex.searchlib.util.Log;
import ru.yandex.searchlib.util.Utils;

@WorkerThread
public class JsonCache {

    private static final String TAG = "SearchLib:JsonCache";

    private static final String JSON_CACHE_SUB_DIR = "searchlib-json";

    @NonNull
    private final File mRootFile;

    public JsonCache(@NonNull Context context) {
        mRootFile = new File(context.getCacheDir(), JSON_CACHE_SUB_DIR);
    }

    public <T> void put(@NonNull String key, @NonNull T object, @NonNull JsonAdapter<T> adapter)
            throws IOException {
        File file = getFile(key);
        OutputStream outputStream = null;
        try {
            // The folder is created only here, on the first write; the read, delete and time
            // methods just treat a missing folder as a missing file.
            if (!mRootFile.exists() && !mRootFile.mkdirs()) {
                throw new IOException("Couldn't create dirs for " + file);
            }
            // Writing to a temporary file and renaming it only after a full write means a failed
            // serialization leaves the previous target file as it was.
            File tmpFile = new File(file.getAbsolutePath() + ".tmp");
            outputStream = new BufferedOutputStream(new FileOutputStream(tmpFile));
            try {
                adapter.toJson(object, outputStream);
            } catch (JsonException e) {
                throw new IOException(e);
            }
            // The stream is flushed and closed before the rename, so the final file is complete
            // and close errors propagate to the caller.
            outputStream.close();
            outputStream = null;
            if (!tmpFile.renameTo(file)) {
                throw new IOException("Couldn't rename file from:" + tmpFile + "; to:" + file);
            }
        } finally {
            // The stream is set to null after the explicit close, so this only closes it when an
            // exception skipped that close.
            Utils.closeSilently(outputStream);
        }
    }

    @Nullable
    public <T> T get(@NonNull String key, @NonNull JsonAdapter<T> adapter) throws IOException {
        File file = getFile(key);
        T result = null;
        // A key with no file yields null instead of an exception; adapter or read failures still
        // throw.
        if (file.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(file));
                try {
                    result = adapter.fromJson(inputStream);
                } catch (JsonException e) {
                    throw new IOException(e);
                }
            } finally {
                Utils.closeSilently(inputStream);
            }
        }
        return result;
    }

    public void delete(@NonNull String key) throws IOException {
        File file = getFile(key);
        // A missing file counts as already deleted; only a failed delete of an existing file
        // throws.
        if (file.exists() && !file.delete()) {
            throw new IOException("Couldn't delete file: " + file);
        }
    }

    public long getInsertionTime(@NonNull String key) {
        // Stays 0 when the file is missing or the name cannot be built; otherwise it is
        // File.lastModified in milliseconds since the epoch.
        long result = 0;
        try {
            File file = getFile(key);
            if (file.exists()) {
                result = file.lastModified();
            }
        } catch (IOException e) {
            // Only getFile throws here, so a naming failure is logged and the method returns 0.
            Log.e(TAG, "", e);
        }
        return result;
    }

    @NonNull
    private File getFile(@NonNull String key) throws IOException {
        String fileName = FileNameGenerator.generateFileName(key);
        return new File(mRootFile, fileName);
    }
}
