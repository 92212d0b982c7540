/*
 * Performs one HTTP GET on a background thread and hands the response body to a
 * PostRequest.PostRequestListener on the main thread. Callers chain setUrl, then addPath and
 * addParam, an optional user agent, the listener and mock settings, and finish with post. Since it
 * is an AsyncTask, each instance can be posted only once.
 */
package com.obsatec.android.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class GetRequest extends AsyncTask<Void, Void, Void> {
    private String mUrl;
    private Context mContext;
    private PostRequest.PostRequestListener mListener;
    private String mAnswer;
    private boolean isMock = false;
    private String mock;
    private String mUserAgent;

    public GetRequest(Context context) {
        mContext = context;
    }

    public GetRequest setUrl(String url) {
        mUrl = url;
        return this;
    }

    /**
     * Needs setUrl first. Each segment is encoded and appended, and if the URL cannot be parsed
     * the error is swallowed and the URL is left unchanged.
     */
    public GetRequest addPath(String... params) {
        try {
            Uri.Builder builder = Uri.parse(mUrl).buildUpon();
            for (String param : params) {
                builder.appendPath(param);
            }
            mUrl = builder.build().toString();
        } catch (Throwable e) {}
        return this;
    }

    public GetRequest addParam(String key, String value) {
        try {
            mUrl = Uri.parse(mUrl).buildUpon().appendQueryParameter(key,value).build().toString();
        } catch (Throwable e) {}
        return this;
    }

    public GetRequest setUserAgent(String userAgent) {
        mUserAgent = userAgent;
        return this;
    }

    public GetRequest setRequestListener (PostRequest.PostRequestListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * When on, the network is skipped and answer is delivered as the response.
     */
    public GetRequest isMock(boolean isOn, String answer) {
        isMock = isOn;
        mock = answer;
        return this;
    }

    public GetRequest post() {
        // Uses the shared thread pool, so several requests run in parallel instead of queueing on
        // the serial executor.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
        return this;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            if (isMock) {
                mAnswer = mock;
                return null;
            }

            // Without a connection mAnswer stays null, and the listener receives null.
            if (!Utils.isInet(mContext)) return null;

            URL url = new URL(mUrl);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setInstanceFollowRedirects(true);
            connectionOptions(connection);
            connection.connect();

            int responseCode = connection.getResponseCode();

            Utils.log("GET request, url: " + mUrl);

            // Only status 200 produces a body. Other codes and exceptions leave mAnswer null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                mAnswer = Utils.inputStreamToString(connection.getInputStream());
            }
            else {
                Utils.log("HTTP FALSE: "+responseCode);
            }

        }
        catch(Throwable e) {
            Utils.printStackTrace(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the main thread, and the answer may be null.
        if (mListener != null) {
            mListener.response(mAnswer);
        }
    }

    private void connectionOptions (HttpURLConnection connection) throws ProtocolException {

        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.setUseCaches(false);

        if (!Utils.isStringEmpty(mUserAgent)) {
            connection.setRequestProperty("User-Agent", mUserAgent);
        }
    }
}
