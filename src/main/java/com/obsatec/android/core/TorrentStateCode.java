/*
 * Maps DownloadService's integer torrent states onto the seven states the screens distinguish.
 * fromState is the only way in, and it folds several service states into one.
 */
package com.obsatec.android.core;

import com.obsatec.android.service.DownloadService;

/**
 * A torrent's state as the screens show it, read from DownloadService's TORRENT_STATE_* values.
 */
public enum TorrentStateCode {
    UNKNOWN,
    CHECKING,
    DOWNLOADING_METADATA,
    DOWNLOADING,
    FINISHED,
    SEEDING,
    PAUSED;

    /**
     * Queued for checking and checking resume data count as checking; allocating counts as
     * downloading, as in TorrentContainer.isDownloading. Any other value, -1 among them, is
     * UNKNOWN.
     */
    static TorrentStateCode fromState(int state) {
        // Several service constants fall through to a shared return, so TORRENT_STATE_ALLOCATING
        // reaches DOWNLOADING. A service state with no case here shows as UNKNOWN.
        switch (state) {
            case DownloadService.TORRENT_STATE_QUEUED_FOR_CHECKING:
            case DownloadService.TORRENT_STATE_CHECKING_FILES:
            case DownloadService.TORRENT_STATE_CHECKING_RESUME_DATA:
                return CHECKING;
            case DownloadService.TORRENT_STATE_DOWNLOADING_METADATA:
                return DOWNLOADING_METADATA;
            case DownloadService.TORRENT_STATE_DOWNLOADING:
            case DownloadService.TORRENT_STATE_ALLOCATING:
                return DOWNLOADING;
            case DownloadService.TORRENT_STATE_FINISHED:
                return FINISHED;
            case DownloadService.TORRENT_STATE_SEEDING:
                return SEEDING;
            case DownloadService.TORRENT_STATE_PAUSED:
                return PAUSED;
            default:
                return UNKNOWN;
        }
    }
}
