/*
 * An immutable value: the constructor sets the three final fields and only getters follow, so an
 * item can be shared or serialized as it is.
 */
package com.obsatec.android.core;

import java.io.Serializable;

/**
 * One file of a torrent: its path (with the torrent's folder for a torrent of several files), its
 * index in the torrent's file order and its size in bytes.
 */
public class BencodeFileItem implements Serializable {
    private final String path;
    private final int index;
    /**
     * A long, so sizes over 2 GB fit.
     */
    private final long size;

    public BencodeFileItem(String path, int index, long size) {
        this.path = path;
        this.index = index;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public int getIndex() {
        return index;
    }

    public long getSize() {
        return size;
    }
}
