package com.callalin.core.util;

import android.app.Activity;

public final class NXActivityUtil {
    private NXActivityUtil() {
    }

    /** True when the activity is gone, finishing or destroyed. */
    public static boolean isNotRunningActivity(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
