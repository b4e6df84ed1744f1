package com.callalin.pub.bar;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;

import java.util.Locale;
import java.util.Set;

/** Facts about the app, the device and the installed patch versions. */
class NXSystemInfo {
    static final String SDK_VERSION = "1.0.0";
    static final String PREFS_VERSION = "nxpub_version";
    static final String DOWNLOADING_SUFFIX = "_downloading_version";
    private static final String INSTALLED_SUFFIX = "_patch_version";

    interface GAIDHandler {
        void onResult(String adid);
    }

    /** The advertising id comes from Google Play services, which this SDK does not bundle: null. */
    static void getGAID(Context context, GAIDHandler handler) {
        handler.onResult(null);
    }

    static String getModel() {
        return Build.MODEL;
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    static String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /** The store that installed the app: google, one, galaxy, or google when unknown. */
    static String getMarket(Context context) {
        String installer = null;
        try {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception ignored) {
        }
        if ("com.skt.skaf.A000Z00040".equals(installer)) {
            return "one";
        }
        if ("com.sec.android.app.samsungapps".equals(installer)) {
            return "galaxy";
        }
        return "google";
    }

    static String getAppId(Context context) {
        return context.getPackageName();
    }

    static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    static String getSdkVersion() {
        return SDK_VERSION;
    }

    /** A system property, "" when unset or unreadable. */
    static String getSystemProp(String name) {
        try {
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, name);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    static Intent getBatteryStatus(Context context) {
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    static int getBatteryState(Intent battery) {
        return battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    }

    /** Percent, -1 when unknown. */
    static float getBatteryLevel(Intent battery) {
        if (battery == null) {
            return -1f;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1f : level * 100f / scale;
    }

    static long getFreeMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.availMem;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    static int getBuildNumber(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    static String getBuildVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    static int getPatchVersion(Context context, String group) {
        return getPreferences(context, PREFS_VERSION).getInt(group + INSTALLED_SUFFIX, 0);
    }

    static void setPatchVersion(Context context, String group, int version) {
        getPreferences(context, PREFS_VERSION).edit().putInt(group + INSTALLED_SUFFIX, version).commit();
    }

    static int getPatchDownloadingVersion(Context context, String group) {
        return getPreferences(context, PREFS_VERSION).getInt(group + DOWNLOADING_SUFFIX, 0);
    }

    static boolean setPatchDownloadingVersions(Context context, int version, Set<String> groups) {
        SharedPreferences.Editor editor = getPreferences(context, PREFS_VERSION).edit();
        for (String group : groups) {
            editor.putInt(group + DOWNLOADING_SUFFIX, version);
        }
        return editor.commit();
    }

    /** The lowest installed patch version among the groups, 0 without groups. */
    static int getMinimumPatchVersion(Context context, String[] groups) {
        if (context == null || groups == null || groups.length == 0) {
            return 0;
        }
        int min = Integer.MAX_VALUE;
        for (String group : groups) {
            min = Math.min(min, getPatchVersion(context, group));
        }
        return min;
    }

    /** Opens Config.marketUrl, or the store page of this app. */
    static boolean goToMarket(Context context) {
        String url = NXPatcher.getConfig().getMarketUrl();
        if (url == null || url.isEmpty()) {
            url = "market://details?id=" + context.getPackageName();
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            NXLog.e("No app opens " + url);
            return false;
        }
    }

    /** A connected network, and an unmetered one unless Config allows cellular. */
    @SuppressWarnings("deprecation")
    static boolean isAvailableNetworkStateWithConfig(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return NXPatcher.getConfig().getAllowCellular() || info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET;
    }

    static SharedPreferences getPreferences(Context context, String name) {
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Clears the download-start figures once the download service has read them. */
    static void clearPreferences(Context context) {
        NXFileManager.clearPrevPatchInformation(context);
    }
}
