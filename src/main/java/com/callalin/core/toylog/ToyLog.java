package com.callalin.core.toylog;

import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;

/**
 * Java-side SDK logger; writes to logcat through the Kotlin ToyLog.
 */
public final class ToyLog {
    private ToyLog() {
    }

    public static void d(String message) {
        com.callalin.core_ktx.core.log.ToyLog.INSTANCE.d(message);
    }

    public static void dd(String message) {
        com.callalin.core_ktx.core.log.ToyLog.INSTANCE.dd(message);
    }

    public static void e(String message) {
        com.callalin.core_ktx.core.log.ToyLog.INSTANCE.e(message);
    }

    public static void e(String message, String key, String value) {
        e(message + " {" + key + "=" + value + "}");
    }

    public static void it(NXToyIntegrationTestCode code, String message) {
        d("[IT:" + code.name() + "] " + message);
    }

    public static void setSendToServer(boolean sendToServer) {
        com.callalin.core_ktx.core.log.ToyLog.INSTANCE.setSendToServer(sendToServer);
    }
}
