/*
 * Stand-in for the ONE store IAP client library (com.gaa.sdk), which Maven Central does not serve.
 * Called members only, written from this project's callers.
 */
package com.gaa.sdk.base;

public final class Logger {
    private static int logLevel;

    private Logger() {}

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
