/*
 * Stand-in for the Samsung IAP client library (com.samsung.android.sdk.iap.lib), which Maven Central does not
 * serve (it ships only from the vendor's site). Called members only, written from this project's callers.
 */
package com.samsung.android.sdk.iap.lib.vo;

/** Outcome of a call: 0 is success, 1 a payment the user cancelled. */
public final class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String dump() {
        return "errorCode=" + errorCode + ", errorString=" + errorString;
    }
}
