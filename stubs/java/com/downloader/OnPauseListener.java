// Stand-in for the PRDownloader library (not served here): called on the main thread when the download was paused.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
