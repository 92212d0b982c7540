/*
 * A single instance made when the class loads, whose methods all reach into DownloadService. Rates
 * come from its static libTorrent session, tasks from TorrentHelper's locked copy of the list, and
 * pause and resume go through the running service instance. A task wraps its container rather than
 * copying it, so its values follow later polls.
 */
package com.obsatec.android.core;

import com.obsatec.android.service.DownloadService;
import com.obsatec.android.torrents.TorrentContainer;

import java.util.ArrayList;

/**
 * The session and the torrent list of DownloadService, as the G4 screens reach them; it keeps
 * nothing of its own.
 */
public class TorrentEngine {
    private static final TorrentEngine sInstance = new TorrentEngine();

    public static TorrentEngine getInstance() {
        return sInstance;
    }

    private TorrentEngine() {
    }

    /**
     * @return bytes per second over all torrents
     */
    public long getDownloadRate() {
        return DownloadService.libTorrent.GetSessionDownloadRate();
    }

    public long getUploadRate() {
        return DownloadService.libTorrent.GetSessionUploadRate();
    }

    public ArrayList<TorrentDownload> getTasks() {
        // A new list on each call; adding to it or removing from it leaves the service's list
        // unchanged.
        ArrayList<TorrentDownload> tasks = new ArrayList<>();
        for (TorrentContainer tc : TorrentHelper.getContainers()) {
            tasks.add(new TorrentDownload(tc));
        }
        return tasks;
    }

    /**
     * @param id the torrent's info hash
     * @return null when no torrent of the list has that id
     */
    public TorrentDownload getTask(String id) {
        TorrentContainer tc = TorrentHelper.getContainerById(id);
        // A new wrapper on each call, so two calls with one id give two objects that read the same
        // container.
        return tc == null ? null : new TorrentDownload(tc);
    }

    /**
     * Pauses every torrent as a user pause would, so the service's Wi-Fi and charging rules don't
     * resume them; resumeAll lifts that. Nothing happens before the service was created, when the
     * list is still empty.
     */
    public void pauseAll() {
        DownloadService service = DownloadService.getInstance();
        if (service != null) {
            service.PauseAllTorrents(service);
        }
    }

    /**
     * Like pauseAll, this does nothing while no service instance exists.
     */
    public void resumeAll() {
        DownloadService service = DownloadService.getInstance();
        if (service != null) {
            service.ResumeAllTorrents(service);
        }
    }
}
