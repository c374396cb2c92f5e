// Stand-in for the PRDownloader library (not served here): downloader settings. The stand-in always
// resumes from an existing ".temp" file, whether or not the database is enabled.
package com.downloader;

public class PRDownloaderConfig {
    public final boolean databaseEnabled;
    public final int connectTimeoutMs, readTimeoutMs;

    private PRDownloaderConfig(Builder b) {
        databaseEnabled = b.databaseEnabled;
        connectTimeoutMs = b.connectTimeoutMs;
        readTimeoutMs = b.readTimeoutMs;
    }

    public static class Builder {
        boolean databaseEnabled;
        int connectTimeoutMs = 20000, readTimeoutMs = 20000;

        public Builder setDatabaseEnabled(boolean enabled) { databaseEnabled = enabled; return this; }

        public PRDownloaderConfig build() { return new PRDownloaderConfig(this); }
    }
}
