package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import com.callalin.core.android.NXPApplicationConfigManager;
import java.util.Locale;
import java.util.UUID;

/**
 * The SDK's common preferences, kept in the SharedPreferences "NXToyCommonPreference" of the
 * application context given to NXPApplicationConfigManager.initialize.
 */
public class NXToyCommonPreferenceController {
    public static final String PREFERENCE_NAME = "NXToyCommonPreference";

    private static final NXToyCommonPreferenceController instance = new NXToyCommonPreferenceController();

    public static NXToyCommonPreferenceController getInstance() {
        return instance;
    }

    /** The preference store, or null before the SDK has an application context. */
    public SharedPreferences getPreference() {
        Context context = NXPApplicationConfigManager.getInstance().getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key, String defaultValue) {
        SharedPreferences preference = getPreference();
        return preference == null ? defaultValue : preference.getString(key, defaultValue);
    }

    private void putString(String key, String value) {
        SharedPreferences preference = getPreference();
        if (preference != null) {
            preference.edit().putString(key, value).apply();
        }
    }

    private int getInt(String key, int defaultValue) {
        SharedPreferences preference = getPreference();
        return preference == null ? defaultValue : preference.getInt(key, defaultValue);
    }

    private void putInt(String key, int value) {
        SharedPreferences preference = getPreference();
        if (preference != null) {
            preference.edit().putInt(key, value).apply();
        }
    }

    private boolean getBoolean(String key) {
        SharedPreferences preference = getPreference();
        return preference != null && preference.getBoolean(key, false);
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferences preference = getPreference();
        if (preference != null) {
            preference.edit().putBoolean(key, value).apply();
        }
    }

    private void remove(String key) {
        SharedPreferences preference = getPreference();
        if (preference != null) {
            preference.edit().remove(key).apply();
        }
    }

    private synchronized String getOrCreateId(String key) {
        String value = getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            putString(key, value);
        }
        return value;
    }

    public String getUUID() {
        return getOrCreateId("uuid");
    }

    public String getUUID2() {
        return getOrCreateId("uuid2");
    }

    public String getOs() {
        return "A";
    }

    public String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "Android " + Build.VERSION.RELEASE;
    }

    public String getAppId() {
        Context context = NXPApplicationConfigManager.getInstance().getApplicationContext();
        return context == null ? "" : context.getPackageName();
    }

    public int getAppVersionCode() {
        Context context = NXPApplicationConfigManager.getInstance().getApplicationContext();
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return (int) info.getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }

    public String getAdvertisingId() {
        return getString("advertisingId", "");
    }

    public void setAdvertisingId(String advertisingId) {
        putString("advertisingId", advertisingId);
    }

    /** The SDK locale, e.g. "en_US"; the device's when none was set. */
    public String getLocale() {
        return getString("locale", Locale.getDefault().toString());
    }

    public void setLocale(String locale) {
        putString("locale", locale);
    }

    public String getCountry() {
        return getString("country", Locale.getDefault().getCountry());
    }

    public void setCountry(String country) {
        putString("country", country);
    }

    public String getInitialCountry() {
        return getString("initialCountry", "");
    }

    public void setInitialCountry(String country) {
        putString("initialCountry", country);
    }

    public String getInitCountryFlag() {
        return getString("initCountryFlag", "");
    }

    public void setInitCountryFlag(String country) {
        putString("initCountryFlag", country);
    }

    public void setMCC(String mcc) {
        putString("mcc", mcc);
    }

    public void setMNC(String mnc) {
        putString("mnc", mnc);
    }

    public String getServiceTitle() {
        return getString("serviceTitle", "");
    }

    public void setServiceTitle(String title) {
        putString("serviceTitle", title);
    }

    public String getNkMemberAccessCode() {
        return getString("nkMemberAccessCode", "");
    }

    public void setNkMemberAccessCode(String code) {
        putString("nkMemberAccessCode", code);
    }

    public String getServiceClientId() {
        return getString("serviceClientId", "");
    }

    public void setServiceClientId(String clientId) {
        putString("serviceClientId", clientId);
    }

    public void setUseMemberships(String membershipsJson) {
        putString("useMemberships", membershipsJson);
    }

    public void setEndingBanner(String endingBannerJson) {
        putString("endingBanner", endingBannerJson);
    }

    public void setUserArenaRegion(String region) {
        putString("userArenaRegion", region);
    }

    public void setLoginUIType(int type) {
        putInt("loginUIType", type);
    }

    public void setNxkATL(int value) {
        putInt("nxkATL", value);
    }

    public void setPolicyApiVer(int version) {
        putInt("policyApiVer", version);
    }

    public void setTermsApiVer(int version) {
        putInt("termsApiVer", version);
    }

    public void setUseTPA(boolean use) {
        putBoolean("useTPA", use);
    }

    public void setUseGbNpsn(boolean use) {
        putBoolean("useGbNpsn", use);
    }

    public void setUseGbKrpc(boolean use) {
        putBoolean("useGbKrpc", use);
    }

    public void setUseGbArena(boolean use) {
        putBoolean("useGbArena", use);
    }

    public boolean isAvailableGbArenaEnvironment() {
        return getBoolean("useGbArena");
    }

    public void setUseGbJppc(boolean use) {
        putBoolean("useGbJppc", use);
    }

    public void setUseMintrocket(boolean use) {
        putBoolean("useMintrocket", use);
    }

    public void setUseGamania(boolean use) {
        putBoolean("useGamania", use);
    }

    public void setUseBanDialog(boolean use) {
        putBoolean("useBanDialog", use);
    }

    public void setUseArenaCSByRegion(boolean use) {
        putBoolean("useArenaCSByRegion", use);
    }

    public void setUsePlayNow(boolean use) {
        putBoolean("usePlayNow", use);
    }

    public String getCacheEnterToyResultJsonString() {
        return getString("cacheEnterToyResult", null);
    }

    public void setCacheEnterToyResultJsonString(String json) {
        putString("cacheEnterToyResult", json);
    }

    public void removeCacheEnterToyResultJsonString() {
        remove("cacheEnterToyResult");
    }

    public boolean getExactAlarmChecked() {
        return getBoolean("exactAlarmChecked");
    }

    public void setExactAlarmChecked(boolean checked) {
        putBoolean("exactAlarmChecked", checked);
    }

    public boolean getIsInitializedHasPhoneNumberFlag() {
        return getBoolean("initializedHasPhoneNumberFlag");
    }

    public void setIsInitializedHasPhoneNumberFlag() {
        putBoolean("initializedHasPhoneNumberFlag", true);
    }

    public void setPhoneNumberFlag(String userId, boolean hasPhoneNumber) {
        putBoolean("phoneNumberFlag_" + userId, hasPhoneNumber);
    }

    public void removePhoneNumberFlag() {
        SharedPreferences preference = getPreference();
        if (preference == null) {
            return;
        }
        SharedPreferences.Editor editor = preference.edit();
        for (String key : preference.getAll().keySet()) {
            if (key.startsWith("phoneNumberFlag_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public void saveRequestedPermissions(String[] permissions) {
        if (permissions == null) {
            return;
        }
        for (String permission : permissions) {
            if (permission != null) {
                putBoolean("requestedPermission_" + permission, true);
            }
        }
    }

    public boolean isFirstTimeAskingPermission(String permission) {
        return !getBoolean("requestedPermission_" + permission);
    }

    public String getCommunityLastAdminThreadStartDate() {
        return getString("communityLastAdminThreadStartDate", null);
    }

    public void setCommunityLastAdminThreadStartDate(String json) {
        putString("communityLastAdminThreadStartDate", json);
    }

    public String getOptionUseMemberships() {
        return getString("optionUseMemberships", null);
    }

    public void setOptionUseMemberships(String membershipsJson) {
        putString("optionUseMemberships", membershipsJson);
    }

    public int getGoogleSignInInsteadOfGcidLogin() {
        return getInt("googleSignInInsteadOfGcidLogin", -1);
    }

    public void setGoogleSignInInsteadOfGcidLogin(int value) {
        putInt("googleSignInInsteadOfGcidLogin", value);
    }

    public int getUseNgsm() {
        return getInt("useNgsm", -1);
    }

    public void setUseNgsm(int value) {
        putInt("useNgsm", value);
    }

    public int getUseNgsx() {
        return getInt("useNgsx", -1);
    }

    public void setUseNgsx(int value) {
        putInt("useNgsx", value);
    }

    public int getUseNexonCI() {
        return getInt("useNexonCI", -1);
    }

    public void setUseNexonCI(int value) {
        putInt("useNexonCI", value);
    }
}
