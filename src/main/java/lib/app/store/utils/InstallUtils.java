/*
 * Resolves an app link to a store link by following HTTP redirects by hand on the shared AsyncTask
 * pool. The walk ends as soon as a URL has the market scheme or a Google Play host, and that URL
 * is kept in playUrl. On the main thread the listener is told first, and then playUrl, if one was
 * found, is opened with ACTION_VIEW. A non-redirect answer, a repeated URL or any error ends the
 * walk with nothing to open.
 */
package lib.app.store.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public class InstallUtils {

    public static void install(final Context context, final String appUrl, final OnInstallListener listener) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private String playUrl = null;
            private StringBuilder debugSB = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Load play url, following redirects manually
                    String url = "";
                    HttpURLConnection conn = null;
                    // The first pass has no connection yet. Later passes continue only while the
                    // last answer was 301 or 302, so any other code ends the walk with playUrl
                    // still null.
                    while (conn == null || conn.getResponseCode() == 301 || conn.getResponseCode() == 302) {
                        String nextUrl;
                        if (conn == null) {
                            // Percent-encodes the link but leaves the characters of the given
                            // allowed set, such as / ? & =, as they are.
                            nextUrl = Uri.encode(appUrl, "@#&=*+-_.,:!?()/~'%");
                        } else {
                            nextUrl = Uri.encode(conn.getHeaderField("Location"), "@#&=*+-_.,:!?()/~'%");
                            // Stop when the server redirects to the same url again
                            if (Utils.isStringsEquals(nextUrl, url)) {
                                return null;
                            }
                        }
                        url = nextUrl;

                        // Checked before building a java.net.URL, which would reject an unknown
                        // scheme such as market with an exception.
                        if (isMarketScheme(url)) {
                            playUrl = url;
                            return null;
                        }

                        URL currentUrl = new URL(url);
                        if (isGooglePlay(currentUrl)) {
                            playUrl = url;
                            return null;
                        }

                        conn = (HttpURLConnection) currentUrl.openConnection();
                        conn.setDoInput(true);
                        conn.setReadTimeout(60000);
                        conn.setConnectTimeout(20000);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        // Redirects are turned off so each Location header can be checked for a
                        // store link before it is followed.
                        conn.setInstanceFollowRedirects(false);
                        conn.connect();
                    }
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
                return null;
            }

            private String getScheme(String url) {
                String scheme = "";
                try {
                    Uri uri = Uri.parse(url);
                    // A URL with no scheme makes getScheme return null; the exception is printed
                    // and an empty string is returned.
                    scheme = uri.getScheme().toLowerCase();
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
                return scheme;
            }

            private void openUrl(Context context, String url) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Utils.printStackTrace(e);
                }
            }


            private boolean isGooglePlay(URL url) {
                // Compares the host without regard to case.
                return Utils.isStringsEqualsNonCaseSensitive(url.getHost(), "play.google.com");
            }

            private boolean isMarketScheme(String url) {
                return Utils.isStringsEquals(getScheme(url), "market");
            }


            private String changeScheme(String fromScheme, String url) {
                String toScheme = "market";
                if (url.indexOf(fromScheme) == 0) {
                    url = toScheme + "://" + url.substring(fromScheme.length());
                }
                return url;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                if (listener != null) {
                    listener.onEndInstall();
                }

                // Starting the activity may fail, for instance when no app handles the link; the
                // error is only printed.
                if (playUrl != null) {
                    try {
                        Uri uri = Uri.parse(playUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Utils.printStackTrace(e);
                    }
                }
            }
        };
        // Uses the framework's shared pool, not the executor of ApiAsyncTask.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public interface OnInstallListener {
        void onEndInstall();
    }
}
