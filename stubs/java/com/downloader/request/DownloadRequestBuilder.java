// Stand-in for the PRDownloader library (not served here): collects url, target directory and
// file name; build() makes the DownloadRequest.
package com.downloader.request;

public class DownloadRequestBuilder {
    public final String url, dirPath, fileName;

    public DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() { return new DownloadRequest(this); }
}
