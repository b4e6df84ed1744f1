package com.callalin.pub.bar;

import androidx.annotation.Keep;

/** Downloaded and total bytes and file counts of one view of a download. */
@Keep
public class NXPatcherDownloadSize {
    private long _downloadedByte;
    private int _downloadedFileCount;
    private long _totalByte;
    private int _totalFileCount;

    public long getDownloadedByte() {
        return _downloadedByte;
    }

    public void setDownloadedByte(long value) {
        _downloadedByte = value;
    }

    public int getDownloadedFileCount() {
        return _downloadedFileCount;
    }

    public void setDownloadedFileCount(int value) {
        _downloadedFileCount = value;
    }

    public long getTotalByte() {
        return _totalByte;
    }

    public void setTotalByte(long value) {
        _totalByte = value;
    }

    public int getTotalFileCount() {
        return _totalFileCount;
    }

    public void setTotalFileCount(int value) {
        _totalFileCount = value;
    }
}
