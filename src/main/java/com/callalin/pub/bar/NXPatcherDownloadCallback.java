package com.callalin.pub.bar;

/** What the download manager reports to the download service. */
public interface NXPatcherDownloadCallback {
    /** A file's transfer ended; path is its temp path (with ".xd3" for a diff). */
    void onComplete(String path);

    void onError(String path, int code, String msg);

    /** Bytes received in this run so far, over all files. */
    void onProgress(long increment);

    /** The transfer broke off while the network was down. */
    void onPause(String path, long speed);
}
