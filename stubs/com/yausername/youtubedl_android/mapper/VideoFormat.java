/*
 * Stand-in for the youtubedl-android library's format of a video: the getters the program's
 * proxy reads.
 */
package com.yausername.youtubedl_android.mapper;

public class VideoFormat {

    private final String formatId;
    private final long fileSize;
    private final String formatNote;
    private final String vcodec;
    private final String acodec;

    public VideoFormat(String formatId, long fileSize, String formatNote, String vcodec, String acodec) {
        this.formatId = formatId;
        this.fileSize = fileSize;
        this.formatNote = formatNote;
        this.vcodec = vcodec;
        this.acodec = acodec;
    }

    public String getFormatId() {
        return formatId;
    }

    public int getHeight() {
        // Always 0 here, whereas the library gives the height youtube-dl reports for the format.
        return 0;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFormatNote() {
        return formatNote;
    }

    public String getVcodec() {
        return vcodec;
    }

    public String getAcodec() {
        return acodec;
    }
}
