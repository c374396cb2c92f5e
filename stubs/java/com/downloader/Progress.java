// Stand-in for the PRDownloader library (not served here): download progress. currentBytes = bytes
// written so far (including resumed bytes), totalBytes = total bytes (never 0: when the length is
// unknown it is max(currentBytes, 1)).
package com.downloader;

public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
