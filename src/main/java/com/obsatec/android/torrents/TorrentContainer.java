/*
 * Per-torrent status record whose public fields are volatile, so writes are visible across
 * threads, plus pause and resume calls that forward to the torrent library held by
 * DownloadService. The pausedByUser flag separates user pauses from service pauses: the service
 * resumes only torrents it did not see paused by the user, while a user resume clears the flag and
 * always resumes. State checks compare the numeric state against fixed codes.
 */
package com.obsatec.android.torrents;

import android.content.Context;

import com.obsatec.android.service.DownloadService;

public class TorrentContainer {
    public volatile String Name = "";
    public volatile String SavePath = "";
    public volatile String ContentName = "";
    public volatile String infoHash = "";
    /**
     * Starts at -1, which none of isPaused, isDownloading, isSeeding or isActive match.
     */
    public volatile int state = -1;

    public volatile int Progress = 0;

    public volatile long TotalSize = 0;
    public volatile long ActualTotalSize = 0;
    public volatile long ActualDownloadingSize = 0;
    public volatile long progressSize = 0;

    public volatile long DownloadRate = 0;
    public volatile long UploadRate = 0;
    public volatile long UploadedSize = 0;

    public volatile long numSeeds = 0;
    public volatile long numPeers = 0;

    public volatile int StorageMode = 2;

    public volatile boolean isMagnetLink = false;
    public volatile String magnetLink = "";

    /**
     * Parallel per-file arrays indexed by file position; updateActualDownloadingSize walks
     * filesPriorities and reads filesDownloadedSizes at the same index.
     */
    public volatile byte[] filesPriorities = null;
    public volatile String[] filesNames = null;
    public volatile long[] filesDownloadedSizes = null;
    public volatile long[] filesTotalSizes = null;

    public volatile String addType = "";

    /**
     * Set only by a UI pause; it decides whether resumeFromService may resume.
     */
    private volatile boolean pausedByUser = false;

    public volatile long resumeTimestamp = 0;


    public TorrentContainer(String Name,
                            String ContentName,
                            int Progress,
                            long ProgressSize,
                            long TotalSize,
                            int StorageMode,
                            String SavePath) {

        this.Name = Name;
        this.ContentName = ContentName;
        this.Progress = Progress;
        this.progressSize = ProgressSize;
        this.TotalSize = TotalSize;
        this.StorageMode = StorageMode;
        this.SavePath = SavePath;

        // Only this constructor sets resumeTimestamp; the magnet-link constructor leaves it at 0.
        resumeTimestamp = System.currentTimeMillis();
    }

    public TorrentContainer(String displayName,
                            String savePath,
                            String magnetLinkUri) {
        this.Name = displayName;
        this.SavePath = savePath;
        this.isMagnetLink = true;
        this.magnetLink = magnetLinkUri;
        this.filesPriorities = new byte[0];
    }

    private boolean isPausedByUser(){
        return pausedByUser;
    }

    private void setPausedByUser(boolean pausedByUser){
        this.pausedByUser = pausedByUser;
    }

    public void pauseFromUI(Context context){
        // When the torrent is already paused, the flag is left unchanged, so a pause the service
        // made stays resumable by the service.
        if (!isPaused()){
            setPausedByUser(true);
            pause(context);
        }
    }

    public void resumeFromUI(Context context){
        setPausedByUser(false);
        resume(context);
    }

    public void pauseFromService(Context context){
        if (!isPaused()){
            // Clearing the flag marks this pause as the service's, so a later resumeFromService
            // will resume it.
            setPausedByUser(false);
            pause(context);
        }
    }

    public void resumeFromService(Context context){
        // A user pause blocks this resume until resumeFromUI clears the flag.
        if (!isPausedByUser())
            resume(context);
    }

    private void pause(Context context){
        DownloadService.libTorrent.PauseTorrent(ContentName);
    }

    private void resume(Context context){
        DownloadService.libTorrent.ResumeTorrent(ContentName);
    }

    public boolean isPaused(){
        return (state == 8);
    }

    public boolean isDownloading() {
        return (state == 3 ||
                state == 6);
    }

    public boolean isSeeding() {
        return state == 5;
    }

    public boolean isActive() {
        return  (state == 3 ||
                state == 6 ||
                state == 7 ||
                state == 5);
    }

    public boolean CheckState(int curState) {
            return (curState == state);
    }

    /**
     * Sums the downloaded bytes of files whose priority is nonzero. For example, priorities {0, 1,
     * 4} with downloaded sizes {100, 200, 300} give 500. A null priority array leaves the total at
     * 0.
     */
    public void updateActualDownloadingSize(){
        ActualDownloadingSize = 0;
        if (filesPriorities != null){
            for (int i = 0; i < filesPriorities.length; i++) {
                if (filesPriorities[i] != 0 && filesDownloadedSizes != null){
                    ActualDownloadingSize += filesDownloadedSizes[i];
                }
            }
        }
    }

}
