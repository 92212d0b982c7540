/*
 * Stand-in for the youtubedl-android library, which runs youtube-dl (a Python program) from
 * native binaries that can't run here. It does the plain work over HTTP: getInfo reads the
 * URL's headers into one format, execute downloads the URL to the "-o" output and reports the
 * progress. Only the members the program's proxy (proxy.youtubedl) calls.
 */
package com.yausername.youtubedl_android;

import android.content.Context;

import com.yausername.youtubedl_android.mapper.VideoFormat;
import com.yausername.youtubedl_android.mapper.VideoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

public class YoutubeDL {

    private static final YoutubeDL INSTANCE = new YoutubeDL();

    public static YoutubeDL getInstance() {
        return INSTANCE;
    }

    /** The real library unpacks its binaries here; the stand-in has none. */
    public void init(Context context) {
    }

    public VideoInfo getInfo(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("HEAD");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status but 200 throws IllegalStateException here, whereas the library
                // reports its failures as YoutubeDLException.
                throw new IllegalStateException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            String type = String.valueOf(connection.getContentType());
            String path = connection.getURL().getPath();
            VideoFormat format = new VideoFormat("0", connection.getContentLengthLong(), type,
                    type.startsWith("audio/") ? "none" : type, type.startsWith("video/") || type.startsWith("audio/") ? type : "none");
            return new VideoInfo(path.substring(path.lastIndexOf('/') + 1), Collections.singletonList(format));
        } finally {
            connection.disconnect();
        }
    }

    public void execute(YoutubeDLRequest request, DownloadProgressCallback callback) throws IOException {
        // The "-o" value is used as a plain file path, whereas youtube-dl reads it as an output
        // template with fields such as %(title)s; without an "-o" option the path is null and this
        // line throws.
        File output = new File(request.options.get("-o"));
        File part = new File(output.getPath() + ".part");
        output.getAbsoluteFile().getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            long total = connection.getContentLengthLong();
            long done = 0;
            long start = System.currentTimeMillis();
            byte[] buffer = new byte[64 * 1024];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
                done += read;
                if (callback != null && total > 0) {
                    long elapsed = Math.max(1, System.currentTimeMillis() - start);
                    long eta = (total - done) * elapsed / done / 1000;
                    callback.onProgressUpdate(done * 100f / total, eta, "[download] " + done + " of " + total);
                }
            }
        } finally {
            connection.disconnect();
        }
        if (!part.renameTo(output)) {
            throw new IOException("can't write " + output);
        }
    }
}
