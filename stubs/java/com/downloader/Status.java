// Stand-in for the PRDownloader library (not served here): state of a queued download.
package com.downloader;

public enum Status { QUEUED, RUNNING, PAUSED, COMPLETED, CANCELLED, FAILED, UNKNOWN }
