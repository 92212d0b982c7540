/*
 * Stand-in for the youtubedl-android library's video info: a title and its formats.
 */
package com.yausername.youtubedl_android.mapper;

import java.util.List;

public class VideoInfo {

    private final String title;
    private final List<VideoFormat> formats;

    public VideoInfo(String title, List<VideoFormat> formats) {
        this.title = title;
        this.formats = formats;
    }

    public String getTitle() {
        return title;
    }

    public List<VideoFormat> getFormats() {
        return formats;
    }
}
