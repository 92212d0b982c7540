/*
 * Fetches an image for a URI and delivers it as a Bitmap through a listener, keeping each
 * downloaded file in a disk cache under the app's cache directory. load first looks for the cached
 * file named from the URI and decodes it. If that file is absent or cannot be opened, load
 * downloads into the same file and then decodes it. Outcomes are reported through the listener
 * rather than returned, and the work blocks, so callers run it off the main thread.
 */
package ru.yandex.searchlib.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.yandex.searchlib.util.FileNameGenerator;
import ru.yandex.searchlib.util.Log;
import ru.yandex.searchlib.util.NetworkUtil;
import ru.yandex.searchlib.util.Utils;

public class ImageLoader {

    private static final String TAG = "[YSearchLib:" + ImageLoader.class.getSimpleName() + "]";
    private static final String IMAGE_CACHE_DIR = "imageCache";
    private static final int BUFFER_SIZE = 8192;

    public interface ImageLoadListener {
        void onLoaded(@Nullable Bitmap image);
        void onFailed(@NonNull Throwable throwable);
    }

    public static class ImageDownloadException extends Exception {

        public ImageDownloadException() {
        }

        public ImageDownloadException(@Nullable final String detailMessage) {
            super(detailMessage);
        }

        public ImageDownloadException(@Nullable final String detailMessage,
                                      @Nullable final Throwable throwable) {
            super(detailMessage, throwable);
        }

        public ImageDownloadException(@Nullable final Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Static-only utility; throwing here also stops instantiation through reflection.
     */
    private ImageLoader() {
        throw new UnsupportedOperationException();
    }

    @WorkerThread
    public static void load(@NonNull final Context context,
                            @NonNull final Uri iconUrl,
                            @NonNull final ImageLoadListener imageLoadListener) {
        File imageFromCache = getImageFromCache(context, iconUrl);
        // A cache hit needs no network, and the file is reused regardless of its age because
        // nothing here checks freshness.
        if (imageFromCache.exists()) {
            try {
                loadFromFile(imageFromCache, imageLoadListener);
                Log.d(TAG, String.format("image %s loaded from cache", iconUrl.toString()));
            } catch (FileNotFoundException e) {
                Log.e(TAG, String.format("Load %s from cache failed." +
                        " Trying to load from network", iconUrl.toString()), e);
                loadFromNetwork(context, iconUrl, imageLoadListener, imageFromCache);
                Log.d(TAG, String.format("image %s loaded from network", iconUrl.toString()));
            }
        } else {
            loadFromNetwork(context, iconUrl, imageLoadListener, imageFromCache);
            Log.d(TAG, String.format("image %s loaded from network", iconUrl.toString()));
        }

    }

    @WorkerThread
    private static void loadFromNetwork(@NonNull final Context context,
                                        @NonNull final Uri iconUrl,
                                        @NonNull final ImageLoadListener imageLoadListener,
                                        @NonNull final File imageFromCache) {
        // Fails without opening a connection when the device reports no network, so offline
        // callers get onFailed immediately.
        if (!NetworkUtil.isConnectedOrConnecting(context)) {
            imageLoadListener.onFailed(new ImageDownloadException("No internet connection"));
            return;
        }

        FileOutputStream outputStream = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(iconUrl.toString()).openConnection();
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                // Writes straight into the cache file; an IOException mid-copy removes the partial
                // file so the next load() goes to the network again.
                outputStream = new FileOutputStream(imageFromCache);

                // Copies through an 8192-byte buffer, so a 20000-byte image needs at least three
                // reads (8192, 8192 and 3616 bytes).
                byte[] buffer = new byte[BUFFER_SIZE];
                int readLength;

                while ((readLength = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readLength);
                }
                // Decodes from the cache file just written rather than from the network stream, so
                // first and later loads share one decoding path. A FileNotFoundException here is
                // an IOException and lands in the catch below.
                loadFromFile(imageFromCache, imageLoadListener);
            } else {
                // A non-200 status fails without touching the cache file, so nothing is stored for
                // that URI.
                imageLoadListener.onFailed(new ImageDownloadException("Bad response code"));
            }
        } catch (IOException e) {
            // A non-null stream means the cache file was opened, so it is closed before deletion;
            // a failure before that point leaves any existing file untouched.
            if (outputStream != null) {
                Utils.closeSilently(outputStream);
                imageFromCache.delete();
            }
            imageLoadListener.onFailed(new ImageDownloadException(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            Utils.closeSilently(outputStream);
        }
    }

    private static void loadFromFile(@NonNull final File imageFromCache,
                                     @NonNull final ImageLoadListener imageLoadListener)
            throws FileNotFoundException {
        InputStream inputStream = new FileInputStream(imageFromCache);
        try {
            // BitmapFactory returns null for data it cannot decode, which reaches onLoaded as a
            // null image rather than onFailed.
            Bitmap image = BitmapFactory.decodeStream(inputStream);
            imageLoadListener.onLoaded(image);
        } catch (OutOfMemoryError error) {
            imageLoadListener.onFailed(error);
        } finally {
            Utils.closeSilently(inputStream);
        }
    }

    @NonNull
    private static File getImageFromCache(@NonNull final Context context,
                                          @NonNull final Uri iconUrl) {
        File cacheDir = getCacheDir(context);
        String imageName = FileNameGenerator.generateFileName(iconUrl.toString());
        return new File(cacheDir, imageName);
    }

    @NonNull
    private static File getCacheDir(@NonNull final Context context) {
        // All cached images live in one imageCache subfolder of the app cache directory, and a
        // missing folder is recreated on each lookup.
        File cacheDir = new File(context.getCacheDir(), IMAGE_CACHE_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }
}
