package com.callalin.pub.bar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The servers the patcher talks to. Each base URL is a setting of the host app: a meta-data entry
 * of its manifest's application element, such as
 * {@code <meta-data android:name="com.callalin.pub.bar.PATCH_SERVER_URL" android:value="https://..."/>}.
 */
enum NXService {
    PATCH("com.callalin.pub.bar.PATCH_SERVER_URL");

    private final String _settingName;

    NXService(String settingName) {
        _settingName = settingName;
    }

    /** Null when the host has not set the server; a trailing slash is dropped. */
    String getBaseUrl(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String url = info.metaData == null ? null : info.metaData.getString(_settingName);
            if (url == null || url.isEmpty()) {
                return null;
            }
            return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        } catch (Exception e) {
            return null;
        }
    }
}
