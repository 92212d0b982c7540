/*
 * Parses a .torrent file with Bt's MetadataService into its name, total size and a list of
 * BencodeFileItem entries, each holding a slash-joined path, the file's position in the torrent's
 * file order and its size.
 */
package com.obsatec.android.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import bt.metainfo.MetadataService;
import bt.metainfo.Torrent;
import bt.metainfo.TorrentFile;

/**
 * What a .torrent file describes: the torrent's name, its total size and its files, laid out as
 * the engine saves them.
 */
public class TorrentMetaInfo {
    public String torrentName;
    public long torrentSize;
    public ArrayList<BencodeFileItem> fileList = new ArrayList<>();

    /**
     * @throws IOException when the file can't be read
     * @throws RuntimeException when it is no torrent
     */
    public TorrentMetaInfo(String pathToTorrent) throws IOException {
        Torrent torrent = new MetadataService().fromByteArray(Files.readAllBytes(new File(pathToTorrent).toPath()));
        torrentName = torrent.getName();
        torrentSize = torrent.getSize();
        List<TorrentFile> files = torrent.getFiles();
        for (int i = 0; i < files.size(); i++) {
            TorrentFile file = files.get(i);
            String path = String.join("/", file.getPathElements());
            // A single file keeps its bare path. In a multi-file torrent each path gains the
            // torrent's name as its top folder, so "a/b.txt" of torrent "Pack" becomes
            // "Pack/a/b.txt".
            fileList.add(new BencodeFileItem(files.size() == 1 ? path : torrentName + "/" + path, i, file.getSize()));
        }
    }
}
