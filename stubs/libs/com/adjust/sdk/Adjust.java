/*
 * Stand-in for the Adjust attribution SDK (com.adjust.sdk), which Maven Central does not serve here.
 * Called members only, written from this project's callers. Nothing is sent anywhere: events are
 * counted in memory once the SDK is started.
 */
package com.adjust.sdk;

import android.content.Context;

public final class Adjust {
    private static AdjustConfig config;
    private static boolean resumed;
    private static int trackedEvents;

    private Adjust() {}

    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config != null) trackedEvents++;
    }

    /** How many events were tracked after initSdk; nothing else leaves this stand-in. */
    public static synchronized int trackedEventCount() {
        return trackedEvents;
    }

    public static synchronized void onResume() {
        resumed = true;
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
    }
}
