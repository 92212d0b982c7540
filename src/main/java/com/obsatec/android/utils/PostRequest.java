/*
 * Sends a UTF-8 text body by HTTP POST on AsyncTask's thread pool and hands the response body to a
 * listener on the main thread. Callers configure it through the chained setters and then call
 * post. The listener receives null when there is no network, when the status is not 200, or when
 * any step throws, including an unset URL or body.
 */
package com.obsatec.android.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class PostRequest extends AsyncTask<Void, Void, Void> {

	private String mAnswer;
	private String mRequest;
	private String mUrl;
	private String mUserAgent;

	private PostRequestListener mListener;
	private Context mContext;

	public interface PostRequestListener {
		void response(String answer);
	}

	public PostRequest(Context context) {
		mContext = context;
	}

	public PostRequest setUrl(String url) {
		mUrl = url;
		return this;
	}

	public PostRequest setRequest(String request) {
		mRequest = request;
		return this;
	}

	public PostRequest setUserAgent(String ua) {
		mUserAgent = ua;
		return this;
	}

	public PostRequest setRequestListener(PostRequestListener listener) {
		mListener = listener;
		return this;
	}

	/**
	 * Runs on the shared thread pool rather than the serial default executor, so several requests
	 * can be in flight at once; like any AsyncTask, an instance may be started only once.
	 */
	public PostRequest post() {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return this;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			if (!Utils.isInet(mContext)) {
				return null;
			}
			URL url = new URL(mUrl);
			HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setConnectTimeout(30000);
			httpUrlConnection.setReadTimeout(60000);
			// The method and flags are set before getOutputStream because that call opens the
			// connection, and the request method can no longer be changed once the connection is
			// open.
			connectionOptions(httpUrlConnection);
			DataOutputStream dataOutputStream = new DataOutputStream(httpUrlConnection.getOutputStream());
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(dataOutputStream, "UTF-8"));
			writer.write(mRequest);
			writer.flush();
			writer.close();
			// The connection is already open after getOutputStream, so this call has no further
			// effect; getResponseCode waits for the reply.
			httpUrlConnection.connect();
			int responseCode = httpUrlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {

				InputStream inputStream = httpUrlConnection.getInputStream();
				mAnswer = Utils.inputStreamToString(inputStream);
			} else {
				Utils.log("HTTP FALSE: " + responseCode + " url: " + mUrl);
			}
		} catch (Throwable e) {
			Utils.printStackTrace(e);
		}
		return null;
	}

	@Override protected void onPostExecute(Void answer) {
		super.onPostExecute(answer);
		if (mListener != null) {
			mListener.response(mAnswer);
		}
	}

	private void connectionOptions(HttpURLConnection httpUrlConnection) throws ProtocolException {
		httpUrlConnection.setRequestMethod("POST");
		httpUrlConnection.setDoInput(true);
		httpUrlConnection.setDoOutput(true);
		httpUrlConnection.setUseCaches(false);
		if (!Utils.isStringEmpty(mUserAgent)) {
			httpUrlConnection.setRequestProperty("User-Agent", mUserAgent);
		}
	}
}
