/*
 * Turns a magnet URI into a torrent file in the background, then opens the next add-torrent dialog
 * with the resulting value. onPreExecute shows a progress dialog whose Cancel button cancels the
 * task. doInBackground first asks the download service whether the magnet is already listed; if it
 * is not, it starts the conversion and polls every second for the result. onPostExecute picks one
 * of three outcomes from the result and the torrentAlreadyListed flag, while onCancelled tells the
 * service to abandon a conversion it may have started.
 */
package com.obsatec.android.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.obsatec.android.MediaGetActivity;
import com.obsatec.android.R;
import com.obsatec.android.service.MediaGetDownloadService;

public class CreateTorrentFileFromMagnet extends AsyncTask<String, String, String>
{
    private Context mContext;
    private FragmentManager mFragmentManager;
    private ProgressDialog progressDialog;
    private String result = null;
    private boolean torrentAlreadyListed = false;
    private String magnetURI = null;
    /**
     * Starts at -2 so onCancelled can tell that the list lookup has not run yet; after the lookup,
     * a value above -1 means already listed, and only -1 makes onCancelled abort a conversion.
     */
    private int torrentPosition = -2;
    private AddTorrentNextDialogFragment.AddType addType;
    private RemoveTorrent.IDestroyParent destroyInterface;

    /**
     *
     * @param context the context of parent activity
     * @param fragmentManager the fragment manager used to show the next dialog
     * @param addType the type of adding action
     * @param destroyInterface passed on to the next dialog
     */
    public CreateTorrentFileFromMagnet(Context context, FragmentManager fragmentManager,
                                       AddTorrentNextDialogFragment.AddType addType, RemoveTorrent.IDestroyParent destroyInterface){
        super();

        this.destroyInterface = destroyInterface;
        this.addType = addType;
        mContext = context;
        mFragmentManager = fragmentManager;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle(R.string.magnet_loading_title);
        progressDialog.setMessage(mContext.getString(R.string.magnet_loading_text));
        // Back presses and outside touches don't close the dialog, so the Cancel button is the
        // only way out; it goes through cancel(true), so onCancelled runs instead of
        // onPostExecute.
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
        		mContext.getString(R.string.fast_tour_close_dialog_button_cancel)
        		,
        		new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel(true);
                    }
                });
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        magnetURI = params[0];
        // check if this magnet is already in the torrent list
        torrentPosition = MediaGetDownloadService.isTorrentAlreadyInList(
                null, magnetURI
        );
        // A duplicate returns null with the flag set, so onPostExecute shows the duplicate toast
        // rather than the generic error.
        if (torrentPosition > -1) {
            torrentAlreadyListed = true;
            return null;
        }

        try {
            // try to create torrentfile from magnet
            boolean needToUpdateTorrents = MediaGetDownloadService.TorrentFromMagnet(magnetURI);

            // wait until torrent was created
            if (needToUpdateTorrents) {
                // The loop ends only when TorrentFromMagnetX returns non-null or the sleep is
                // interrupted, which cancel(true) does; the InterruptedException lands in the
                // catch below. If TorrentFromMagnet returned false, result stays null and the
                // generic error toast follows.
                while(result == null) {
                    result = MediaGetDownloadService
                            .TorrentFromMagnetX(mContext.getFilesDir().getPath(), magnetURI);
                    Thread.sleep(1000);
                }
            }
        } catch (Exception e) {
            return null;
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Reads the first progress string as an integer; a non-numeric value would throw
        // NumberFormatException on the UI thread.
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(String result) {
        // close progress dialog
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {}
            progressDialog = null;
        }

        // display add torrent dialog
        if (result != null) {
            DialogFragment newFragment = AddTorrentNextDialogFragment.newInstance(result, addType, destroyInterface);
            MediaGetActivity.showDialogFragment(mFragmentManager, newFragment, "AddTorrentNextDialogFragment");
        // or notify user that the torrent is already listed
        } else if (torrentAlreadyListed){
            Toast.makeText(mContext, R.string.toast_error_dublicate_torrent_content, Toast.LENGTH_LONG).show();
        // or magnet bad or anything else
        } else {
            Toast.makeText(mContext, R.string.magnet_loading_error, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // A conversion can only have started when the lookup completed and found nothing (-1), so
        // only then is the service asked to cancel it.
        if (torrentPosition == -1) MediaGetDownloadService.CancelTorrentFromMagnet(magnetURI);
        progressDialog.dismiss();
    }
}
