// Stand-in for the PRDownloader library (not served here): called on the main thread when the download finished (file renamed to its final name) or failed.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
