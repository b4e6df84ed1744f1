package com.callalin.pub.bar;

/** A file to fetch: its relative path, its size and the bytes of it already on disk. */
class NXPatcherFileBase {
    private final String _path;
    private final long _size;
    private long _downloaded;

    NXPatcherFileBase(String path, long size) {
        _path = path;
        _size = size;
    }

    String getPath() {
        return _path;
    }

    long getSize() {
        return _size;
    }

    long getDownloaded() {
        return _downloaded;
    }

    void setDownloaded(long downloaded) {
        _downloaded = downloaded;
    }
}
