// Stand-in for the PRDownloader library (not served here): called on the main thread when the download starts or resumes.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
