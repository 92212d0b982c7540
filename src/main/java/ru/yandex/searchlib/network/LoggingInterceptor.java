/*
 * Reads the whole response body into memory and writes the request URL and the body text to the
 * Android log at a configured priority. It then returns a fresh in-memory stream with the same
 * bytes for the next stage. Long text is split by lines and into chunks of at most MAX_LOG_LENGTH
 * characters.
 */
package ru.yandex.searchlib.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;

import ru.yandex.searchlib.util.Utils;

public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "NetworkLog";
    private static final int MAX_LOG_LENGTH = 3500;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
    }


    private final int mLogLevel;

    public LoggingInterceptor(@LogLevel final int logLevel) {
        mLogLevel = logLevel;
    }

    @NonNull
    @Override
    public InputStream intercept(@NonNull final HttpURLConnection connection,
                                 @NonNull final InputStream inputStream) throws IOException {
        // The original stream is read to its end, so the returned copy is the only way later
        // interceptors and the parser can read the body.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        {
            final byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > -1) {
                baos.write(buf, 0, len);
            }
            baos.flush();
        }
        final byte[] buf = baos.toByteArray();
        // The body is decoded as UTF-8 for logging only; the returned bytes are unchanged whatever
        // the real charset is.
        final String logString = baos.toString("utf-8");
        Utils.closeSilently(baos);
        log(connection.getURL().toString(), null);
        log(logString, null);
        return new ByteArrayInputStream(buf);
    }

    private void log(@NonNull String logString, @Nullable final Throwable t) {
        if (t != null) {
            logString += '\n' + Log.getStackTraceString(t);
        }
        final int length = logString.length();
        // Splits by lines and further into chunks of at most MAX_LOG_LENGTH chars; the newline itself is skipped
        for (int i = 0; i < length; i++) {
            int newline = logString.indexOf('\n', i);
            newline = (newline != -1) ? newline : length;
            do {
                // A line of 8000 characters with no newline prints as three entries covering
                // 0-3500, 3500-7000 and 7000-8000.
                final int end = Math.min(newline, i + MAX_LOG_LENGTH);
                Log.println(mLogLevel, TAG, logString.substring(i, end));
                i = end;
            } while (i < newline);
        }
    }
}
