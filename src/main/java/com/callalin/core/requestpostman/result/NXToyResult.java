package com.callalin.core.requestpostman.result;

/**
 * Result of an SDK request: an error code (0 on success), its text and detail, and the tag of
 * the request it answers.
 */
public class NXToyResult {
    public int errorCode;
    public String errorText;
    public String errorDetail;
    public int requestTag;

    public NXToyResult() {
        this(0, "", "");
    }

    public NXToyResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "NXToyResult{errorCode=" + errorCode + ", errorText='" + errorText + "', errorDetail='"
                + errorDetail + "', requestTag=" + requestTag + "}";
    }
}
