package com.callalin.pub.bar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file of the patch. info holds "group", "size", "hash" (MD5, hex) and, when the server
 * offers one, "diff": {"from_hash", "size"}, a VCDIFF delta from the copy with from_hash to this
 * file, served at the file's URL with ".xd3" appended.
 */
class NXPatcherFile extends NXPatcherFileBase {
    enum FileState {
        None, Completed, DownloadFail, NeedBDiffDownload, NeedDecodingPatch, NeedResourceDownload
    }

    static final String DIFF_SUFFIX = ".xd3";

    private final JSONObject _info;
    private FileState _state = FileState.None;
    private NXPatcherFileBase _bdiffFile;

    NXPatcherFile(String path, JSONObject info) {
        super(path, info.optLong("size"));
        _info = info;
    }

    String getGroupName() {
        return _info.optString("group");
    }

    String getHash() {
        return _info.optString("hash");
    }

    FileState getFileState() {
        return _state;
    }

    void setFileState(FileState state) {
        _state = state;
    }

    NXPatcherFileBase getBDiffFile() {
        return _bdiffFile;
    }

    void setBDiffFile(NXPatcherFileBase file) {
        _bdiffFile = file;
    }

    /** The hash of the old copy the diff applies to, or null when there is no diff. */
    String getDiffFromHash() {
        JSONObject diff = _info.optJSONObject("diff");
        return diff == null ? null : diff.optString("from_hash", null);
    }

    /** Switches this file to diff download. */
    void useDiff() {
        JSONObject diff = _info.optJSONObject("diff");
        _bdiffFile = new NXPatcherFileBase(getPath() + DIFF_SUFFIX, diff == null ? 0 : diff.optLong("size"));
    }

    /** The saved form for the download files list. */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("path", getPath());
        json.put("info", _info);
        json.put("state", _state.name());
        json.put("downloaded", getDownloaded());
        if (_bdiffFile != null) {
            json.put("diff_downloaded", _bdiffFile.getDownloaded());
        }
        return json;
    }

    static NXPatcher.File fromJson(JSONObject json) throws JSONException {
        NXPatcher.File file = new NXPatcher.File(json.getString("path"), json.getJSONObject("info"));
        file.setFileState(FileState.valueOf(json.optString("state", FileState.None.name())));
        file.setDownloaded(json.optLong("downloaded"));
        if (json.has("diff_downloaded")) {
            file.useDiff();
            file.getBDiffFile().setDownloaded(json.optLong("diff_downloaded"));
        }
        return file;
    }
}
