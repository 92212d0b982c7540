/*
 * Declares calls to check or uncheck one torrent file by position or all of them at once, and to
 * get the torrent's info.
 */
package com.obsatec.android.dialogs;

import com.obsatec.android.service.TorrentInfo;

public interface IAddTorrent {
	public void changeFile(int position, boolean isChecked);

	public void selectAll(boolean isChecked);

	public TorrentInfo getTorrentInfo();
}
