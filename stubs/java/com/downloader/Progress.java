// Stand-in for the PRDownloader library (not served here): download progress. a_3 = bytes written
// so far (including resumed bytes), b = total bytes (never 0: when the length is unknown it is
// max(a_3, 1)).
package com.downloader;

public class Progress {
    public long a_3;
    public long b;

    public Progress(long currentBytes, long totalBytes) {
        a_3 = currentBytes;
        b = totalBytes;
    }
}
