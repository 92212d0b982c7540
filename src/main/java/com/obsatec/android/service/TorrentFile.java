/*
 * A Parcelable value that carries one file's name, size and selected flag between components; it
 * can only be built from a Parcel.
 */
package com.obsatec.android.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file of a TorrentInfo: its name, its size in bytes and whether it is selected for download.
 */
public class TorrentFile implements Parcelable {
    private final String name;
    private final long size;
    private final boolean selected;

    protected TorrentFile(Parcel in) {
        name = in.readString();
        size = in.readLong();
        // Read in the same order writeToParcel writes; the boolean travels as a byte, and any
        // nonzero byte means selected.
        selected = in.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * Parcel code uses CREATOR to rebuild single objects and arrays of them.
     */
    public static final Creator<TorrentFile> CREATOR = new Creator<TorrentFile>() {
        @Override
        public TorrentFile createFromParcel(Parcel in) {
            return new TorrentFile(in);
        }

        @Override
        public TorrentFile[] newArray(int size) {
            return new TorrentFile[size];
        }
    };
}
