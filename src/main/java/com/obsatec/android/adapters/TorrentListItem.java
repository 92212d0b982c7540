/*
 * Plain public fields, set one by one by TorrentHelper.makeListItem; nothing in the class keeps
 * them in step with the torrent afterwards.
 */
package com.obsatec.android.adapters;

import com.obsatec.android.core.TorrentStateCode;

/**
 * One row of the torrent list: a copy of a torrent's values at the time the list was read.
 */
public class TorrentListItem {
    /** The info hash. */
    public String torrentId;
    public String name;
    public TorrentStateCode stateCode;
    /** Percent (0..100) of the wanted files that is done. */
    public int progress;
    /**
     * Like progress, counts only the files that are downloaded.
     */
    public long receivedBytes;
    public long totalBytes;
    /** Bytes per second. */
    public long downloadSpeed;
    /** Seconds left at the current speed; -1 while nothing is being received. */
    public long ETA;
}
