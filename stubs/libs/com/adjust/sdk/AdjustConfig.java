/*
 * Stand-in for the Adjust attribution SDK (com.adjust.sdk), which Maven Central does not serve here.
 * Called members only, written from this project's callers. Nothing is sent anywhere: events are
 * counted in memory once the SDK is started.
 */
package com.adjust.sdk;

import android.content.Context;

public final class AdjustConfig {
    final String appToken;
    final String environment;
    LogLevel logLevel;
    String fbAppId;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setFbAppId(String fbAppId) {
        this.fbAppId = fbAppId;
    }
}
