/*
 * Base for the store's HTTP API calls, run as an AsyncTask on a shared pool. The constructor
 * starts the task itself, so creating an instance sends the request. On the worker thread the GET
 * answer is fetched and passed to asyncAnswerHelper; on the main thread answerHelper then receives
 * it. A failed request is printed and leaves the answer null, so asyncAnswerHelper is skipped but
 * answerHelper still runs with null.
 */
package lib.app.store.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiAsyncTask extends AsyncTask<Void, Void, Void> {

    /***************** Private *****************/
    private static Boolean IS_MOCK_REQESTS = false;
    private static String API_URL = "http://store-api.example/xml/";
    /**
     * Shared by all instances. Because the queue is unbounded, extra tasks wait in it and at most
     * five threads run; threads are named with a counter starting at 1.
     */
    private static ThreadPoolExecutor mApiExecutor = new ThreadPoolExecutor(5, 20, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "Thread No : " + threadNumber.getAndIncrement());
        }
    });
    private String mAnswer;
    private Context mContext;
    private String mAction;
    private Map<String, Object> mParams;


    /***************** Initialization *****************/
    public ApiAsyncTask(Context context, String action, Map<String, Object> params) {
        // Keeps the application context so a running request holds no activity. The task is queued
        // here, before a subclass's constructor body and field initializers have run.
        mContext = context.getApplicationContext();
        mAction = action;
        mParams = params;
        executeOnExecutor(mApiExecutor);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            mAnswer = executeRequest();
            asyncAnswerHelper(mAnswer);
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        answerHelper(mAnswer);
    }

    /***************** Protected *****************/
    /**
     * return server response
     */
    protected String executeRequest() throws Exception {
        // Every outcome is logged through LoggerUtils. A 200 returns the body, any other code
        // throws "[HTTP CODE n] " plus the server's message, and a connection or read error is
        // logged with code 0 and rethrown. The final throw lies outside the try, so a non-200
        // answer is logged only once.
        String request = "";
        int httpCode;
        String responseMessage;
        try {
            URL url = new URL(API_URL + mAction + "?" + getParamsString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.connect();

            httpCode = conn.getResponseCode();
            if (httpCode == 200) {
                String answer = Utils.inputStreamToString(conn.getInputStream());
                LoggerUtils.log(mContext, mAction, request, httpCode, answer);
                return answer;
            } else {
                String httpMessage = conn.getResponseMessage();
                LoggerUtils.log(mContext, mAction, request, httpCode, httpMessage);

                responseMessage = conn.getResponseMessage();
            }
        } catch (Exception e) {
            LoggerUtils.log(mContext, mAction, request, 0, e.getMessage());
            throw e;
        }

        throw new RuntimeException("[HTTP CODE " + httpCode + "] " + responseMessage);
    }

    /**
     * Always starts with android=yes, then appends &key=value for each map entry via toString(),
     * in the map's iteration order; {cat=games} gives android=yes&cat=games. A null value throws.
     */
    private String getParamsString() {
        StringBuilder sb = new StringBuilder();
        sb.append("android=yes");
        for (Map.Entry<String, Object> entry : mParams.entrySet()) {
            sb.append("&").append(entry.getKey()).append("=").append(entry.getValue().toString());
        }

        return sb.toString();
    }

    /**
     * Reads the asset named by getAnswerAssetName line by line, joining the lines with no
     * separator; any failure is printed and yields an empty string.
     */
    protected String executeMockRequest() throws IOException {
        String result = "";

        try {
            StringBuilder stringBuilder = new StringBuilder();
            InputStream inputStream = mContext.getAssets().open(getAnswerAssetName());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();

            result = stringBuilder.toString();
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }

        return result;
    }

    /**
     * For the action entries.php this is answers/entries.php.xml.
     */
    protected String getAnswerAssetName() {
        return "answers/" + mAction + ".xml";
    }

    protected void asyncAnswerHelper(String answer) {
    }

    protected void answerHelper(String answer) {
    }
}
