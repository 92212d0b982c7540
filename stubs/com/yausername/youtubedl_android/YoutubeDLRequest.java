/*
 * Stand-in for the youtubedl-android library's request: the URL and its command-line options,
 * as the program's proxy (proxy.youtubedl.YoutubeDLRequest) sets them.
 */
package com.yausername.youtubedl_android;

import java.util.LinkedHashMap;
import java.util.Map;

public class YoutubeDLRequest {

    final String url;
    final Map<String, String> options = new LinkedHashMap<>();

    public YoutubeDLRequest(String url) {
        this.url = url;
    }

    public YoutubeDLRequest addOption(String option, String argument) {
        options.put(option, argument);
        return this;
    }

    public YoutubeDLRequest addOption(String option, Number argument) {
        options.put(option, String.valueOf(argument));
        return this;
    }

    public YoutubeDLRequest addOption(String option) {
        options.put(option, null);
        return this;
    }
}
