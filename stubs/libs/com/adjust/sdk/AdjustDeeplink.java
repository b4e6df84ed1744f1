/*
 * Stand-in for the Adjust attribution SDK (com.adjust.sdk), which Maven Central does not serve here.
 * Called members only, written from this project's callers. Nothing is sent anywhere: events are
 * counted in memory once the SDK is started.
 */
package com.adjust.sdk;

import android.net.Uri;

public final class AdjustDeeplink {
    final Uri deeplink;

    public AdjustDeeplink(Uri deeplink) {
        this.deeplink = deeplink;
    }
}
