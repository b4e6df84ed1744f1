/*
 * Stand-in for the ONE store IAP client library (com.gaa.sdk.iap), which Maven Central does not serve.
 * Called members only, written from this project's callers.
 */
package com.gaa.sdk.iap;

/** Outcome of a store call: code 0 is success, 1 is a purchase the user cancelled. */
public final class IapResult {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private final int responseCode;
    private final String message;

    public IapResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        return responseCode == OK;
    }

    @Override
    public String toString() {
        return "IapResult(code=" + responseCode + ", message=" + message + ")";
    }
}
