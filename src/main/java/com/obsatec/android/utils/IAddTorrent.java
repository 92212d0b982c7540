/*
 * Declares a way to refresh shown details and read the current TorrentInfo.
 */
package com.obsatec.android.utils;

import com.obsatec.android.service.TorrentInfo;

public interface IAddTorrent {

	void refreshDetails();

	TorrentInfo getTorrentInfo();
}
