package com.callalin.pub.bar;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The patch the versioning server names for this build. Its JSON gives patch_version,
 * eve_patch_version, base_url (files are at base_url/group/path), data_url (the file lists:
 * {"groups": {group: {path: info}}}) and eve_data_url (the EVE list: {"patch_version", "files":
 * {path: info}}, group "nxpatch_eve"). The lists, once downloaded, are kept in the JSON under
 * "data" and "eve_data", so a saved patch comes back whole.
 */
class NXPatcherPatch {
    interface IAnalyzeProgressHandler {
        void onComplete(long prevDownloadSize);

        void onProgress(int progress, int maxProgress);
    }

    interface IValidateProgressHandler {
        void onProgress(int progress, int maxProgress);
    }

    interface CompleteDownloadPatchDataHandler {
        void onComplete(NXPatcher.Error e);
    }

    private final JSONObject _json;
    private final Map<String, Map<String, NXPatcher.File>> _files = new LinkedHashMap<>();
    private Map<String, NXPatcher.File> _downloadTargetFiles = null;
    private final List<String> _sortedDownloadFiles = new ArrayList<>();
    private long _downloadedSize;
    private int _downloadedFileCount;
    private long _totalSize;
    private int _totalCount;

    NXPatcherPatch(Context context, JSONObject json) {
        _json = json;
        // The EVE group always exists; its list is optional.
        _files.put(NXPatcher.EVE_RESOURCE_GROUP_NAME, new LinkedHashMap<>());
        JSONObject data = json.optJSONObject("data");
        if (data != null && data.optJSONObject("groups") != null) {
            JSONObject groups = data.optJSONObject("groups");
            for (Iterator<String> it = groups.keys(); it.hasNext(); ) {
                String group = it.next();
                addGroup(group, groups.optJSONObject(group));
            }
        }
        JSONObject eve = json.optJSONObject("eve_data");
        if (eve != null) {
            addGroup(NXPatcher.EVE_RESOURCE_GROUP_NAME, eve.optJSONObject("files"));
        }
    }

    private void addGroup(String group, JSONObject files) {
        Map<String, NXPatcher.File> map = new LinkedHashMap<>();
        if (files != null) {
            for (Iterator<String> it = files.keys(); it.hasNext(); ) {
                String path = it.next();
                JSONObject info = files.optJSONObject(path);
                if (info == null) {
                    continue;
                }
                try {
                    info.put("group", group);
                } catch (JSONException ignored) {
                }
                map.put(path, new NXPatcher.File(path, info));
            }
        }
        _files.put(group, map);
    }

    JSONObject toJson() {
        return _json;
    }

    Map<String, NXPatcher.File> getDownloadTargetFiles() {
        return _downloadTargetFiles;
    }

    Map<String, Map<String, NXPatcher.File>> getFiles() {
        return _files;
    }

    List<String> getSortedDownloadFiles() {
        return _sortedDownloadFiles;
    }

    boolean hasGroup(String group) {
        return _files.containsKey(group);
    }

    long getDownloadedSize() {
        return _downloadedSize;
    }

    int getDownloadedFileCount() {
        return _downloadedFileCount;
    }

    long getTotalSize() {
        return _totalSize;
    }

    int getTotalCount() {
        return _totalCount;
    }

    int getPatchVersion() {
        return _json.optInt("patch_version");
    }

    int getEvePatchVersion() {
        JSONObject eve = _json.optJSONObject("eve_data");
        return eve != null && eve.has("patch_version") ? eve.optInt("patch_version") : _json.optInt("eve_patch_version");
    }

    String getPatchFileBaseUrl() {
        return _json.optString("base_url");
    }

    /** Fetches the file lists on the calling thread. */
    void downloadPatchData(Context context, CompleteDownloadPatchDataHandler handler) {
        NXResponse response = NXNetwork.send(_json.optString("data_url"), NXNetwork.Methods.GET, null);
        if (response.getError() != null || response.getData() == null || response.getData().optJSONObject("groups") == null) {
            NXLog.e("Patch data download failed: " + (response.getError() == null ? "no groups" : response.getError().getMessage()));
            handler.onComplete(response.getStatus() == 0 && response.getError() != null && response.getError().getCode() == NXPatcher.Error.CodeNoConnection
                    ? NXPatcher.Error.connectionError() : NXPatcher.Error.createPatchDataFailed());
            return;
        }
        try {
            _json.put("data", response.getData());
        } catch (JSONException ignored) {
        }
        JSONObject groups = response.getData().optJSONObject("groups");
        for (Iterator<String> it = groups.keys(); it.hasNext(); ) {
            String group = it.next();
            addGroup(group, groups.optJSONObject(group));
        }
        handler.onComplete(null);
    }

    /** Fetches the EVE list on the calling thread; a patch without one completes at once. */
    void downloadEveResourceData(Context context, CompleteDownloadPatchDataHandler handler) {
        String url = _json.optString("eve_data_url");
        if (url.isEmpty()) {
            handler.onComplete(null);
            return;
        }
        NXResponse response = NXNetwork.send(url, NXNetwork.Methods.GET, null);
        if (response.getError() != null || response.getData() == null) {
            handler.onComplete(NXPatcher.Error.createPatchDataFailed());
            return;
        }
        try {
            _json.put("eve_data", response.getData());
        } catch (JSONException ignored) {
        }
        addGroup(NXPatcher.EVE_RESOURCE_GROUP_NAME, response.getData().optJSONObject("files"));
        handler.onComplete(null);
    }

    /**
     * Compares the local files of the groups with the patch, on the calling thread. A file is up
     * to date when the resource copy has the patch's size and hash (the hash saved at download
     * time unless verify is set or none was saved). Files fully downloaded into temp count as
     * downloaded and are not targets; the rest become targets, as a diff when an old copy matches
     * the diff's source and diffs can be decoded. Bytes already in temp are counted, and the
     * downloader resumes from them.
     */
    void analyze(Context context, Set<String> groupList, boolean verify, IAnalyzeProgressHandler handler) {
        Map<String, NXPatcher.File> targets = new LinkedHashMap<>();
        Map<String, String> savedHashes = NXFileManager.loadPatchFilesHash(context);
        long downloadedSize = 0, totalSize = 0, previousSize = 0;
        int downloadedCount = 0, totalCount = 0;

        List<NXPatcher.File> files = filesOf(groupList);
        int progress = 0;
        for (NXPatcher.File file : files) {
            handler.onProgress(++progress, files.size());
            if (isInstalled(context, file, verify, savedHashes)) {
                continue;
            }
            file.setBDiffFile(null);
            File old = NXFileManager.getResourceFilePath(context, file.getPath());
            String from = file.getDiffFromHash();
            if (NXPatcher.isXDeltaAvailable() && from != null && old.isFile() && from.equalsIgnoreCase(NXFileManager.md5(old))) {
                file.useDiff();
                file.setFileState(NXPatcherFile.FileState.NeedBDiffDownload);
            } else {
                file.setFileState(NXPatcherFile.FileState.NeedResourceDownload);
            }
            NXPatcherFileBase fetched = file.getBDiffFile() != null ? file.getBDiffFile() : file;
            long have = NXFileManager.getFileSizeInTemp(context, file.getGroupName(), fetched.getPath());
            totalSize += fetched.getSize();
            totalCount++;
            File temp = NXFileManager.getTempFileDownloadPath(context, NXFileManager.pathCombine(file.getGroupName(), file.getPath()));
            if (file.getBDiffFile() == null && have == file.getSize() && file.getHash().equalsIgnoreCase(NXFileManager.md5(temp))) {
                downloadedSize += have;
                downloadedCount++;
                previousSize += have;
                continue;
            }
            if (file.getBDiffFile() == null && have >= file.getSize()) {
                // A full temp copy whose hash does not match is fetched again from the start.
                temp.delete();
                have = 0;
            }
            have = Math.min(have, fetched.getSize());
            fetched.setDownloaded(have);
            downloadedSize += have;
            previousSize += have;
            targets.put(file.getPath(), file);
        }

        _downloadTargetFiles = targets;
        _sortedDownloadFiles.clear();
        _sortedDownloadFiles.addAll(targets.keySet());
        _downloadedSize = downloadedSize;
        _downloadedFileCount = downloadedCount;
        _totalSize = totalSize;
        _totalCount = totalCount;
        handler.onComplete(previousSize);
    }

    /** True when every file of the groups is in the resource directory with the patch's size and hash. */
    boolean validate(Context context, Set<String> groupList, boolean full, IValidateProgressHandler handler) {
        Map<String, String> savedHashes = NXFileManager.loadPatchFilesHash(context);
        List<NXPatcher.File> files = filesOf(groupList);
        boolean valid = true;
        int progress = 0;
        for (NXPatcher.File file : files) {
            if (handler != null) {
                handler.onProgress(++progress, files.size());
            }
            if (!isInstalled(context, file, full, savedHashes)) {
                NXLog.w("Invalid resource: " + file.getPath());
                // Its saved hash is void, so a later check without verify does not trust it.
                NXFileManager.savePatchFilesHash(context, Collections.singletonMap(file.getPath(), ""));
                valid = false;
                if (!full) {
                    break;
                }
            }
        }
        return valid;
    }

    private List<NXPatcher.File> filesOf(Set<String> groupList) {
        List<NXPatcher.File> files = new ArrayList<>();
        for (String group : new TreeSet<>(groupList)) {
            Map<String, NXPatcher.File> groupFiles = _files.get(group);
            if (groupFiles != null) {
                files.addAll(groupFiles.values());
            }
        }
        return files;
    }

    private static boolean isInstalled(Context context, NXPatcher.File file, boolean verify, Map<String, String> savedHashes) {
        File resource = NXFileManager.getResourceFilePath(context, file.getPath());
        if (!resource.isFile() || resource.length() != file.getSize()) {
            return false;
        }
        String saved = savedHashes.get(file.getPath());
        if (!verify && saved != null) {
            return saved.equalsIgnoreCase(file.getHash());
        }
        return file.getHash().equalsIgnoreCase(NXFileManager.md5(resource));
    }
}
