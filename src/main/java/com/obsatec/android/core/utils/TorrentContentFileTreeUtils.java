/*
 * Turns a flat list of BencodeFileItem paths into a TorrentContentFileTree, and flattens a tree
 * back into a map from index to file.
 */
package com.obsatec.android.core.utils;

import com.obsatec.android.core.BencodeFileItem;
import com.obsatec.android.core.filetree.FileNode;
import com.obsatec.android.core.filetree.TorrentContentFileTree;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TorrentContentFileTreeUtils {

    /**
     * The folder tree of the files' paths ("/"-separated), every file selected; the root is a
     * nameless folder.
     */
    public static TorrentContentFileTree buildFileTree(List<BencodeFileItem> files) {
        TorrentContentFileTree root = new TorrentContentFileTree("", 0L, FileNode.Type.DIR, null);
        for (BencodeFileItem file : files) {
            // Every name but the last is a folder, found or made at each level. "Show/S1/e1.mkv"
            // then "Show/S1/e2.mkv" build root → Show → S1 only once, and S1 holds both files.
            String[] names = file.getPath().split("/");
            TorrentContentFileTree dir = root;
            for (int i = 0; i < names.length - 1; i++) {
                TorrentContentFileTree child = dir.getChild(names[i]);
                if (child == null) {
                    child = new TorrentContentFileTree(names[i], 0L, FileNode.Type.DIR, dir);
                    dir.addChild(child);
                }
                dir = child;
            }
            // A path without "/" puts the file straight under the root, as with a single-file
            // torrent from TorrentMetaInfo.
            dir.addChild(new TorrentContentFileTree(file.getIndex(), names[names.length - 1], file.getSize(), dir));
        }
        return root;
    }

    /**
     * The tree's files by their index in the torrent's file order.
     */
    public static Map<Integer, TorrentContentFileTree> getFilesAsMap(TorrentContentFileTree tree) {
        Map<Integer, TorrentContentFileTree> files = new HashMap<>();
        if (tree.isFile()) {
            files.put(tree.getIndex(), tree);
        } else {
            for (TorrentContentFileTree child : tree.getChildren()) {
                // If two subtrees hold files with the same index, they collapse into one entry and
                // the later child wins. An empty folder adds nothing.
                files.putAll(getFilesAsMap(child));
            }
        }
        return files;
    }
}
