/*
 * Runs HTTP requests described by Request objects and turns each response body into a typed
 * response. executeRequest opens an HttpURLConnection for the request's URL and method, rejects
 * any status other than 200, unwraps gzip bodies, passes the stream through the configured
 * interceptors in order and hands the result to the request's parser. executeAsync runs the same
 * path on a caller-supplied ExecutorService and reports the outcome to a listener. Instances are
 * immutable and are created only through Builder, which collects timeouts and interceptors.
 */
package ru.yandex.searchlib.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

import ru.yandex.searchlib.util.Log;

public class HttpRequestExecutor<RESP extends Response> {

    private static final String TAG = "SearchLib:HttpRequestExecutor";
    /**
     * Marks a timeout the builder never set, so the connection keeps HttpURLConnection's own
     * default instead of receiving -1.
     */
    private static final int UNSET = -1;

    private final int mConnectTimeout;
    private final int mReadTimeout;
    @Nullable
    private final List<Interceptor> mInterceptors;

    @NonNull
    public static <RESP extends Response> Builder<RESP> builder() {
        return new Builder<>();
    }

    private HttpRequestExecutor(final int connectTimeout, final int readTimeout,
                                @Nullable final List<Interceptor> interceptors) {
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
        mInterceptors = interceptors;
    }

    @NonNull
    public RESP executeRequest(@NonNull final Request<RESP> request)
            throws IOException, BadResponseCodeException, Parser.IncorrectResponseException,
            InterruptedException {
        InputStream is;

        // The finally block logs elapsed time even when the request throws, so the start time is
        // taken before anything can fail.
        long startTime = System.currentTimeMillis();
        HttpURLConnection connection = null;
        String url = null;
        try {
            url = request.getUrl().toString();
            Log.d(TAG, "execute request for: " + url);

            connection = (HttpURLConnection) new URL(url).openConnection();
            if (mConnectTimeout != UNSET) {
                connection.setConnectTimeout(mConnectTimeout);
            }
            if (mReadTimeout != UNSET) {
                connection.setReadTimeout(mReadTimeout);
            }
            // Because gzip is requested, the body may arrive compressed; fixStream below decides
            // from the response's Content-Encoding whether to unwrap it.
            connection.setRequestProperty("accept-encoding", "gzip");
            connection.setRequestMethod(request.getMethod());
            connection.connect();
            final int respCode = connection.getResponseCode();
            // Any status other than 200 is treated as a failure, including other 2xx codes such as
            // 204, and the body is never read.
            if (respCode != HttpURLConnection.HTTP_OK) {
                throw new BadResponseCodeException(respCode);
            }
            is = fixStream(connection, connection.getInputStream());
            // Interceptors run in the order they were added, and each receives the stream the
            // previous one returned, so a later interceptor sees whatever an earlier one
            // substituted.
            if (mInterceptors != null) {
                for (Interceptor interceptor : mInterceptors) {
                    is = interceptor.intercept(connection, is);
                }
            }
            final Parser<RESP> parser = request.getResponseParser();
            // Parsing must finish here because the finally block disconnects as soon as this
            // returns, so the parser cannot hand back anything that reads from the stream later.
            return parser.parse(is);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (Log.isEnabled()) {
                long endTime = System.currentTimeMillis();
                Log.d(TAG, "Finished request: " + url + " in " + (endTime - startTime) + " ms");
            }
        }
    }

    public Future<RESP> executeAsync(@NonNull final ExecutorService executorService,
                                     @NonNull final Request<RESP> request,
                                     @NonNull final ResponseListener<RESP> listener) {

        // The listener is called on the executor's thread, before the Future completes.
        return executorService.submit(new Callable<RESP>() {
            @Override
            public RESP call() throws Exception {
                try {
                    RESP result = executeRequest(request);
                    listener.onSuccess(result);
                    return result;
                } catch (IOException | BadResponseCodeException
                        | Parser.IncorrectResponseException e) {
                    // Only these three exception types reach onError. They are rethrown so
                    // Future.get also fails with them as the cause, while an InterruptedException
                    // from getUrl skips the listener.
                    listener.onError(e);
                    throw e;
                }
            }
        });
    }

    @NonNull
    private InputStream fixStream(@NonNull final HttpURLConnection connection,
                                  @NonNull final InputStream inputStream) throws IOException {
        // Wraps only when Content-Encoding is exactly "gzip", and skips wrapping when the
        // connection already supplies a GZIPInputStream, which would otherwise be decompressed
        // twice.
        if ("gzip".equals(connection.getContentEncoding()) &&
                !(inputStream instanceof GZIPInputStream)) {
            return new GZIPInputStream(inputStream);
        }
        return inputStream;
    }

    public static class BadResponseCodeException extends Exception {

        /**
         * The HTTP status that was not 200, kept so callers can react to specific codes.
         */
        private final int mResponseCode;

        BadResponseCodeException(final int responseCode) {
            super("Bad response code: " + responseCode);
            mResponseCode = responseCode;
        }

        public int getResponseCode() {
            return mResponseCode;
        }
    }

    public static class Builder<RESP extends Response> {

        /**
         * Both timeouts are in milliseconds, as HttpURLConnection expects, and stay UNSET unless a
         * setter is called.
         */
        private int mConnectTimeout = UNSET;
        private int mReadTimeout = UNSET;
        @Nullable
        private List<Interceptor> mInterceptors;

        Builder() {
        }

        @NonNull
        public Builder<RESP> connectTimeout(final int connectTimeout) {
            mConnectTimeout = connectTimeout;
            return this;
        }

        @NonNull
        public Builder<RESP> readTimeout(final int readTimeout) {
            mReadTimeout = readTimeout;
            return this;
        }

        @NonNull
        public Builder<RESP> timeout(final int timeout) {
            // Sets the connect and read timeouts to the same value; a later connectTimeout or
            // readTimeout call still overrides one of them.
            mReadTimeout = mConnectTimeout = timeout;
            return this;
        }

        @NonNull
        public Builder<RESP> addInterceptor(@NonNull final Interceptor interceptor) {
            // The list is created lazily, so an executor built without interceptors carries null,
            // which executeRequest checks before looping.
            if (mInterceptors == null) {
                mInterceptors = new ArrayList<>();
            }
            mInterceptors.add(interceptor);
            return this;
        }

        @NonNull
        public HttpRequestExecutor<RESP> build() {
            return new HttpRequestExecutor<>(mConnectTimeout, mReadTimeout, mInterceptors);
        }
    }

    public interface ResponseListener<RESP extends Response> {

        void onSuccess(RESP response);
        void onError(Exception e);
    }
}
