/*
 * Asks the user to confirm removing the named torrents from the download service's list. It shows
 * a dialog only when at least one listed torrent's Name is in the given set. On OK it removes each
 * match, using the radio choice to decide whether content goes too, then calls
 * PreferencesFragment.checkAdDay and the optional listener. Cancel only dismisses.
 */
package com.obsatec.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsatec.android.R;
import com.obsatec.android.preferences.PreferencesFragment;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.torrents.TorrentContainer;
import com.obsatec.android.utils.Utils;

import java.util.ArrayList;
import java.util.Set;

public class RemoveTorrentDialog {
	public interface OnOkClickListener {
		public void onOkClick();
	}

	public static void show(final Activity activity, Set<String> nameList, final OnOkClickListener listener) {
		final ArrayList<TorrentContainer> listForRemove = new ArrayList<TorrentContainer>();
		final ArrayList<TorrentContainer> listTorrnets = DownloadService.getTorrentsList();
		// Matching is by Name against the set, so each container in the service list is added at
		// most once.
		for (TorrentContainer torrentContainer : listTorrnets) {
			if (nameList.contains(torrentContainer.Name))
				listForRemove.add(torrentContainer);
		}
		// With no match there is no dialog and the listener is never called.
		if (listForRemove.size() == 0)
			return;

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		LayoutInflater li = LayoutInflater.from(activity);
		final View layout = li.inflate(R.layout.dialog_remove_torrent, null);
		TextView titleTextView = (TextView)layout.findViewById(R.id.title_text_view);
		if (listForRemove.size() == 1) {
			TorrentContainer torrentContainer = listForRemove.get(0);
			titleTextView.setText(activity.getString(R.string.dialog_remove_torrents_title1, torrentContainer.ContentName));
		} else {
			// The string Utils.getUnits returns for the count is then used as a format with that
			// count, so 3 matches fill its placeholder with 3.
			String title = Utils.getUnits(activity, R.array.dialog_remove_torrents_title2, listForRemove.size());
			title = String.format(title, listForRemove.size());
			titleTextView.setText(title);
		}
		alert.setView(layout);
		alert
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The radio group is read when OK is pressed, so the choice made in the
						// open dialog is the one used.
						RadioGroup radioGroup = (RadioGroup)layout.findViewById(R.id.radio_group);
						boolean removeContent = radioGroup.getCheckedRadioButtonId() == R.id.rbContent;
						// Every match gets the same flag: 1 when rbContent is checked, otherwise
						// 0.
						for (TorrentContainer torrentContainer : listForRemove)
							DownloadService.RemoveTorrent(activity, torrentContainer.Name, removeContent ? 1 : 0);
						dialog.dismiss();
						PreferencesFragment.checkAdDay(activity);

						// A null listener is allowed; removal still happens.
						if (listener != null)
							listener.onOkClick();

					}
				});
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();

			}
		});
		alert.show();
	}
}
