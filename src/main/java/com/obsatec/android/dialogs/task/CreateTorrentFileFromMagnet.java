/*
 * Turns a magnet URI into a torrent file in the background while a non-cancelable progress dialog
 * with a cancel button is shown. The background step first asks DownloadService whether the magnet
 * is already listed. If it is not, the step starts the magnet fetch and polls once a second until
 * the service returns a non-null result. That result goes to onPostExecute, which dismisses the
 * dialog. Cancelling interrupts the task and, when the lookup found the torrent unlisted, tells
 * the service to drop the magnet.
 */
package com.obsatec.android.dialogs.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obsatec.android.AddTorrentActivity;
import com.obsatec.android.R;
import com.obsatec.android.service.DownloadService;

public abstract class CreateTorrentFileFromMagnet extends AsyncTask<String, String, String> {

	private ProgressDialog progressDialog;	
	private String result = null;
	private boolean torrentAlreadyListed = false;
	private String magnetURI = null;
	/**
	 * -2 means the lookup has not run yet. After it runs, -1 means the magnet is unlisted and
	 * values of 0 or more are list positions.
	 */
	private int torrentPosition = -2;
	
	private AddTorrentActivity.AddType addType;
	private String parentTag;
	private Context mContext;

	public CreateTorrentFileFromMagnet(Context context, AddTorrentActivity.AddType addType, String parentTag) {				
		this.parentTag = parentTag;
		this.addType = addType;
		mContext = context;
	}

    public Context getContext() { 
    	return mContext;
    }
    
    public AddTorrentActivity.AddType getAddType() {
    	return addType;
    }
    
    public boolean isTorrentAlreadyListed() {
    	return torrentAlreadyListed;
    }
        
    public String getParentTag() {
    	return parentTag;
    }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog = new ProgressDialog(getContext());
		progressDialog.setTitle(R.string.magnet_loading_title);
		progressDialog.setMessage(mContext.getString(R.string.magnet_loading_text));
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);

		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE ,
				mContext.getString(R.string.fast_tour_close_dialog_button_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel(true) interrupts the worker thread, so a pending Thread.sleep
						// throws and doInBackground ends with null.
						cancel(true);
					}
				});

		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... magnet) {
		magnetURI = magnet[0];			
		torrentPosition = DownloadService.isTorrentAlreadyInList(null, magnetURI);
		
		try {
			// When TorrentFromMagnet returns false, no polling happens and the task returns null.
			if (torrentPosition > -1) {
				torrentAlreadyListed = true;				
			} else if (DownloadService
					.TorrentFromMagnet(magnet[0])) {
				// Poll once a second until the torrent file has been created
				while (result == null) {
					result = DownloadService.TorrentFromMagnetX(
							getContext().getFilesDir().getPath(), magnet[0]);					
					Thread.sleep(1000);
				}
			}

			return result;
		} catch (Exception e) {
		}
		
		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		progressDialog.setProgress(Integer.parseInt(values[0]));
	}

	@Override
	protected void onPostExecute(String result) { 
		
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {												
			}
			
			progressDialog = null;
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Only the exact value -1 triggers cleanup. -2 means the lookup never ran, and a position
		// means the torrent was already listed, so it is left alone.
		if (torrentPosition == -1) {
			DownloadService.CancelTorrentFromMagnet(magnetURI);
		}
		
		progressDialog.dismiss();
	}
}
