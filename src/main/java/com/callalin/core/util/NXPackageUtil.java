package com.callalin.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class NXPackageUtil {
    /** Package of the developers' controller app, whose presence turns on web debugging. */
    public static final String TOY_CONTROLLER_PACKAGE = "com.callalin.toycontroller";

    private NXPackageUtil() {
    }

    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }

    public static boolean isToyControllerAppInstalled(PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(TOY_CONTROLLER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
