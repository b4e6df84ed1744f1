/*
 * Stand-in for the Samsung IAP client library (com.samsung.android.sdk.iap.lib), which Maven Central does not
 * serve (it ships only from the vendor's site). Called members only, written from this project's callers.
 */
package com.samsung.android.sdk.iap.lib.constants;

public final class HelperConstants {
    public static final String HELPER_VERSION = "6.5.0-stand-in";

    private HelperConstants() {}
}
