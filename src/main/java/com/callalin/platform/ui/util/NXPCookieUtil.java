/*
 * Clears cookies from the shared WebView CookieManager, either all of them or only session
 * cookies. Each method runs the optional callback once the manager reports completion and ignores
 * the boolean the manager passes back.
 */
package com.callalin.platform.ui.util;

import android.webkit.CookieManager;

import androidx.annotation.Nullable;

public class NXPCookieUtil {

    public static void removeAllCookies(@Nullable Runnable onComplete) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(value -> {
            if(onComplete != null) {
                onComplete.run();
            }
        });

    }

    public static void removeSessionCookies(@Nullable Runnable onComplete) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookies(value -> {
            if(onComplete != null) {
                onComplete.run();
            }
        });
    }
}
