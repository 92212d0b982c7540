/*
 * Turns a magnet URI into a torrent file in the background while a dialog offers Cancel and Hide,
 * then opens the add screen or, once hidden, adds the torrent directly. doInBackground first looks
 * the magnet up in the download list. If it isn't there, it starts the conversion with
 * TorrentFromMagnet and polls TorrentFromMagnetX about once a second until a file name comes back
 * or MAGNET_TIMEOUT_MS passes. mIsSilentMode, set by Hide, sends onPostExecute to silentDownload
 * and turns cancel() and onCancelled into no-ops. mTorrentPosition carries the list check into
 * onCancelled so a conversion is cancelled only when this task could have started one.
 */
package com.obsatec.android.dialogs.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obsatec.android.MainActivity;
import com.obsatec.android.MediaGetApplication;
import com.obsatec.android.R;
import com.obsatec.android.activity.AddTorrentActivity;
import com.obsatec.android.preferences.PreferencesFragment;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.service.TorrentFile;
import com.obsatec.android.service.TorrentInfo;
import com.obsatec.android.utils.Utils;
import com.obsatec.android.utils.Utils2;

import java.io.File;
import java.util.ArrayList;

public class MagnetToTorrentFileTask extends AsyncTask<String, String, String> {

	/**
	 * Each poll also sleeps one second, so this allows roughly 60 polls.
	 */
	private static final long MAGNET_TIMEOUT_MS = 60000;

	private Activity mActivity;
	private AddTorrentActivity.AddType mAddType;
	private ProgressDialog mProgressDialog;
	private String mResult = null;
	private boolean mIsTorrentAlreadyListed = false;
	private String magnetURI = null;
	private int  mTorrentPosition = -2; // -2 until checked, -1 not in the list, otherwise position in the torrents list
	private boolean mIsSilentMode = false;

	public static MagnetToTorrentFileTask create(Activity activity, AddTorrentActivity.AddType addType,  String magnetURI) {
		MagnetToTorrentFileTask magnetFileTask = new MagnetToTorrentFileTask();
		magnetFileTask.mAddType = addType;
		magnetFileTask.mActivity = activity;
        magnetFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magnetURI);
        return magnetFileTask;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setTitle(R.string.magnet_loading_title);
		mProgressDialog.setMessage(mActivity.getString(R.string.magnet_loading_text));
		// Back can't close the dialog, so only the Cancel and Hide buttons end it.
		mProgressDialog.setCancelable(false);
        mProgressDialog.setProgress(0);
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(R.string.fast_tour_close_dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This calls AsyncTask's cancel(boolean) directly, not this class's cancel(), so
                // it cancels even without the silent-mode check.
                cancel(true);
            }
        });
        mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, mActivity.getString(R.string.magnet_dialog_hide), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The task keeps running after Hide; only the dialog goes away, and the result is
                // later added without the add screen.
                mIsSilentMode = true;
                closeDialog();
            }
        });

		mProgressDialog.show();
	}

    @Override
    protected String doInBackground(String... url) {
        magnetURI = url[0];
        // Lookup is by magnet only; the file path argument is null.
        mTorrentPosition = DownloadService.isTorrentAlreadyInList(null, magnetURI);
        // A listed magnet skips conversion, leaving mResult null, which onPostExecute reports as a
        // duplicate.
        if (mTorrentPosition > -1) {
            mIsTorrentAlreadyListed = true;
        } else {
            try {
                boolean res = DownloadService.TorrentFromMagnet(magnetURI);
                if (res) {
                    // poll until the torrent file is ready, for a minute at most: a hidden dialog
                    // can't be cancelled
                    long deadline = System.currentTimeMillis() + MAGNET_TIMEOUT_MS;
                    // cancel(true) interrupts the sleep, and the resulting InterruptedException is
                    // caught below, so the method returns whatever mResult holds, normally null.
                    while (mResult == null && System.currentTimeMillis() < deadline) {
                        File tempDir = mActivity.getFilesDir();
                        mResult = DownloadService.TorrentFromMagnetX(tempDir.getPath(), magnetURI);
                        if (mResult != null)
                            break;
                        Thread.sleep(1000);
                    }
                }
            } catch (Exception ex) {
            }
        }
        // Null here means the magnet was already listed, TorrentFromMagnet returned false, the
        // time ran out, or an exception was thrown.
        return mResult;
    }

	@Override
	protected void onProgressUpdate(String... progress) {
		mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	}

	@Override
	protected void onPostExecute(String filename) {
        // The dialog may already be gone after Hide; closeDialog handles that.
        closeDialog();

		if (filename != null) {
			if(mIsSilentMode)
                silentDownload(filename);
			else
                AddTorrentActivity.show(mActivity, filename, mAddType);
		}
		else
		{
			// Every null result other than a duplicate shows the same generic magnet error.
			if (mIsTorrentAlreadyListed) Toast.makeText(mActivity, R.string.toast_error_dublicate_torrent_content, Toast.LENGTH_LONG).show();
			else Toast.makeText(mActivity, R.string.magnet_loading_error, Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Setting the field to null makes a second call a no-op.
     */
    private void closeDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (final Exception e) {
            }
            mProgressDialog = null;
        }
    }

    /**
     * While hidden, the task can't be cancelled through this method, so a silent add isn't lost.
     */
    public void cancel(){
        if (!mIsSilentMode)
            super.cancel(true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (!mIsSilentMode) {
            // Only -1, meaning the list check found nothing and conversion may have begun, cancels
            // the magnet in the service; -2 means the check hadn't run yet.
            if (mTorrentPosition == -1)
                DownloadService.CancelTorrentFromMagnet(magnetURI);
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        }
    }


    /**
     * Adds the torrent without the add screen once there is enough space, with every file
     * selected. Utils2.checkPreferences chooses whether it starts running or paused.
     */
    private void silentDownload(final String filename){
        final TorrentInfo torrentInfo = MainActivity.createTorrentInfoByTorrentFile(mActivity, filename);
        if (!Utils2.checkAvailableSpace(mActivity, torrentInfo))
        {
            Utils.showToast(mActivity, R.string.toast_error_not_enough_space);
        }
        else {
            ArrayList<TorrentFile> torrentFiles = torrentInfo.getFiles();
            // One priority per file, all set to 1: three files give {1, 1, 1}.
            byte[] priorities = new byte[torrentFiles.size()];
            for (int i = 0; i < torrentFiles.size(); i++) //Check all files
                priorities[i] = 1;
            torrentInfo.setPriorities(priorities);
            Utils2.checkPreferences(mActivity, torrentInfo, new Utils2.YesNoCallback() {
                @Override
                public void yes() {
                    // yes starts the torrent running and no adds it paused.
                    startTorrent(false);
                }

                @Override
                public void no() {
                    startTorrent(true);
                }

                private void startTorrent(boolean isPause) {
                    String addType = AddTorrentActivity.getAddType(mAddType);
                    // The add type string goes both to the service and to both analytics events
                    // below.
                    DownloadService.AddTorrent(mActivity, torrentInfo.getTorrentFile(), 0, 0L, 1, torrentInfo.getSavePath(), torrentInfo.getPriorities(), isPause, addType);
                    MediaGetApplication.analyticsUserEvent("Download_Actions", "Torrent_Added", addType);
                    MediaGetApplication.analyticsUserEvent("Download_Actions", "Torrent_Added_Type", torrentInfo.getTorrentType().toString());
                    Toast.makeText(mActivity, mActivity.getString(R.string.toast_silent_added_torrent) + torrentInfo.getContentName(), Toast.LENGTH_LONG).show();
                    if (PreferencesFragment.checkAdDay(mActivity)){
                        Utils.getBaseContext(mActivity);
                    }
                }
               });
            }
    }
}
