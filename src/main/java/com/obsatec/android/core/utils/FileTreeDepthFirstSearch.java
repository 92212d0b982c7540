/*
 * Searches a TorrentContentFileTree recursively, comparing only the indexes of file nodes and
 * descending into folders in child order.
 */
package com.obsatec.android.core.utils;

import com.obsatec.android.core.filetree.TorrentContentFileTree;

/**
 * Finds a file of a tree by its index in the torrent's file order, depth first.
 */
public class FileTreeDepthFirstSearch<F extends TorrentContentFileTree> {

    /**
     * @return null when the tree holds no file with that index
     */
    @SuppressWarnings("unchecked")
    public F find(F node, int index) {
        if (node.isFile()) {
            return node.getIndex() == index ? node : null;
        }
        for (TorrentContentFileTree child : node.getChildren()) {
            // The unchecked cast assumes every child is of type F. The first file found in child
            // order wins.
            F found = find((F) child, index);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
