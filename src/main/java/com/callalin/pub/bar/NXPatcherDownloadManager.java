package com.callalin.pub.bar;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Fetches patch files into temp, up to the given number at once. A transfer resumes from the
 * bytes already in temp (HTTP Range). Every transfer ends in onComplete with the temp path, and
 * the service checks the file; one that breaks off while the network is down ends in onPause
 * instead. cancelAll stops all transfers without further callbacks and then tells the service
 * through onCancel.
 */
class NXPatcherDownloadManager {
    private final NXPatcherDownloadService.DownloadServiceCallBack _callback;
    private final ExecutorService _executor;
    private final AtomicInteger _running = new AtomicInteger();
    private final AtomicLong _received = new AtomicLong();
    private volatile boolean _canceled = false;

    NXPatcherDownloadManager(Context context, NXPatcherDownloadService.DownloadServiceCallBack callback, int concurrency) {
        _callback = callback;
        _executor = Executors.newFixedThreadPool(Math.max(1, concurrency), r -> {
            Thread t = new Thread(r, "com.callalin.pub.bar.download");
            t.setDaemon(true);
            return t;
        });
    }

    void requestDownload(final Context context, final NXPatcher.File file) {
        if (_canceled || file == null) {
            return;
        }
        _running.incrementAndGet();
        _executor.execute(() -> {
            // A transfer stops counting before its last callback, so the service sees the slot free.
            AtomicBoolean counted = new AtomicBoolean(true);
            Runnable release = () -> {
                if (counted.getAndSet(false)) {
                    _running.decrementAndGet();
                }
            };
            try {
                download(context.getApplicationContext(), file, release);
            } finally {
                release.run();
            }
        });
    }

    int size() {
        return _running.get();
    }

    boolean isManagerRunning() {
        return !_canceled;
    }

    boolean isCanceled() {
        return _canceled;
    }

    void cancelAll() {
        _canceled = true;
        _executor.shutdownNow();
        _callback.onCancel();
    }

    void shutdown() {
        _canceled = true;
        _executor.shutdown();
    }

    private static String baseUrl(Context context) {
        String base = NXPatcher.getPatchFileBaseUrl();
        if (base.isEmpty()) {
            NXPatcherPatch saved = NXFileManager.loadPatch(context, true);
            base = saved == null ? "" : saved.getPatchFileBaseUrl();
        }
        return base;
    }

    private void download(Context context, NXPatcher.File file, Runnable release) {
        boolean diff = file.getFileState() == NXPatcherFile.FileState.NeedBDiffDownload && file.getBDiffFile() != null;
        NXPatcherFileBase target = diff ? file.getBDiffFile() : file;
        String tag = NXFileManager.pathCombine(file.getGroupName(), target.getPath());
        File out = NXFileManager.getTempFileDownloadPath(context, tag);
        long start = System.currentTimeMillis();
        long fetched = 0;
        HttpURLConnection connection = null;
        try {
            long have = out.isFile() ? out.length() : 0;
            if (have < target.getSize()) {
                connection = NXNetwork.open(NXFileManager.pathCombine(baseUrl(context), tag));
                if (have > 0) {
                    connection.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int status = connection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_PARTIAL) {
                    boolean append = status == HttpURLConnection.HTTP_PARTIAL;
                    try (InputStream in = connection.getInputStream(); OutputStream os = new FileOutputStream(out, append)) {
                        byte[] buffer = new byte[16 * 1024];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            if (_canceled) {
                                return;
                            }
                            os.write(buffer, 0, n);
                            fetched += n;
                            _callback.onProgress(_received.addAndGet(n));
                        }
                    }
                } else {
                    NXLog.w("HTTP " + status + " for " + tag);
                }
            }
            if (!_canceled) {
                release.run();
                _callback.onComplete(out.getAbsolutePath());
            }
        } catch (IOException e) {
            if (_canceled) {
                return;
            }
            if (!NXSystemInfo.isAvailableNetworkStateWithConfig(context)) {
                long seconds = Math.max(1, (System.currentTimeMillis() - start) / 1000);
                release.run();
                _callback.onPause(out.getAbsolutePath(), fetched / seconds);
            } else {
                NXLog.w("Transfer failed for " + tag + ": " + e.getMessage());
                release.run();
                _callback.onComplete(out.getAbsolutePath());
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
