package com.callalin.platform.ui.policy.permission;

/** Request codes of the permission requests the SDK makes itself. */
public enum NUIPermissionRequestCodes {
    REQUEST_PERMISSIONS_FILE_CHOOSER(10010),
    REQUEST_PERMISSIONS_PHONE_NUMBER(10012);

    private final int code;

    NUIPermissionRequestCodes(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
