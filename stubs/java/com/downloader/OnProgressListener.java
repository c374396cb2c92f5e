// Stand-in for the PRDownloader library (not served here): called on the main thread when bytes arrived (throttled to about every 100 ms, plus once at the end).
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
