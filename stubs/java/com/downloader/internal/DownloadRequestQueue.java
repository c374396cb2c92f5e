// Stand-in for the PRDownloader library (not served here): runs DownloadRequests with
// HttpURLConnection on a small background thread pool. A download writes dirPath/fileName.temp
// (dirPath created if missing) and renames it to fileName when complete. If the .temp already
// exists (e.g. left by a paused request for the same file) it asks for "Range: bytes=<len>-" and
// appends on 206, starts over on 200. Non-2xx answers and I/O failures end in onError(new Error).
// All listener calls are posted to the main thread. cancel(id) deletes the .temp, getStatus(id)
// gives the Status (UNKNOWN for ids it never issued), pause(id) keeps the .temp and calls onPause;
// pausing/cancelling an id that is not queued or running does nothing.
package com.downloader.internal;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.downloader.Status;
import com.downloader.request.DownloadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequestQueue {
    private static volatile DownloadRequestQueue instance;
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "download-worker");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());

    private DownloadRequestQueue() { }

    public static void initialize() { getInstance(); }

    /** The queue (created on first use). */
    public static DownloadRequestQueue getInstance() {
        if (instance == null) {
            synchronized (DownloadRequestQueue.class) {
                if (instance == null) instance = new DownloadRequestQueue();
            }
        }
        return instance;
    }

    /** Queues the request; returns its new id. */
    public int add(DownloadRequest r) {
        int id = nextId.getAndIncrement();
        r.downloadId = id;
        r.status = Status.QUEUED;
        requests.put(id, r);
        executor.execute(() -> run(r));
        return id;
    }

    /** Cancels the download and deletes its .temp file. */
    public void cancel(int id) {
        DownloadRequest r = requests.get(id);
        if (r == null) return;
        if (r.transition(Status.QUEUED, Status.CANCELLED) || r.transition(Status.RUNNING, Status.CANCELLED)
                || r.transition(Status.PAUSED, Status.CANCELLED)) {
            synchronized (r) { r.getTempFile().delete(); }
        }
    }

    /** Status of the download, UNKNOWN for an id this queue never issued. */
    public Status getStatus(int id) {
        DownloadRequest r = requests.get(id);
        return r == null ? Status.UNKNOWN : r.status;
    }

    /** Pauses the download (keeps the .temp for a later resume) and calls its OnPauseListener. */
    public void pause(int id) {
        DownloadRequest r = requests.get(id);
        if (r == null) return;
        if (r.transition(Status.QUEUED, Status.PAUSED) || r.transition(Status.RUNNING, Status.PAUSED)) {
            OnPauseListener p = r.onPauseListener;
            if (p != null) main.post(p::onPause);
        }
    }

    private void run(DownloadRequest r) {
        if (!r.transition(Status.QUEUED, Status.RUNNING)) return;
        PRDownloaderConfig config = ComponentHolder.getInstance().getConfig();
        HttpURLConnection conn = null;
        try {
            File dir = new File(r.dirPath);
            if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) throw new IOException("cannot create " + dir);
            File temp = r.getTempFile();
            long existing = temp.isFile() ? temp.length() : 0;

            conn = (HttpURLConnection) new URL(r.url).openConnection();
            conn.setConnectTimeout(config.connectTimeoutMs);
            conn.setReadTimeout(config.readTimeoutMs);
            conn.setInstanceFollowRedirects(true);
            if (existing > 0) conn.setRequestProperty("Range", "bytes=" + existing + "-");
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                if (code == 416) temp.delete();  // stale .temp: the next attempt starts over
                fail(r, Error.server(code, conn.getResponseMessage()));
                return;
            }
            boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) existing = 0;
            long length = conn.getContentLengthLong();
            long total = length >= 0 ? length + existing : -1;

            OnStartOrResumeListener s = r.onStartOrResumeListener;
            if (s != null) post(r, s::onStartOrResume);

            long done = existing, lastPost = 0;
            OutputStream opened;
            synchronized (r) {                  // no .temp made once paused or cancelled
                if (r.status != Status.RUNNING) return;
                opened = new FileOutputStream(temp, append);
            }
            try (OutputStream out = opened; InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    synchronized (r) {          // no write once paused or cancelled
                        if (r.status != Status.RUNNING) break;
                        out.write(buf, 0, n);
                    }
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                        lastPost = now;
                        postProgress(r, done, total);
                    }
                }
            }
            synchronized (r) {
                if (r.status == Status.CANCELLED) temp.delete();
                if (r.status != Status.RUNNING) return;
            }
            postProgress(r, done, total);
            File dest = r.getFile();
            if (dest.exists() && !dest.delete()) throw new IOException("cannot replace " + dest);
            if (!temp.renameTo(dest)) throw new IOException("cannot rename " + temp);
            if (r.transition(Status.RUNNING, Status.COMPLETED)) {
                OnDownloadListener d = r.onDownloadListener;
                if (d != null) main.post(d::onDownloadComplete);
            }
        } catch (IOException | RuntimeException e) {
            fail(r, Error.connection(e));
        } finally {
            if (conn != null) conn.disconnect();
            synchronized (r) { if (r.status == Status.CANCELLED) r.getTempFile().delete(); }
        }
    }

    private void fail(DownloadRequest r, Error error) {
        if (r.transition(Status.RUNNING, Status.FAILED)) {
            OnDownloadListener d = r.onDownloadListener;
            if (d != null) main.post(() -> d.onError(error));
        }
    }

    private void postProgress(DownloadRequest r, long done, long total) {
        OnProgressListener p = r.onProgressListener;
        if (p == null) return;
        Progress progress = new Progress(done, Math.max(1, total >= 0 ? total : done));
        post(r, () -> p.onProgress(progress));
    }

    /** Posts to the main thread; dropped if the request was paused, cancelled or failed meanwhile. */
    private void post(DownloadRequest r, Runnable action) {
        main.post(() -> { if (r.status == Status.RUNNING || r.status == Status.COMPLETED) action.run(); });
    }
}
