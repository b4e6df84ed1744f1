package com.callalin.platform.auth.model;

/** An error of a sign-in or account call. */
public class NXPAuthError {
    public final int errorCode;
    public final String errorText;
    public final String errorDetail;

    public NXPAuthError(int errorCode, String errorText, String errorDetail) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
