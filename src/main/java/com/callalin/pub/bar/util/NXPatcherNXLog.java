package com.callalin.pub.bar.util;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

/**
 * Patch events for the platform's NX log. The log module is optional and reached by name, so the
 * patcher runs without it; then nothing is sent.
 */
public class NXPatcherNXLog {
    private static final NXPatcherNXLog INSTANCE = new NXPatcherNXLog();
    private static final String NXLOG_CLASS = "com.callalin.platform.stat.NXPNXLog";

    public static NXPatcherNXLog getInstance() {
        return INSTANCE;
    }

    /** The log class sets itself up when first loaded, which must happen on the main thread. */
    private void send(String type, JSONObject data) {
        new Handler(Looper.getMainLooper()).post(() -> sendOnMainThread(type, data));
    }

    private void sendOnMainThread(String type, JSONObject data) {
        Object log = NXReflection.readField(NXLOG_CLASS, "INSTANCE");
        if (log == null) {
            return;
        }
        try {
            log.getClass().getMethod("sendNXLog", String.class, String.class).invoke(log, type, data.toString());
        } catch (Throwable ignored) {
        }
    }

    public void sendDownloadStartNXLog(long downloadedSize, int totalCount, long freeSpace, Set<String> groups) {
        try {
            JSONObject data = new JSONObject();
            data.put("downloaded_size", downloadedSize);
            data.put("total_count", totalCount);
            data.put("free_space", freeSpace);
            data.put("groups", new JSONArray(groups));
            send("PatchDownloadStart", data);
        } catch (JSONException ignored) {
        }
    }

    public void sendLocalPushNXLog(String appName, String message) {
        try {
            send("PatchLocalPush", new JSONObject().put("app_name", appName).put("message", message));
        } catch (JSONException ignored) {
        }
    }

    public void sendDownloadCompletePushNXLog() {
        send("PatchDownloadCompletePush", new JSONObject());
    }
}
