/*
 * A plain holder whose constructor sets every public field once; the fields stay public and
 * writable afterwards.
 */
package com.obsatec.android.core;

/**
 * What the add screen hands on: the .torrent file, where to save and which files to download.
 */
public class AddTorrentParams {
    /** The path of the .torrent file. */
    public String source;
    public boolean fromMagnet;
    public String name;
    /** One per file in the torrent's order: 0 skips the file, 1 downloads it. */
    public byte[] filesPriorities;
    public String pathToDownload;

    /**
     * The priorities array is stored as given, not copied, so later changes made by the caller
     * show here.
     */
    public AddTorrentParams(String source, boolean fromMagnet, String name, byte[] filesPriorities, String pathToDownload) {
        this.source = source;
        this.fromMagnet = fromMagnet;
        this.name = name;
        this.filesPriorities = filesPriorities;
        this.pathToDownload = pathToDownload;
    }
}
