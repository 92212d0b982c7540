/*
 * Stand-in for the youtubedl-android library's progress callback (the library runs a Python
 * program from native binaries, which can't run here): only what the program's proxy calls.
 */
package com.yausername.youtubedl_android;

public interface DownloadProgressCallback {

    void onProgressUpdate(float progress, long etaInSeconds, String line);
}
