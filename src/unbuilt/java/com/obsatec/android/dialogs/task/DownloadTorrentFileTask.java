/*
 * Downloads a .torrent file from a URL on the thread pool while a progress dialog shows, then
 * hands it on. create stores the activity and add type before executing, since onPreExecute and
 * doInBackground both read mActivity. doInBackground streams the response into a file in the app's
 * files directory, and any exception is logged as a Flurry event and sets mIsError. onPostExecute
 * closes the dialog and shows an error toast if the download failed or DownloadService can't read
 * a content name from the file. Otherwise it checks the torrent against the download list: a
 * duplicate is marked in MainActivity.itemToShake, and a new one opens AddTorrentActivity.
 */
package com.obsatec.android.dialogs.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obsatec.android.MainActivity;
import com.obsatec.android.R;
import com.obsatec.android.activity.AddTorrentActivity;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.torrents.TorrentContainer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class DownloadTorrentFileTask extends AsyncTask<String, String, String> {

	private ProgressDialog mProgressDialog;
	private Activity mActivity;
    private File mTorrentFile;

	private AddTorrentActivity.AddType mAddType;
	private boolean mIsError;
	
	public static DownloadTorrentFileTask create(Activity activity, AddTorrentActivity.AddType addType,  String url) {
		DownloadTorrentFileTask downloadTorrentFileTask = new DownloadTorrentFileTask ();
		downloadTorrentFileTask.mAddType = addType;
		downloadTorrentFileTask.mActivity = activity;
        downloadTorrentFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        return downloadTorrentFileTask;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
        mProgressDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.dialog_title_download_torrent_file), mActivity.getString(R.string.dialog_title_download_torrent_file), false);
        mProgressDialog.setProgress(0);
		// Reset here so each run starts out as a success until doInBackground catches an
		// exception.
		mIsError = false;
	}
	
    @Override
    protected String doInBackground(String... sUrl) {
        int count;
        try {
            // The current time in milliseconds names the file, giving a new file for each
            // download, e.g. 1700000000000.torrent.
            String filename = System.currentTimeMillis() + ".torrent";
            mTorrentFile = new File(mActivity.getFilesDir(), filename);

            URL url = new URL(sUrl[0]);
            URLConnection connection = url.openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
            connection.setRequestProperty("Accept-Language", "en,*");
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileSize = connection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(connection.getInputStream());
            // openFileOutput writes into the same files directory used for mTorrentFile, so that
            // path points at the bytes written here.
            OutputStream output = mActivity.openFileOutput(filename, Context.MODE_PRIVATE);

            byte data[] = new byte[1024];
            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                publishProgress("" + (int) (total * 100 / fileSize));
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> params = new HashMap<String, String>();
            params.put("url", ""+sUrl[0]);
            FlurryAgent.logEvent("DownloadTorrentError", params);
            mIsError = true;
        }
        // The result is always null; onPostExecute works from mTorrentFile and mIsError instead.
        return null;
    }
	
    @Override
    protected void onProgressUpdate(String... progress) {
         mProgressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(String filename) {
		// Errors from dismiss are ignored so that the result below is still handled.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (final Exception e) {
			}
			mProgressDialog = null;
		}

        // A file that downloaded but that DownloadService can't read a content name from is
        // treated like a failed download.
        if (mIsError || DownloadService.GetTorrentContentNameByFile(mTorrentFile.getPath()) == null) {
            Toast.makeText(mActivity, R.string.toast_error_download_torrent_file, Toast.LENGTH_LONG).show();
            return;
        }
        // Runs only after a successful download, so the duplicate check and add screen see a
        // complete file.
        if (mTorrentFile != null) {
            // check torrent for dublicates
            int torrentPosition = DownloadService.isTorrentAlreadyInList(mTorrentFile.getPath(), null);
            if (torrentPosition != -1)
            {// torrent already in the download list: mark it for shaking and show a toast
                try {
                    // If the position can't be looked up, the shake mark is skipped but the
                    // duplicate toast still shows.
                    TorrentContainer tc = DownloadService.getTorrentsList().get(torrentPosition);
                    MainActivity.itemToShake = tc.infoHash;
                } catch (Exception e) {
                }
                Toast.makeText(mActivity, R.string.toast_error_dublicate_torrent_content, Toast.LENGTH_LONG).show();
            } else
                AddTorrentActivity.show(mActivity, mTorrentFile.getPath(), mAddType);
        }
    }
}
