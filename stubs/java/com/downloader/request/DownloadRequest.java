// Stand-in for the PRDownloader library (not served here): one download of url into
// dirPath/fileName (written to fileName + ".temp" first). The listeners and the
// OnDownloadListener given to start() are called on the main thread.
package com.downloader.request;

import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Status;
import com.downloader.internal.DownloadRequestQueue;

import java.io.File;

public class DownloadRequest {
    public final String url, dirPath, fileName;
    public OnStartOrResumeListener onStartOrResumeListener;
    public OnPauseListener onPauseListener;
    public OnProgressListener onProgressListener;
    public volatile OnDownloadListener onDownloadListener;
    public volatile int downloadId;
    /** Guarded by this object (DownloadRequestQueue changes it). */
    public volatile Status status = Status.UNKNOWN;

    public DownloadRequest(DownloadRequestBuilder b) {
        url = b.url;
        dirPath = b.dirPath;
        fileName = b.fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) { onStartOrResumeListener = listener; return this; }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) { onPauseListener = listener; return this; }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) { onProgressListener = listener; return this; }

    /** Queues the download on a background thread; returns its id (> 0, unique in this process). */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        return DownloadRequestQueue.getInstance().add(this);
    }

    public File getTempFile() { return new File(dirPath, fileName + ".temp"); }

    public File getFile() { return new File(dirPath, fileName); }

    /** Atomically moves from {@code from} to {@code to}; false if the status was something else. */
    public synchronized boolean transition(Status from, Status to) {
        if (status != from) return false;
        status = to;
        return true;
    }
}
