/*
 * Every lookup starts from getContainers, a copy of DownloadService's list taken under a lock, and
 * getContainerById then finds the entry by infoHash. Read methods turn the entry into a
 * TorrentListItem, a TorrentMetaInfo or an AdvanceStateParcel. Action methods hand it to the
 * service, by Name, or to its libTorrent session, by ContentName. An id missing from the list
 * leads to null, false or no action, never an exception, so callers may pass ids of torrents
 * removed since they were listed.
 */
package com.obsatec.android.core;

import android.content.Context;

import com.obsatec.android.adapters.TorrentListItem;
import com.obsatec.android.core.stateparcel.AdvanceStateParcel;
import com.obsatec.android.service.DownloadService;
import com.obsatec.android.torrents.TorrentContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The torrent list's actions for the G4 screens, on DownloadService's one list. A torrent's id is
 * its info hash in lower-case hex (TorrentContainer.infoHash).
 */
public class TorrentHelper {

    /**
     * One row per torrent of the service's list, in the list's order; each row is a copy of the
     * values of the service's latest poll.
     */
    public static ArrayList<TorrentListItem> getTorrentsList() {
        ArrayList<TorrentListItem> items = new ArrayList<>();
        for (TorrentContainer tc : getContainers()) {
            items.add(makeListItem(tc));
        }
        return items;
    }

    /**
     * @return null when no torrent of the list has that id
     */
    public static TorrentListItem findTorrentById(String id) {
        TorrentContainer tc = getContainerById(id);
        return tc == null ? null : makeListItem(tc);
    }

    /**
     * Resumes a paused torrent and pauses any other, as the user's pause and resume do. The state
     * that decides is the one of the service's latest poll.
     *
     * @return false when no torrent of the list has that id
     */
    public static boolean pauseResumeTorrent(String id) {
        TorrentContainer tc = getContainerById(id);
        if (tc == null) {
            return false;
        }
        if (tc.isPaused()) {
            tc.resumeFromUI(DownloadService.getInstance());
        } else {
            tc.pauseFromUI(DownloadService.getInstance());
        }
        return true;
    }

    /**
     * Removes the torrents from the service's list and the engine; ids not in the list are
     * skipped.
     *
     * @param withFiles also deletes the downloaded files
     */
    public static void deleteTorrents(Context context, List<String> ids, boolean withFiles) {
        // Each id is looked up in a new copy of the list, taken after the previous removal.
        for (String id : ids) {
            TorrentContainer tc = getContainerById(id);
            if (tc != null) {
                // The service removes by the container's Name, and withFiles travels as 1 or 0.
                DownloadService.RemoveTorrent(context, tc.Name, withFiles ? 1 : 0);
            }
        }
    }

    /**
     * The files of the torrent as its .torrent file describes them.
     *
     * @return null when no torrent of the list has that id, or its .torrent file can't be read
     *         (a magnet whose metadata has not arrived)
     */
    public static TorrentMetaInfo getTorrentMetaInfo(String id) {
        TorrentContainer tc = getContainerById(id);
        if (tc == null) {
            return null;
        }
        try {
            // Built from the container's Name; a read error and a runtime error, such as a parse
            // failure, both give null.
            return new TorrentMetaInfo(tc.Name);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Bytes done per file, and per file the fraction of it that is done (the engine knows no
     * availability of the peers' pieces).
     *
     * @return null when no torrent of the list has that id, or its files are not known yet
     */
    public static AdvanceStateParcel makeAdvancedState(String id) {
        TorrentContainer tc = getContainerById(id);
        // Either array being null means the files are not known yet, and returning here keeps the
        // loop below from failing.
        if (tc == null || tc.filesDownloadedSizes == null || tc.filesTotalSizes == null) {
            return null;
        }
        long[] received = tc.filesDownloadedSizes;
        long[] sizes = tc.filesTotalSizes;
        // The shorter length is used, so arrays of different lengths can't be read past their end;
        // e.g. 3 received counts and 4 sizes give 3 entries.
        double[] availability = new double[Math.min(received.length, sizes.length)];
        for (int i = 0; i < availability.length; i++) {
            // E.g. 250 of 1000 bytes gives 0.25, and a file of size 0 counts as fully done (1).
            availability[i] = sizes[i] > 0 ? (double) received[i] / sizes[i] : 1;
        }
        return new AdvanceStateParcel(received, availability);
    }

    /**
     * Switches the torrent's sequential download on or off; ids not in the list are skipped.
     */
    public static void setSequentialDownload(Context context, String id, boolean sequential) {
        TorrentContainer tc = getContainerById(id);
        if (tc != null) {
            // The engine finds the torrent by its content name, as Torrent.isSequentialDownload
            // does.
            DownloadService.libTorrent.SetSequentialDownload(tc.ContentName, sequential);
        }
    }

    /**
     * The entry of the service's list whose info hash is id; null when none.
     */
    public static TorrentContainer getContainerById(String id) {
        for (TorrentContainer tc : getContainers()) {
            // equals is case-sensitive, so the id must be the exact lower-case hex form; the first
            // match wins.
            if (tc.infoHash.equals(id)) {
                return tc;
            }
        }
        return null;
    }

    /**
     * A copy of the service's list, taken under the lock its add and remove methods hold, so
     * walking it can't fail while a torrent is added or removed.
     */
    static ArrayList<TorrentContainer> getContainers() {
        // The lock is held only while copying, so callers walk the copy without blocking the
        // service.
        synchronized (DownloadService.class) {
            return new ArrayList<>(DownloadService.getTorrentsList());
        }
    }

    /**
     * Sizes are those of the wanted files, like the progress percent. The ETA is in seconds, -1
     * while nothing is being received.
     */
    private static TorrentListItem makeListItem(TorrentContainer tc) {
        TorrentListItem item = new TorrentListItem();
        item.torrentId = tc.infoHash;
        item.name = tc.ContentName;
        item.stateCode = TorrentStateCode.fromState(tc.state);
        item.progress = tc.Progress;
        item.receivedBytes = tc.progressSize;
        item.totalBytes = tc.ActualTotalSize;
        item.downloadSpeed = tc.DownloadRate;
        // The bytes left of the wanted files are divided by the current rate; e.g. 10,485,760
        // bytes left at 1,048,576 bytes per second gives 10, and integer division drops any
        // remainder.
        item.ETA = tc.DownloadRate > 0 ? (tc.ActualTotalSize - tc.progressSize) / tc.DownloadRate : -1;
        return item;
    }
}
