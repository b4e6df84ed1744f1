package com.callalin.platform.auth.playnow;

import android.content.Context;
import android.content.SharedPreferences;

/** The credential a PlayNow sign-in keeps on the device, by its identifier. */
public class NXPLocalCredential {
    private static final String PREFERENCE = "NXPLocalCredential";
    private static final String KEY_IDENTIFIER = "identifier";

    public final String identifier;

    public NXPLocalCredential(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** The stored credential, or null when there is none. */
    public static NXPLocalCredential load(Context context) {
        String id = preference(context).getString(KEY_IDENTIFIER, null);
        return id == null ? null : new NXPLocalCredential(id);
    }

    public void save(Context context) {
        preference(context).edit().putString(KEY_IDENTIFIER, identifier).apply();
    }

    public static void delete(Context context) {
        preference(context).edit().remove(KEY_IDENTIFIER).apply();
    }

    private static SharedPreferences preference(Context context) {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }
}
