/*
 * Looks up stored torrents by info hash and wraps the container it finds in a new Torrent.
 */
package com.obsatec.android.core.storage;

import android.content.Context;

import com.obsatec.android.core.Torrent;
import com.obsatec.android.core.TorrentHelper;
import com.obsatec.android.torrents.TorrentContainer;

/**
 * The stored torrents: DownloadService's list, which the service keeps in its database.
 */
public class TorrentStorage {

    /**
     * The context is not used.
     */
    public TorrentStorage(Context context) {
    }

    /**
     * @param id the torrent's info hash
     * @return null when no torrent of the list has that id
     */
    public Torrent getTorrentByID(String id) {
        TorrentContainer tc = TorrentHelper.getContainerById(id);
        // Each call builds a fresh Torrent around the container.
        return tc == null ? null : new Torrent(tc);
    }
}
