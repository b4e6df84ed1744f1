package com.callalin.pub.bar;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Files and saved state of the patcher. Under the app's files directory, "nxpatch/" holds
 * "resource/" (the patched files, unless Config.fileRoot names another root), "temp/<group>/"
 * (downloads in progress) and "patch/" (patch data, file hashes and the download list).
 * Small values live in the "nxpub_patch" preferences.
 */
class NXFileManager {
    private static final String PREFS = "nxpub_patch";
    private static final String PREFS_PREV = "nxpub_prev";
    private static final String PATCH_STABLE = "patch.json";
    private static final String PATCH_TEMP = "patch_temp.json";
    private static final String FILES_HASH = "files_hash.json";
    private static final String DOWNLOAD_FILES = "download_files.json";

    /** The resource root in use; reset so the next call takes Config.fileRoot again. */
    private static File _resourceDirectory = null;

    static synchronized void resetDefaultDirectory() {
        _resourceDirectory = null;
    }

    private static File root(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), "nxpatch");
    }

    private static File patchDir(Context context) {
        File dir = new File(root(context), "patch");
        dir.mkdirs();
        return dir;
    }

    private static File tempDir(Context context) {
        return new File(root(context), "temp");
    }

    private static SharedPreferences prefs(Context context) {
        return NXSystemInfo.getPreferences(context, PREFS);
    }

    /** Null when the directory can't be created. */
    static synchronized File getResourceDirectoryPath(Context context) {
        if (_resourceDirectory == null) {
            File configured = NXPatcher.getConfig().getFileRoot();
            _resourceDirectory = configured != null ? configured : new File(root(context), "resource");
        }
        if (!_resourceDirectory.isDirectory() && !_resourceDirectory.mkdirs()) {
            return null;
        }
        return _resourceDirectory;
    }

    static File getResourceFilePath(Context context, String path) {
        File dir = getResourceDirectoryPath(context);
        return new File(dir != null ? dir : new File(root(context), "resource"), path);
    }

    /**
     * The absolute path of a patched file; a file not patched is looked up in the streaming assets
     * path. Null when neither has it.
     */
    static String getFilePath(Context context, String path) {
        File file = getResourceFilePath(context, path);
        if (file.isFile()) {
            return file.getAbsolutePath();
        }
        String assets = NXPatcher.getConfig().getStreamingAssetsPath();
        if (assets != null && new File(assets, path).isFile()) {
            return new File(assets, path).getAbsolutePath();
        }
        return null;
    }

    /** The temp file for "group/path"; its folder is created. */
    static File getTempFileDownloadPath(Context context, String tag) {
        File file = new File(tempDir(context), tag);
        file.getParentFile().mkdirs();
        return file;
    }

    static String pathCombine(String first, String second) {
        return first.endsWith("/") ? first + second : first + "/" + second;
    }

    /** Every file under dir, recursively. */
    static List<File> getListFiles(File dir) {
        List<File> list = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    list.addAll(getListFiles(child));
                } else {
                    list.add(child);
                }
            }
        }
        return list;
    }

    /** 0 when the resource directory can't be created. */
    static long getFreeSpace(Context context) {
        File dir = getResourceDirectoryPath(context);
        return dir == null ? 0 : dir.getUsableSpace();
    }

    static long getFileSizeInTemp(Context context, String group, String path) {
        File file = new File(tempDir(context), pathCombine(group, path));
        return file.isFile() ? file.length() : 0;
    }

    static String getStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    static void deleteAllTemp(Context context) {
        deleteRecursive(tempDir(context));
    }

    /** Removes the patch data, the saved hashes and the installed patch versions. */
    static void deletePatch(Context context) {
        deleteRecursive(patchDir(context));
        deletePatchVersionMap(context);
    }

    static void deleteResource(Context context) {
        File dir = getResourceDirectoryPath(context);
        if (dir != null) {
            deleteRecursive(dir);
        }
    }

    static void deletePatchVersionMap(Context context) {
        NXSystemInfo.getPreferences(context, NXSystemInfo.PREFS_VERSION).edit().clear().commit();
    }

    static void deleteDownloadFilesInfo(Context context) {
        new File(patchDir(context), DOWNLOAD_FILES).delete();
    }

    static void deleteDownloadingGroupName(Context context) {
        prefs(context).edit().remove("downloading_group").commit();
    }

    static void deleteTempGroup(Context context, String group) {
        deleteRecursive(new File(tempDir(context), group));
    }

    static void deleteTempFile(Context context, String tag) {
        new File(tempDir(context), tag).delete();
    }

    static void deleteResourceFile(Context context, String path) {
        getResourceFilePath(context, path).delete();
    }

    /** Deletes every resource file whose relative path is not in paths. */
    static void deleteFilesNotIn(Context context, Set<String> paths) {
        File dir = getResourceDirectoryPath(context);
        if (dir == null) {
            return;
        }
        String prefix = dir.getAbsolutePath() + File.separator;
        for (File file : getListFiles(dir)) {
            String relative = file.getAbsolutePath().substring(prefix.length()).replace(File.separatorChar, '/');
            if (!paths.contains(relative)) {
                NXLog.d("Not in patch, deleted: " + relative);
                file.delete();
            }
        }
    }

    /** A patched file makes its copy in the streaming assets path redundant. */
    static void deleteFileAlreadyInStreamingAssetsPath(Context context, NXPatcher.File file) {
        String assets = NXPatcher.getConfig().getStreamingAssetsPath();
        if (assets != null) {
            new File(assets, file.getPath()).delete();
        }
    }

    static void moveTempFileToResource(Context context, String group, String path) {
        File temp = new File(tempDir(context), pathCombine(group, path));
        if (!temp.isFile()) {
            return;
        }
        File target = getResourceFilePath(context, path);
        target.getParentFile().mkdirs();
        target.delete();
        if (!temp.renameTo(target)) {
            NXLog.e("Can't move " + temp + " to " + target);
        }
    }

    /**
     * Moves every finished temp file of the groups into the resource directory (leftover diffs are
     * dropped) and makes each group's downloading version its installed version.
     */
    static void moveTempDownloadToResourceByGroupList(Context context, Set<String> groupList) {
        for (String group : groupList) {
            File groupDir = new File(tempDir(context), group);
            String prefix = groupDir.getAbsolutePath() + File.separator;
            for (File file : getListFiles(groupDir)) {
                if (file.getName().endsWith(NXPatcherFile.DIFF_SUFFIX)) {
                    file.delete();
                    continue;
                }
                moveTempFileToResource(context, group, file.getAbsolutePath().substring(prefix.length()).replace(File.separatorChar, '/'));
            }
            deleteRecursive(groupDir);
            int version = NXSystemInfo.getPatchDownloadingVersion(context, group);
            if (version > 0) {
                NXSystemInfo.setPatchVersion(context, group, version);
                saveTempPatchVersion(context, 0, group);
            }
        }
    }

    static void moveTempPatchToStable(Context context) {
        File temp = new File(patchDir(context), PATCH_TEMP);
        if (temp.isFile()) {
            File stable = new File(patchDir(context), PATCH_STABLE);
            stable.delete();
            temp.renameTo(stable);
        }
    }

    private static boolean writeText(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            NXLog.e("Can't write " + file + ": " + e.getMessage());
            return false;
        }
    }

    private static String readText(File file) {
        try {
            return file.isFile() ? new String(NXNetwork.readAll(new FileInputStream(file)), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    static boolean saveDownloadFilesInfo(Context context, List<NXPatcher.File> files) {
        try {
            JSONArray array = new JSONArray();
            for (NXPatcher.File file : files) {
                array.put(file.toJson());
            }
            return writeText(new File(patchDir(context), DOWNLOAD_FILES), array.toString());
        } catch (JSONException e) {
            return false;
        }
    }

    /** Null when no list was saved or it can't be read. */
    static List<NXPatcher.File> loadDownloadFilesInfo(Context context) {
        String text = readText(new File(patchDir(context), DOWNLOAD_FILES));
        if (text == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(text);
            List<NXPatcher.File> files = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                files.add(NXPatcherFile.fromJson(array.getJSONObject(i)));
            }
            return files;
        } catch (JSONException e) {
            return null;
        }
    }

    static void saveDownloadingGroupList(Context context, Set<String> groups) {
        prefs(context).edit().putStringSet("downloading_group", new HashSet<>(groups)).commit();
    }

    static Set<String> loadDownloadingGroupList(Context context) {
        return new HashSet<>(prefs(context).getStringSet("downloading_group", new HashSet<>()));
    }

    static boolean savePatch(Context context, NXPatcher.Patch patch, boolean temp) {
        return patch != null && writeText(new File(patchDir(context), temp ? PATCH_TEMP : PATCH_STABLE), patch.toJson().toString());
    }

    static NXPatcherPatch loadPatch(Context context, boolean temp) {
        String text = readText(new File(patchDir(context), temp ? PATCH_TEMP : PATCH_STABLE));
        try {
            return text == null ? null : new NXPatcher.Patch(context, new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    static void savePrevPatchInformation(Context context, Map<String, Object> info) {
        SharedPreferences.Editor editor = NXSystemInfo.getPreferences(context, PREFS_PREV).edit();
        for (Map.Entry<String, Object> entry : info.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value != null) {
                editor.putString(entry.getKey(), value.toString());
            }
        }
        editor.commit();
    }

    /** The saved sizes as Long, the count as Integer, absent values as 0. */
    static Map<String, Object> loadPrevPatchInformation(Context context) {
        SharedPreferences pref = NXSystemInfo.getPreferences(context, PREFS_PREV);
        Map<String, Object> info = new HashMap<>();
        info.put(NXPatcherDownloadService.PATCH_SIZE_TOTAL, pref.getLong(NXPatcherDownloadService.PATCH_SIZE_TOTAL, 0L));
        info.put(NXPatcherDownloadService.PREV_DOWNLOADED_SIZE, pref.getLong(NXPatcherDownloadService.PREV_DOWNLOADED_SIZE, 0L));
        info.put(NXPatcherDownloadService.PREV_DOWNLOADED_COUNT, pref.getInt(NXPatcherDownloadService.PREV_DOWNLOADED_COUNT, 0));
        info.put(NXPatcherDownloadService.HANDLER_CLASS_NAME, pref.getString(NXPatcherDownloadService.HANDLER_CLASS_NAME, null));
        return info;
    }

    static void clearPrevPatchInformation(Context context) {
        NXSystemInfo.getPreferences(context, PREFS_PREV).edit().clear().commit();
    }

    /** Adds the hashes to the saved ones. */
    static void savePatchFilesHash(Context context, Map<String, String> hashes) {
        Map<String, String> all = loadPatchFilesHash(context);
        all.putAll(hashes);
        writeText(new File(patchDir(context), FILES_HASH), new JSONObject(all).toString());
    }

    static Map<String, String> loadPatchFilesHash(Context context) {
        Map<String, String> hashes = new HashMap<>();
        String text = readText(new File(patchDir(context), FILES_HASH));
        if (text != null) {
            try {
                JSONObject json = new JSONObject(text);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    hashes.put(key, json.getString(key));
                }
            } catch (JSONException ignored) {
            }
        }
        return hashes;
    }

    static void saveTempPatchVersion(Context context, int version, String group) {
        NXSystemInfo.getPreferences(context, NXSystemInfo.PREFS_VERSION).edit().putInt(group + NXSystemInfo.DOWNLOADING_SUFFIX, version).commit();
    }

    /** Nothing is left to download: a patch saved for a download becomes the stable one. */
    static void setTempPatchVersionAlreadyExistInPatch(Context context) {
        moveTempPatchToStable(context);
    }

    static int loadObbVersion(Context context) {
        return prefs(context).getInt("obb_version", 0);
    }

    static void saveObbVersion(Context context, int version) {
        prefs(context).edit().putInt("obb_version", version).commit();
    }

    /** Gives the installed resources an id, made once, that reports carry. */
    static String checkResourceUUID(Context context) {
        String uuid = prefs(context).getString("resource_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs(context).edit().putString("resource_uuid", uuid).commit();
        }
        return uuid;
    }

    /** The finished temp copy, or failing that the resource copy, has the file's size (and hash). */
    static boolean fileExistsOnTempAndResourcePath(Context context, NXPatcherFile file, boolean checkHash) {
        File temp = new File(tempDir(context), pathCombine(file.getGroupName(), file.getPath()));
        File resource = getResourceFilePath(context, file.getPath());
        for (File f : new File[]{temp, resource}) {
            if (f.isFile() && f.length() == file.getSize() && (!checkHash || file.getHash().equalsIgnoreCase(md5(f)))) {
                return true;
            }
        }
        return false;
    }

    static boolean xd3FileExists(Context context, NXPatcherFile file) {
        if (file.getBDiffFile() == null) {
            return false;
        }
        File diff = new File(tempDir(context), pathCombine(file.getGroupName(), file.getBDiffFile().getPath()));
        return diff.isFile() && diff.length() == file.getBDiffFile().getSize();
    }

    /**
     * Applies the downloaded diff to the resource copy, writing the new file into temp. True when
     * the result has the file's hash; the diff is then deleted.
     */
    static boolean xdelta3Decoding(Context context, NXPatcherFile file) {
        if (file.getBDiffFile() == null) {
            return false;
        }
        File source = getResourceFilePath(context, file.getPath());
        File diff = new File(tempDir(context), pathCombine(file.getGroupName(), file.getBDiffFile().getPath()));
        File target = getTempFileDownloadPath(context, pathCombine(file.getGroupName(), file.getPath()));
        if (!XDelta3Patcher.decode(source.getAbsolutePath(), diff.getAbsolutePath(), target.getAbsolutePath())
                || !file.getHash().equalsIgnoreCase(md5(target))) {
            NXLog.e("Diff decoding failed: " + file.getPath());
            target.delete();
            return false;
        }
        diff.delete();
        return true;
    }
}
