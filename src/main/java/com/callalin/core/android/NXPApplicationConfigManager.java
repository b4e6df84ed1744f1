package com.callalin.core.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK settings of the host app. They are read from the application's manifest meta-data
 * (keys "com.callalin.platform.&lt;name&gt;", server base URLs under
 * "com.callalin.platform.server.&lt;ServerType&gt;") when {@link #initialize(Context)} runs, and a
 * host or test may set them with {@link #setSetting} and {@link #setServerURL}.
 */
public class NXPApplicationConfigManager implements NXPApplicationConfigInterface {
    public static final String META_DATA_PREFIX = "com.callalin.platform.";
    public static final String SERVER_PREFIX = "server.";

    private static final NXPApplicationConfigManager instance = new NXPApplicationConfigManager();

    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private volatile Context applicationContext;

    public static NXPApplicationConfigManager getInstance() {
        return instance;
    }

    /**
     * Keeps the application context, loads the manifest settings and hands the Application to
     * the lifecycle managers.
     */
    public void initialize(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        applicationContext = appContext;
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    Object value = metaData.get(key);
                    if (key.startsWith(META_DATA_PREFIX) && value != null) {
                        settings.putIfAbsent(key.substring(META_DATA_PREFIX.length()), String.valueOf(value));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // no meta-data: settings stay as set by code
        }
        if (appContext instanceof Application) {
            NXPApplicationLifeCycleManager.getInstance().onApplicationCreated((Application) appContext);
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setSetting(String name, String value) {
        if (value == null) {
            settings.remove(name);
        } else {
            settings.put(name, value);
        }
    }

    public String getSetting(String name, String defaultValue) {
        String value = settings.get(name);
        return value != null ? value : defaultValue;
    }

    private boolean getBoolean(String name) {
        return Boolean.parseBoolean(getSetting(name, "false"));
    }

    private List<String> getList(String name) {
        String value = settings.get(name);
        if (value == null || value.isEmpty()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (String item : Arrays.asList(value.split(","))) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    public void setServerURL(ServerType serverType, String baseUrl) {
        setSetting(SERVER_PREFIX + serverType.name(), baseUrl);
    }

    /** Base URL of the server, with no trailing slash; "" when not set. */
    public String getServerURL(ServerType serverType) {
        String url = getSetting(SERVER_PREFIX + serverType.name(), "");
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public String getServiceId() {
        return getSetting("serviceId", "");
    }

    public String getStoreType() {
        return getSetting("storeType", "");
    }

    public ServerEnvironment getServerEnvironment() {
        try {
            return ServerEnvironment.valueOf(getSetting("serverEnvironment", ServerEnvironment.Live.name()));
        } catch (IllegalArgumentException e) {
            return ServerEnvironment.Live;
        }
    }

    public String getAnalyticsServiceID() {
        return settings.get("analyticsServiceID");
    }

    public String getAnalyticsRegionHost() {
        return getSetting("analyticsRegionHost", "");
    }

    public String getAnalyticsCustomConfig() {
        return getSetting("analyticsCustomConfig", "");
    }

    public Object getAnalyticsOfflineMode() {
        String value = settings.get("analyticsOfflineMode");
        return value == null ? null : Boolean.parseBoolean(value);
    }

    public List<String> getNxLogFieldFilterTypeExclude() {
        return getList("nxLogFieldFilterTypeExclude");
    }

    public List<String> getNxLogFieldFilterTypeHashing() {
        return getList("nxLogFieldFilterTypeHashing");
    }

    public List<String> getNxLogFieldFilterTypeMasking() {
        return getList("nxLogFieldFilterTypeMasking");
    }

    public boolean getNexonEventKeysDebugMode() {
        return getBoolean("eventKeysDebugMode");
    }

    public boolean getLogoutPopupEnabled() {
        return getBoolean("logoutPopupEnabled");
    }

    public boolean getGuestLoginAlertEnabled() {
        return getBoolean("guestLoginAlertEnabled");
    }

    public boolean getDeleteUserOnInitialize() {
        return getBoolean("deleteUserOnInitialize");
    }

    public boolean getNexonAccountWithdrawalEnabled() {
        return getBoolean("accountWithdrawalEnabled");
    }

    public boolean getWebViewTimerEnabled() {
        return getBoolean("webViewTimerEnabled");
    }

    public String getCompanyName(String defaultValue) {
        return getSetting("companyName", defaultValue);
    }

    public String getNaverOAuthClientId() {
        return getSetting("naverOAuthClientId", "");
    }

    public String getNaverOAuthClientSecret() {
        return getSetting("naverOAuthClientSecret", "");
    }

    public String getNaverOAuthClientName() {
        return getSetting("naverOAuthClientName", "");
    }
}
