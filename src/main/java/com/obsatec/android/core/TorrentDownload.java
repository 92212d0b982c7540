/*
 * The constructor is package-private, so instances come from TorrentEngine; both getters read the
 * wrapped container on every call.
 */
package com.obsatec.android.core;

import com.obsatec.android.torrents.TorrentContainer;

/**
 * One torrent of DownloadService's list, read live: the values are the ones of the service's
 * latest one-second poll.
 */
public class TorrentDownload {
    private final TorrentContainer mContainer;

    TorrentDownload(TorrentContainer container) {
        mContainer = container;
    }

    public TorrentStateCode getStateCode() {
        return TorrentStateCode.fromState(mContainer.state);
    }

    /**
     * Bytes done per file, in the torrent's file order.
     */
    public long[] getFilesReceivedBytes() {
        // The array is returned as the container holds it, not copied.
        return mContainer.filesDownloadedSizes;
    }
}
