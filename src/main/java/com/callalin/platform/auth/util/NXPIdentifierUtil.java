package com.callalin.platform.auth.util;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

/** Identifiers of the OTP check: a stable id of this device and a fresh code per request. */
public class NXPIdentifierUtil {
    private static final String PREFERENCE = "NXPIdentifierUtil";
    private static final String KEY_OTP_DEVICE_ID = "otpDeviceId";

    public static synchronized String getOtpDeviceIdentifier(Context context) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        String id = preference.getString(KEY_OTP_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preference.edit().putString(KEY_OTP_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static String generateOtpAuthIdentifier() {
        return UUID.randomUUID().toString();
    }
}
