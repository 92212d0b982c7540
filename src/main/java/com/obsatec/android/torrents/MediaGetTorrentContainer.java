/*
 * Holds the live status of one torrent and a small pause/resume control state. Every field is
 * public and volatile, so each single read or write is visible across threads, but related fields
 * are not updated together atomically. Pause and Resume record the control state here and then
 * send the command to DownloadService.libTorrent, which identifies the torrent by ContentName.
 * getCurrentState reduces the control state to 0 or 1. updateActualDownloadingSize recomputes
 * ActualDownloadingSize from the per-file arrays, so those arrays must be filled first.
 */
package com.obsatec.android.torrents;

import com.obsatec.android.service.DownloadService;

public class MediaGetTorrentContainer {

    public enum TorrentState{
        Undefined,
        Started,
        Stopped,
        Paused, 
        Seeding
    }

    public volatile String Name;
    public volatile String SavePath;
    public volatile String ContentName;
    public volatile String infoHash;
    public volatile int State;
    public volatile int Progress;
    public volatile long TotalSize;
    public volatile long ActualTotalSize;
    public volatile long ActualDownloadingSize;
    public volatile long ProgressSize;
    public volatile long DownloadRate;
    public volatile long UploadRate;
    public volatile long UploadedSize;
    public volatile float NumSeeds;
    public volatile float NumPeers;
    public volatile float Ratio;
    public volatile int StorageMode;
    public volatile boolean isMagnetLink;
    public volatile String magnetLink;
    /**
     * Per-file arrays are read in parallel: entry i of each describes the same file.
     * updateActualDownloadingSize reads filesDownloadedSizes at every index of filesPrioritys, so
     * it must be at least as long.
     */
    public volatile byte[] filesPrioritys;
    public volatile String[] filesNames;
    public volatile long[] filesDownloadedSizes;
    public volatile long[] filesTotalSizes;
    public volatile boolean isPausedResumable;
    public volatile String addType;
    
    //for control
    public volatile TorrentState prevCtrlState; 
    public volatile TorrentState curCtrlState;

    /**
     * Every field is first reset to its default. The arguments then overwrite Name, ContentName,
     * Progress, ProgressSize, TotalSize, StorageMode and SavePath, while rates, infoHash and the
     * file arrays keep their defaults.
     */
    public MediaGetTorrentContainer(String fileName,String contentName, int progress, long progressSize, long totalSize, int storageMode, String savePath){
    	this.curCtrlState = TorrentState.Undefined;
    	this.Name = "";
    	this.SavePath = "";
    	this.ContentName = "";
    	this.infoHash = "";
    	this.State = -1;
    	this.Progress = 0;
    	this.TotalSize = 0;
    	this.ActualTotalSize = 0;
    	this.ActualDownloadingSize = 0;
    	this.ProgressSize = 0;
    	this.DownloadRate = 0;
    	this.UploadRate = 0;
    	this.UploadedSize = 0;
    	this.NumSeeds = 0;
        this.NumPeers = 0;
        this.Ratio = 0;
        this.StorageMode = 2;
        this.isMagnetLink = false;
        this.magnetLink = "";
        this.filesPrioritys = null;
        this.filesNames = null;
        this.filesDownloadedSizes = null;
        this.filesTotalSizes = null;
        this.addType = "";
        this.isPausedResumable = false;
        this.prevCtrlState = TorrentState.Undefined;

    	this.Name = fileName;
        this.ContentName = contentName;
        this.Progress = progress;
        this.ProgressSize = progressSize;
        this.TotalSize = totalSize;
    	this.StorageMode = storageMode;
        this.SavePath = savePath;
        this.isMagnetLink = false;
    }
    
    /**
     * For magnet entries ContentName stays empty, which is why the list shows Name for them.
     * filesPrioritys becomes an empty array, so updateActualDownloadingSize yields 0 until real
     * priorities arrive.
     */
    public MediaGetTorrentContainer(String displayName, String saveDirPath, String magnetLink){
    	this.curCtrlState = TorrentState.Undefined;
    	this.Name = "";
    	this.SavePath = "";
    	this.ContentName = "";
    	this.infoHash = "";
    	this.State = -1;
    	this.Progress = 0;
    	this.TotalSize = 0;
    	this.ActualTotalSize = 0;
    	this.ActualDownloadingSize = 0;
    	this.ProgressSize = 0;
    	this.DownloadRate = 0;
    	this.UploadRate = 0;
    	this.UploadedSize = 0;
    	this.NumSeeds = 0;
        this.NumPeers = 0;
        this.Ratio = 0;
        this.StorageMode = 2;
        this.isMagnetLink = false;
        this.magnetLink = "";
        this.filesPrioritys = null;
        this.filesNames = null;
        this.filesDownloadedSizes = null;
        this.filesTotalSizes = null;
        this.addType = "";
        this.isPausedResumable = false;
        this.prevCtrlState = TorrentState.Undefined;
    	
        this.Name = displayName;
        this.SavePath = saveDirPath;
        this.isMagnetLink = true;
        this.magnetLink = magnetLink;
        this.filesPrioritys = new byte[0];
    }
    
    /**
     * Returns 1 for Paused and 0 for any other control state, including Undefined.
     */
    public int getCurrentState(){
    	return curCtrlState == TorrentState.Paused ? 1 : 0;
    } 
    /**
     * With savePrev true, the current control state is kept for Resume to restore. With false,
     * prevCtrlState keeps its older value, which is Undefined if nothing was ever saved. The
     * engine call comes after the local state change.
     */
    public void Pause(boolean savePrev){
    	isPausedResumable = savePrev;
    	if (savePrev) prevCtrlState = curCtrlState; 
    	curCtrlState = TorrentState.Paused;
        DownloadService.libTorrent.PauseTorrent(ContentName);
    }
    /**
     * Restores the saved state rather than a fixed one: Pause(true) from Started followed by
     * Resume gives Started again.
     */
    public void Resume()
    {
    	curCtrlState = prevCtrlState;
    	isPausedResumable = false;
        DownloadService.libTorrent.ResumeTorrent(ContentName);
    }
    
    public void ChangeCtrlStateTo(TorrentState ts){
    	curCtrlState = ts;
    	return;
    }
    
    public boolean CheckState(int curState){
    	return curState == this.State;
    }
    
    /**
     * Sums downloaded sizes of files with non-zero priority. For example, priorities {1,0,4} with
     * downloaded {100,50,30} give 100+30 = 130. A null array leaves the total at 0, and because
     * the sum builds up in the shared field, a reader may see a partial value.
     */
    public void updateActualDownloadingSize(){
        this.ActualDownloadingSize = 0;
        if (this.filesPrioritys != null)
            for (int i = 0; i < this.filesPrioritys.length; i++)
            {
                if (this.filesPrioritys[i] == 0) continue;
                if (this.filesDownloadedSizes != null)
                    ActualDownloadingSize += this.filesDownloadedSizes[i];
            }
    }
}
