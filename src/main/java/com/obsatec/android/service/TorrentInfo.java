/*
 * Holds a torrent's metadata and file list, travels between Android components as a Parcelable,
 * and derives two things from the file list: totals for the selected files and a guessed content
 * type. The selected count and size are stored fields, so they match the files only after
 * updateFilesInfo runs, and their setters can also overwrite them directly. getTorrentType scans
 * the same list by file extension and weights file sizes by category. The Parcel constructor and
 * writeToParcel must keep the same field order, because values are read back by position.
 */
package com.obsatec.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TorrentInfo implements Parcelable {
    private String torrentFile;
    private String contentName;
    private String savePath;
    private long totalSize;
    private long selectedSize;
    private int totalFilesCount;
    private int selectedFilesCount;
    /**
     * Per-file priority bytes: null by default, and null again after unparceling if null was
     * written.
     */
    private byte[] priorities;

    /**
     * Shared by updateFilesInfo, getTorrentFile and getTorrentType; setFiles replaces it with the
     * caller's list reference.
     */
    private ArrayList<TorrentFile> mFiles;

    public TorrentInfo() {
        this.torrentFile = "";
        this.contentName = "";
        this.totalSize = 0;
        this.savePath = "";
        this.selectedSize = 0;
        this.totalFilesCount = 0;
        this.selectedFilesCount = 0;
        this.priorities = null;

        mFiles = new ArrayList<>();
    }

    /**
     * Recounts the selected files and sums their sizes into the stored fields. For example, files
     * of 10, 20 and 30 bytes with the first and third selected give a count of 2 and a size of 40.
     * Call it after any file's selection changes.
     */
    public void updateFilesInfo(){
        int selectedCount = 0;
        long selectedSize = 0;
        for (TorrentFile tf : mFiles) {
            if (tf.isSelected()) {
                selectedCount++;
                selectedSize += tf.getSize();
            }
        }
        setSelectedFilesCount(selectedCount);
        setSelectedFilesSize(selectedSize);
    }

    public TorrentFile getTorrentFile(int index){
        // An index at or past the end returns null instead of throwing.
        if (index >= mFiles.size()) return  null;
        return mFiles.get(index);
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getContentName() {
        return contentName;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSelectedFilesCount(int selectedFilesCount) {
        this.selectedFilesCount = selectedFilesCount;
    }

    public int getSelectedFilesCount() {
        return selectedFilesCount;
    }

    public void setSelectedFilesSize(long selectedSize) {
        this.selectedSize = selectedSize;
    }

    public long getSelectedSize() {
        return selectedSize;
    }

    public byte[] getPriorities() {
        return priorities;
    }

    public void setPriorities(byte[] priorities) {
        this.priorities = priorities;
    }

    public ArrayList<TorrentFile> getFiles() {
        return mFiles;
    }

    public void setFiles(ArrayList<TorrentFile> files) {
        this.mFiles = files;
    }

    public String getTorrentFile() {
        return torrentFile;
    }

    public void setTorrentFile(String torrentFile) {
        this.torrentFile = torrentFile;
    }

    public int getTotalFilesCount() {
        return totalFilesCount;
    }

    public void setTotalFilesCount(int TotalFilesCount) {
        this.totalFilesCount = TotalFilesCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    protected TorrentInfo(Parcel in) {
        torrentFile = in.readString();
        contentName = in.readString();
        savePath = in.readString();
        totalSize = in.readLong();
        selectedSize = in.readLong();
        totalFilesCount = in.readInt();
        selectedFilesCount = in.readInt();
        priorities = in.createByteArray();
        mFiles = in.createTypedArrayList(TorrentFile.CREATOR);
    }

    @Override
    public int describeContents() {
        // No file descriptors are flattened, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(torrentFile);
        dest.writeString(contentName);
        dest.writeString(savePath);
        dest.writeLong(totalSize);
        dest.writeLong(selectedSize);
        dest.writeInt(totalFilesCount);
        dest.writeInt(selectedFilesCount);
        // writeByteArray accepts null, and createByteArray on the reading side turns it back into
        // null.
        dest.writeByteArray(priorities);
        dest.writeTypedList(mFiles);
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<TorrentInfo> CREATOR = new Creator<TorrentInfo>() {
        @Override
        public TorrentInfo createFromParcel(Parcel in) {
            return new TorrentInfo(in);
        }

        @Override
        public TorrentInfo[] newArray(int size) {
            return new TorrentInfo[size];
        }
    };

    public enum TorrentType {
        UNKNOWN,
        BOOK,
        IMAGE,
        MUSIC,
        VIDEO,
        DVD,
    }

    /**
     * Returns DVD when VOB, BUP and IFO files are all present. Otherwise it returns the category
     * with the largest weighted size, with ties going to book, then image, music and video. For
     * example, a 100-byte pdf scores 1000 and a 5000-byte mkv scores 500, so the result is BOOK.
     * If no extension is recognised, every score stays 0 and UNKNOWN is returned.
     */
    public TorrentType getTorrentType() {
        TorrentType torrentType = TorrentType.UNKNOWN;

        // weighted sizes per category: books count ten times, video a tenth
        float book = 0;
        float image = 0;
        float music = 0;
        float video = 0;

        // VOB, BUP and IFO files all present mean a DVD
        int dvdFlags = 0;

        for (TorrentFile torrentFile : mFiles) {
            // Extensions come back lowercased, so "PDF" and "pdf" reach the same case.
            String ext = getExt(torrentFile.getName());

            // Extensions not listed match no case and add to no score.
            switch (ext){
                case "vob":
                    dvdFlags |= 1;
                    break;
                case "bup":
                    dvdFlags |= 2;
                    break;
                case "ifo":
                    dvdFlags |= 4;
                    break;

                case "fb2":
                case "txt":
                case "djvu":
                case "rtf":
                case "doc":
                case "docx":
                case "epub":
                case "pdf":
                    book += (torrentFile.getSize() * 10);
                    break;
                case "jpg":
                case "jpeg":
                case "png":
                case "gif":
                    image += torrentFile.getSize();
                    break;
                case "mp3":
                case "ogg":
                case "wma":
                case "aac":
                case "ac3":
                case "flac":
                case "ape":
                case "m4a":
                    music += torrentFile.getSize();
                    break;
                case "mkv":
                case "avi":
                case "mp4":
                case "mov":
                    video += (torrentFile.getSize() / 10);
                    break;
            }
        }

        // The vob, bup and ifo cases set bits 1, 2 and 4, so 7 means all three were seen; this
        // check wins over any size score.
        if (dvdFlags == 7) {
            return TorrentType.DVD;
        }

        float maxHeuristic = Math.max(book, Math.max(image, Math.max(music, video)));

        // Without this guard, an all-zero tally would satisfy book >= maxHeuristic and return
        // BOOK.
        if (maxHeuristic > 0) {
            if (book >= maxHeuristic) {
                return TorrentType.BOOK;
            } else if (image >= maxHeuristic) {
                return TorrentType.IMAGE;
            } else if (music >= maxHeuristic) {
                return TorrentType.MUSIC;
            } else if (video >= maxHeuristic) {
                return TorrentType.VIDEO;
            }
        }

        return torrentType;
    }

    /**
     * Takes the text after the last dot, lowercased. A name with no dot, or whose only dot is its
     * first character such as ".nomedia", gives an empty extension.
     */
    private static String getExt(String fileName) {
        String ext = "";
        int idx = fileName.lastIndexOf(".");
        if (idx > 0) {
            ext = fileName.substring(idx + 1).toLowerCase();
        }
        return ext;
    }
}
