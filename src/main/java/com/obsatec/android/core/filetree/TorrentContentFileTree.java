/*
 * Models a torrent's content as a tree that screens walk to show, size and select files. Files
 * carry their stored size, selection flag, index and per-file progress. Folders keep none of their
 * own and compute size, selected size and selection by recursing into their children, so these
 * never go stale when a file changes. Parent links run upward for getPath, and child lists run
 * downward for everything else.
 */
package com.obsatec.android.core.filetree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder or file of a torrent's content. A file knows its index in the torrent's file order and
 * whether it is selected for download; a folder is selected when all it holds is.
 */
public class TorrentContentFileTree implements Serializable {
    private final String name;
    /**
     * Used only for files. size() ignores it for folders, which buildFileTree creates with 0.
     */
    private final long size;
    private final FileNode.Type type;
    private final TorrentContentFileTree parent;
    private final ArrayList<TorrentContentFileTree> children = new ArrayList<>();
    private int index = -1;
    /**
     * Read and written only for files; a folder's selection is derived from its children.
     */
    private boolean selected = true;
    private long receivedBytes;
    private double availability;

    public TorrentContentFileTree(String name, long size, FileNode.Type type, TorrentContentFileTree parent) {
        this.name = name;
        this.size = size;
        this.type = type;
        this.parent = parent;
    }

    /**
     * File constructor. The folder constructor leaves index at -1.
     */
    public TorrentContentFileTree(int index, String name, long size, TorrentContentFileTree parent) {
        this(name, size, FileNode.Type.FILE, parent);
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public FileNode.Type getType() {
        return type;
    }

    public boolean isFile() {
        return type == FileNode.Type.FILE;
    }

    public TorrentContentFileTree getParent() {
        return parent;
    }

    /** -1 for a folder. */
    public int getIndex() {
        return index;
    }

    /**
     * The "/"-separated path from the root (which is nameless) down to this node, as the file
     * lies under the torrent's download folder.
     */
    public String getPath() {
        if (parent == null) {
            return name;
        }
        String parentPath = parent.getPath();
        // A node directly under the nameless root gets an empty parent path, so no leading slash
        // is added: root → "Show" → "e1.mkv" gives "Show/e1.mkv".
        return parentPath.isEmpty() ? name : parentPath + "/" + name;
    }

    public int getChildrenCount() {
        return children.size();
    }

    /** Bytes done; set for files. */
    public long getReceivedBytes() {
        return receivedBytes;
    }

    public void setReceivedBytes(long receivedBytes) {
        this.receivedBytes = receivedBytes;
    }

    /** Fraction (0..1) of the file to be had; set for files. */
    public double getAvailability() {
        return availability;
    }

    public void setAvailability(double availability) {
        this.availability = availability;
    }

    public List<TorrentContentFileTree> getChildren() {
        return children;
    }

    /**
     * Linear scan by exact, case-sensitive name that returns the first match or null.
     * buildFileTree relies on the null to decide when to make a new folder.
     */
    public TorrentContentFileTree getChild(String name) {
        for (TorrentContentFileTree child : children) {
            if (child.name.equals(name)) {
                return child;
            }
        }
        return null;
    }

    public void addChild(TorrentContentFileTree child) {
        children.add(child);
    }

    /** A folder's size is that of all it holds. */
    public long size() {
        if (isFile()) {
            return size;
        }
        long total = 0;
        for (TorrentContentFileTree child : children) {
            total += child.size();
        }
        return total;
    }

    /** The size of the selected files this node holds (or is). */
    public long selectedFileSize() {
        if (isFile()) {
            return selected ? size : 0;
        }
        long total = 0;
        for (TorrentContentFileTree child : children) {
            total += child.selectedFileSize();
        }
        return total;
    }

    public boolean isSelected() {
        if (isFile()) {
            return selected;
        }
        for (TorrentContentFileTree child : children) {
            if (!child.isSelected()) {
                return false;
            }
        }
        // A folder with no children counts as selected, since nothing in it is deselected.
        return true;
    }

    /** Selecting a folder selects (or deselects) all it holds. */
    public void select(boolean selected) {
        // Deselecting folder Show, which holds e1 and e2, clears both files' flags. isSelected of
        // Show then returns false and its selectedFileSize returns 0.
        if (isFile()) {
            this.selected = selected;
        } else {
            for (TorrentContentFileTree child : children) {
                child.select(selected);
            }
        }
    }
}
