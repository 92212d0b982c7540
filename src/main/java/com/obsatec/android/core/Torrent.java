/*
 * Each call reads the wrapped TorrentContainer again, so the values follow later changes to that
 * entry. The sequential flag is asked of the service's engine by the torrent's content name.
 */
package com.obsatec.android.core;

import com.obsatec.android.torrents.TorrentContainer;

import org.libtorrent4j.Priority;

/**
 * One torrent of DownloadService's list as stored: where it saves and which files it wants.
 */
public class Torrent {
    private final TorrentContainer mContainer;

    public Torrent(TorrentContainer container) {
        mContainer = container;
    }

    /**
     * The info hash.
     */
    public String getId() {
        return mContainer.infoHash;
    }

    /**
     * The folder the torrent's file paths are relative to.
     */
    public String getDownloadPath() {
        return mContainer.SavePath;
    }

    /**
     * One priority per file, in the torrent's file order; IGNORE for a skipped file.
     */
    public Priority[] getFilePriorities() {
        byte[] priorities = mContainer.filesPriorities;
        // The result has the same length as the stored array, one entry per file.
        Priority[] result = new Priority[priorities.length];
        for (int i = 0; i < priorities.length; i++) {
            // Each stored byte is mapped through Priority.fromSwig; e.g. the 0 stored for a
            // skipped file becomes IGNORE.
            result[i] = Priority.fromSwig(priorities[i]);
        }
        return result;
    }

    /**
     * Whether the engine downloads the torrent's pieces in order.
     */
    public boolean isSequentialDownload() {
        return com.obsatec.android.service.DownloadService.libTorrent.IsSequentialDownload(mContainer.ContentName);
    }
}
