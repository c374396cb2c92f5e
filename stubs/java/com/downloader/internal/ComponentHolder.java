// Stand-in for the PRDownloader library (not served here): holds the application context and the
// config (timeouts are read by DownloadRequestQueue; defaults apply when init was never called).
package com.downloader.internal;

import android.content.Context;

import com.downloader.PRDownloaderConfig;

public enum ComponentHolder {
    INSTANCE;

    public static ComponentHolder getInstance() { return INSTANCE; }

    private volatile Context context;
    private volatile PRDownloaderConfig config = new PRDownloaderConfig.Builder().build();

    public void init(Context context, PRDownloaderConfig config) {
        this.context = context == null ? null : context.getApplicationContext();
        if (config != null) this.config = config;
    }

    public Context getContext() { return context; }

    public PRDownloaderConfig getConfig() { return config; }
}
