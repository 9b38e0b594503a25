// Stand-in for ThinDownloadManager (not served): downloads each request's URL to its destination file with
// HttpURLConnection on a pool of worker threads (higher priority first) and reports to the listener on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {
    public static final int STATUS_NOT_FOUND = 1 << 6;
    private static final int STATUS_RUNNING = 1 << 2;
    private static final AtomicInteger nextId = new AtomicInteger();

    private final Set<Integer> active = ConcurrentHashMap.newKeySet();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor pool;

    public ThinDownloadManager(int threads) {
        pool = new ThreadPoolExecutor(threads, threads, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "ThinDownloadManager");
                        t.setDaemon(true);
                        return t;
                    }
                });
    }

    public int add(DownloadRequest request) {
        int id = nextId.incrementAndGet();
        active.add(id);
        pool.execute(new Job(id, request));
        return id;
    }

    /**
     * The library reports finer states, such as pending for a request still queued. Here a job
     * answers running from add() until finish() removes its id, even while it waits for a thread,
     * and not found afterwards.
     */
    public int query(int id) {
        return active.contains(id) ? STATUS_RUNNING : STATUS_NOT_FOUND;
    }

    private class Job implements Runnable, Comparable<Job> {
        final int id;
        final DownloadRequest request;

        Job(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
        }

        @Override
        public int compareTo(Job other) {
            return other.request.priority.ordinal() - request.priority.ordinal();
        }

        @Override
        public void run() {
            File file = new File(request.destination.getPath());
            File part = new File(file.getPath() + ".part");
            for (int attempt = 0; ; attempt++) {
                try {
                    fetch(part);
                    if (!part.renameTo(file)) throw new IOException("cannot write " + file);
                    finish(0, null);
                    return;
                } catch (IOException e) {
                    part.delete();
                    if (attempt >= request.retryPolicy.getMaxRetries()) {
                        finish(e instanceof HttpError ? ((HttpError) e).code : 0, String.valueOf(e.getMessage()));
                        return;
                    }
                }
            }
        }

        private void fetch(File file) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            // The library's retry policy lengthens the timeout after each failed attempt through
            // retry(). The loop in run() never calls retry(), so every attempt uses the same
            // current timeout.
            c.setConnectTimeout(request.retryPolicy.getCurrentTimeout());
            c.setReadTimeout(request.retryPolicy.getCurrentTimeout());
            try {
                int code = c.getResponseCode();
                if (code / 100 != 2) throw new HttpError(code, "HTTP " + code + " for " + request.uri);
                final long total = c.getContentLengthLong();
                File dir = file.getParentFile();
                if (dir != null) dir.mkdirs();
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        final long got = done;
                        final int percent = total > 0 ? (int) (done * 100 / total) : -1;
                        if (percent != lastPercent && request.listener != null) {
                            lastPercent = percent;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    request.listener.onProgress(id, total, got, percent);
                                }
                            });
                        }
                    }
                }
            } finally {
                c.disconnect();
            }
        }

        private void finish(final int code, final String message) {
            active.remove(id);
            if (request.listener == null) return;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (message == null) request.listener.onDownloadComplete(id);
                    else request.listener.onDownloadFailed(id, code, message);
                }
            });
        }
    }

    private static class HttpError extends IOException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
