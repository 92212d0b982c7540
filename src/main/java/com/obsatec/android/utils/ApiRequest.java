/*
 * Runs one HTTP call against the catalog base plus "api/v1/" on a background thread and reports
 * parsed JSON or an error text to a listener on the main thread. Callers chain the setters and
 * then call getRequest or post, which queue the task on AsyncTask's serial executor, so these
 * requests run one at a time. A successful basic-login or refresh response saves tokens in the
 * non-sync preferences. With setIsToken(true), those tokens are sent in the Authorization header.
 * A 401 starts a refresh call and then replays the original request.
 */
package com.obsatec.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.AsyncTask;

import com.obsatec.android.fragments.CatalogFragment;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest extends AsyncTask<Void, Void, Void> {
	private final static String API = "api/v1/";

	public static final String LOGIN = "/auth/login/basic";
	public static final String LOGIN_GOOGLE = "/auth/login/firebase";
	public static final String REFRESH = "/auth/refresh";
	public static final String REGISTER = "/auth/registration/basic";
	public static final String RESTORE_PASS = "/users/password/remind";
	public static final String LOGIN_VK = "/auth/login/vk/android";

	private static String getApiUrl(Context context) {
		// setUrl strips the leading slash, so "/auth/refresh" is appended as "auth/refresh" after
		// "api/v1/".
		return CatalogFragment.getCatalogUrl(context) + API;
	}

	private String mUrl;
	private String mRequestMethod = "POST";
	private Map<String, Object> mRawParams;
	private PostRequestListener mListener;
	private String mAnswer;
	private int mHttpCode;
	private String mError;
	private Boolean mIsToken = false;

	private String mRequest;
	private String mContentType;
	private String mUserAgent;
	/**
	 * Keeps the path as given, with its slash, for comparison against the path constants.
	 */
	String mRawUrl;
	private Context mContext;

	public ApiRequest(Context context) {
		mContext = context;
	}

	public void getRequest() {
		mRequestMethod = "GET";
		// An AsyncTask can be executed only once, so each ApiRequest object sends at most one
		// request; a second call throws IllegalStateException.
		executeOnExecutor(SERIAL_EXECUTOR);
	}

	public void post() {
		mRequestMethod = "POST";
		executeOnExecutor(SERIAL_EXECUTOR);
	}

	public interface PostRequestListener {
		void response(JSONObject jsonObject, String error);
	}

	public abstract static class SimplePostRequestListener {
		abstract void response(JSONObject jsonObject);
		/**
		 * Drops the error and forwards only the JSON.
		 */
		void response(JSONObject jsonObject, String error) {
			response(jsonObject);
		}
	}

	public ApiRequest setListener(PostRequestListener listener) {
		mListener = listener;
		return this;
	}

	public ApiRequest setUrl(String url) {
		mRawUrl = url;
		// mUrl builds the address, while mRawUrl is used for the LOGIN and REFRESH comparisons.
		mUrl = url.startsWith("/") ? url.substring(1) : url;
		return this;
	}

	public ApiRequest setUserAgent(String userAgent) {
		mUserAgent = userAgent;
		return this;
	}

	public ApiRequest setIsToken(boolean isToken) {
		mIsToken = isToken;
		return this;
	}

	public ApiRequest setParams(Map<String, Object> params) {
		// The raw map is kept so a 401 replay can rebuild the body.
		mRawParams = params;
		JSONObject objParams = new JSONObject();
		if (params != null) {
			for (final String key : params.keySet()) {
				try {
					// Entries that JSONObject rejects are skipped. A null map gives the body "{}".
					objParams.put(key, params.get(key));
				} catch (Throwable ignored) {
				}
			}
		}
		mRequest = objParams.toString();
		mContentType = "application/json";
		return this;
	}

	public ApiRequest setParamsJson(JSONObject json) {
		mRequest = json.toString();
		mContentType = "application/json";
		return this;
	}

	@Override protected Void doInBackground(final Void... params) {
		try {
			// When offline, no code, answer or error is set, so onPostExecute ends with
			// response(null, null).
			if (!Utils.isInet(mContext)) {
				return null;
			}
			// Tags this thread's socket traffic so Android network statistics can attribute it.
			TrafficStats.setThreadStatsTag(10000);
			URL url = new URL(getApiUrl(mContext) + mUrl);

			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			// connectionOptions runs next and sets 20 s and 25 s, which replace these two values.
			final int connectTimeout = 30 * 1000;
			final int readTimeout = 60 * 1000;
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connectionOptions(connection);

			// A body is written only for POST when a request string is present.
			if (Utils.isString(mRequest) && isPost()) {
				// The body is written before connect(). Opening the output stream already starts
				// the connection, so the later connect() adds nothing.
				DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				writer.write(mRequest);
				writer.flush();
				writer.close();
			}
			connection.connect();
			mHttpCode = connection.getResponseCode();

			if (mHttpCode == HttpURLConnection.HTTP_OK) {
				mAnswer = Utils.inputStreamToString(connection.getInputStream());

				// Only the basic login and refresh responses have their tokens saved here.
				if (mRawUrl.equals(LOGIN) || mRawUrl.equals(REFRESH)) {
					final JSONObject jsonObject = Json.create(mAnswer);
					final String accessToken = Json.getString(jsonObject, "data", "access_token");
					final String refreshToken = Json.getString(jsonObject, "data", "refresh_token");
					if (Utils.isString(accessToken)) {
						setTokens(mContext, accessToken, refreshToken);
					}
				}
			} else {
				// This default names the code and stripped path. It is replaced by errors.common
				// from the error body when that field is present.
				mError = "HTTP FALSE: " + mHttpCode + " url: " + mUrl;
				Utils.log("HTTP FALSE: " + mHttpCode + " url: " + mUrl);
				try {
					String answer = Utils.inputStreamToString(connection.getErrorStream());
					Utils.log("RESPONSE: " + answer);
					JSONObject jo = Json.create(answer);
					String errorString = Json.getString(jo, "errors", "common");
					if (Utils.isString(errorString)) {
						mError = errorString;
					}
				} catch (Throwable ignored) {
				}
			}
		} catch (Throwable e) {
			// Any failure records its message. mHttpCode stays 0 unless the response code was
			// already read.
			mError = e.getLocalizedMessage();
			Utils.printStackTrace(e);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);

		// on 401 refresh the tokens and repeat the original request
		if (mHttpCode == 401 && GlobalStorage.getInstance(mContext) != null && !mRawUrl.equals(REFRESH)) {
			final String url = mRawUrl;
			final Map<String, Object> rawParams = mRawParams;
			final PostRequestListener pl = mListener;
			final String method = mRequestMethod;
			final boolean isToken = mIsToken;
			ApiRequest refresh = new ApiRequest(mContext);
			refresh.setUrl(REFRESH).setListener((jsonObject, error) -> {
				// An empty error means the refresh response parsed as JSON. A 200 refresh has
				// already stored the new tokens in doInBackground.
				if (Utils.isStringEmpty(error)) {
					ApiRequest apiRequest = new ApiRequest(mContext).setUrl(url).setParams(rawParams).setListener(pl).setIsToken(isToken);
					// Only GET and POST are replayed; the replay does not set the user agent
					// or JSON body of the original request.
					switch (method) {
						case "GET":
							apiRequest.getRequest();
							break;
						case "POST":
							apiRequest.post();
							break;
					}
				} else {
					// The listener is checked for null here, as below.
					if (pl != null) {
						pl.response(null, Utils.isString(mError) ? mError : error);
					}
				}
			}).post();
			return;
		}

		if (mListener != null) {
			try {
				// mAnswer is set only on HTTP 200. In every other case new JSONObject(null)
				// throws, and the catch passes mError instead.
				JSONObject jo = new JSONObject(mAnswer);
				mListener.response(jo, null);
			} catch (Throwable e) {
				mListener.response(null, mError);
			}
		}
	}

	private void connectionOptions(HttpURLConnection connection) throws ProtocolException {

		// These timeouts are the ones in effect: 20 s to connect, 25 s to read.
		connection.setRequestMethod(mRequestMethod);
		connection.setConnectTimeout(1000 * 20);
		connection.setReadTimeout(1000 * 25);
		connection.setDoInput(true);
		// Only POST enables output, so GET sends no body.
		connection.setDoOutput(isPost());
		connection.setUseCaches(false);

		Utils.log("HEADERS BEGIN");
		try {
			// Sends the bare language code of the default locale, such as "en".
			addHeader(connection, "Accept-Language", Locale.getDefault().getLanguage());
		} catch (Throwable ignored) {
		}

		if (!Utils.isStringEmpty(mUserAgent)) {
			addHeader(connection, "User-Agent", mUserAgent);
		}
		if (!Utils.isStringEmpty(mContentType) && isPost()) {
			addHeader(connection, "Content-Type", mContentType);
		}
		if (mIsToken) {
			String access = getAccessToken(mContext);
			String refresh = getRefreshToken(mContext);
			if (Utils.isString(access) && Utils.isString(refresh)) {
				// The header is "accessToken_" + access + "refreshToken_" + refresh, with no
				// separator. It is sent only when both tokens are non-empty.
				addHeader(connection, "Authorization", "accessToken_" + access + "refreshToken_" + refresh);
			}
		}
		Utils.log("HEADERS END");
	}

	private void addHeader(HttpURLConnection connection, String key, String value) {
		// The Authorization value is masked in the log; every other header is logged in full.
		Utils.log("key: " + key + " value: " + ("Authorization".equals(key) ? "***" : value));
		connection.setRequestProperty(key, value);
	}

	private boolean isPost() {
		return "POST".equals(mRequestMethod);
	}

	public static void setTokens(Context context, String accessToken, String refreshToken) {
		SharedPreferences pref = Utils.getNonsyncPrefs(context);
		// apply writes asynchronously, but later reads in this process already see the new values.
		pref.edit().putString("accessToken", accessToken)
				.putString("refreshToken", refreshToken).apply();
	}

	public static String getAccessToken(Context context) {
		SharedPreferences pref = Utils.getNonsyncPrefs(context);
		return pref.getString("accessToken", "");
	}

	public static String getRefreshToken(Context context) {
		SharedPreferences pref = Utils.getNonsyncPrefs(context);
		return pref.getString("refreshToken", "");
	}

	static public String getInstallId(Context context) {
		SharedPreferences pref = Utils.getNonsyncPrefs(context);
		// The id is created once, stored, and returned unchanged on later calls.
		String id = pref.getString("installId", "");
		if (Utils.isStringEmpty(id)) {
			id = Utils.createUUID();
			pref.edit().putString("installId", id).apply();
		}
		return id;
	}
}
