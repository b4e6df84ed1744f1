package com.callalin.pub.bar;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Reports what the patcher does to the patch server's report API, one JSON event per call:
 * {"event", "time", "app_id", "sdk_version", "build_number", "resource_uuid", "device", ...}.
 * Sending is fire-and-forget; without a context or a server nothing is sent.
 */
class NXReport {
    private static final NXReport INSTANCE = new NXReport();

    private Context _context;
    private NXDeviceInfo _deviceInfo;
    private long _sizeReal;
    private long _sizeAtLastSpeedReport;
    private long _timeOfLastSpeedReport = System.currentTimeMillis();

    static NXReport getInstance() {
        return INSTANCE;
    }

    synchronized void init(Context context) {
        _context = context.getApplicationContext();
        _deviceInfo = new NXDeviceInfo(_context);
    }

    private synchronized Context contextOf(Context context) {
        if (context != null) {
            return context.getApplicationContext();
        }
        return NXPatcher.getContext() != null ? NXPatcher.getContext() : _context;
    }

    private void send(Context context, String event, Object... fields) {
        Context ctx = contextOf(context);
        if (ctx == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("time", System.currentTimeMillis());
            json.put("app_id", NXRequest.appIdOf(ctx));
            json.put("sdk_version", NXSystemInfo.getSdkVersion());
            json.put("build_number", NXSystemInfo.getBuildNumber(ctx));
            json.put("resource_uuid", NXFileManager.checkResourceUUID(ctx));
            synchronized (this) {
                if (_deviceInfo != null) {
                    _deviceInfo.setCurrentDeviceStatus(ctx);
                    json.put("device", _deviceInfo.toJsonObject());
                }
            }
            for (int i = 0; i + 1 < fields.length; i += 2) {
                Object value = fields[i + 1];
                if (value instanceof NXPatcher.Error) {
                    value = ((NXPatcher.Error) value).toJson();
                }
                json.put((String) fields[i], value);
            }
            new NXRequest<>(ctx, NXService.PATCH, NXServiceAPIPatch.REPORT, NXNetwork.Methods.POST, new NXRequest.JsonBody(json), null).execute(ctx);
        } catch (JSONException e) {
            NXLog.e("Report " + event + " not sent: " + e.getMessage());
        }
    }

    private static JSONArray array(String[] values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String v : values) {
                array.put(v);
            }
        }
        return array;
    }

    void reportInit(Context context) {
        send(context, "init", "config", NXPatcher.getConfig().toJson());
    }

    void reportInitResult(Context context, boolean success, NXPatcher.Error error) {
        send(context, "init_result", "success", success, "error", error);
    }

    void reportCheckBuild(Context context) {
        send(context, "check_build");
    }

    void reportCheckBuildResult(Context context, NXPatcher.BuildStatus status, NXPatcher.Error error, String apiInfo) {
        send(context, "check_build_result", "build_status", status == null || status.getStatus() == null ? null : status.getStatus().getCode(), "api_info", apiInfo, "error", error);
    }

    void reportCheckPatchVersion(Context context, String[] groups) {
        send(context, "check_patch_version", "groups", array(groups));
    }

    void reportCheckPatchVersionResult(Context context, NXPatcher.PatchStatus status, int minPatchVersion, NXPatcher.Error error) {
        send(context, "check_patch_version_result", "patch_status", status == null || status.getStatus() == null ? null : status.getStatus().getCode(), "min_patch_version", minPatchVersion, "error", error);
    }

    void reportCheckResource(Context context, boolean verify, String[] groups) {
        send(context, "check_resource", "verify", verify, "groups", array(groups));
    }

    void reportCheckResourceResult(Context context, NXPatcher.PatchStatus status, NXPatcher.DownloadInformation info, NXPatcher.Error error) {
        send(context, "check_resource_result", "patch_status", status == null || status.getStatus() == null ? null : status.getStatus().getCode(),
                "total_byte", info == null ? null : info.getTotalByte(), "downloaded_byte", info == null ? null : info.getDownloadedByte(), "error", error);
    }

    void reportValidateResource(Context context) {
        send(context, "validate_resource");
    }

    void reportValidateResourceResult(Context context, NXPatcher.Error error) {
        send(context, "validate_resource_result", "error", error);
    }

    void reportDownloadStart(Context context) {
        synchronized (this) {
            _sizeReal = 0;
            _sizeAtLastSpeedReport = 0;
            _timeOfLastSpeedReport = System.currentTimeMillis();
        }
        send(context, "download_start");
    }

    /** Adds the figures storeDownloadingInfo saved when the download started. */
    void reportDownloadResult(Context context, int version, JSONArray appStates, NXPatcher.Error error) {
        Context ctx = contextOf(context);
        if (ctx == null) {
            return;
        }
        SharedPreferences pref = NXSystemInfo.getPreferences(ctx, "nxpub");
        long start = pref.getLong("start_time", 0);
        long sizeReal;
        synchronized (this) {
            sizeReal = _sizeReal;
        }
        send(ctx, "download_result", "patch_version", version, "app_states", appStates, "error", error,
                "elapsed_ms", start > 0 ? System.currentTimeMillis() - start : 0,
                "total_size", pref.getLong("total_size", 0), "prev_downloaded_size", pref.getLong("prev_downloaded_size", 0),
                "downloaded_size_real", sizeReal);
    }

    /** Lists the EVE files that failed. */
    void reportEveErrorResult(Map<String, NXPatcher.File> files, int evePatchVersion) {
        JSONArray failed = new JSONArray();
        if (files != null) {
            for (NXPatcher.File file : files.values()) {
                if (NXPatcher.EVE_RESOURCE_GROUP_NAME.equals(file.getGroupName()) && file.getFileState() == NXPatcherFile.FileState.DownloadFail) {
                    failed.put(file.getPath());
                }
            }
        }
        if (failed.length() > 0) {
            send(null, "eve_error_result", "eve_patch_version", evePatchVersion, "files", failed);
        }
    }

    /** Bytes per second since the last speed report. */
    void reportDownloadSpeed(boolean isFinal) {
        long bytes, millis;
        synchronized (this) {
            long now = System.currentTimeMillis();
            bytes = _sizeReal - _sizeAtLastSpeedReport;
            millis = Math.max(1, now - _timeOfLastSpeedReport);
            _sizeAtLastSpeedReport = _sizeReal;
            _timeOfLastSpeedReport = now;
        }
        send(null, "download_speed", "final", isFinal, "bytes", bytes, "bytes_per_second", bytes * 1000 / millis);
    }

    /** The bytes this download run has received so far. */
    synchronized void saveDownloadSizeReal(long size) {
        _sizeReal = size;
    }

    void reportError(String message, String stack) {
        send(null, "error", "message", message, "stack", stack);
    }

    void reportWiFiNotification(Context context) {
        send(context, "wifi_notification");
    }

    void reportWiFiNotificationResult(Context context, boolean shown, boolean notForeground) {
        send(context, "wifi_notification_result", "shown", shown, "not_foreground", notForeground);
    }
}
