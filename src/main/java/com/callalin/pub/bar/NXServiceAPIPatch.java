package com.callalin.pub.bar;

/** Paths of the patch server; "{app_id}" is filled in with the app id of the request. */
enum NXServiceAPIPatch {
    SDK_CONFIG("/sdk/{app_id}/config"),
    VERSION_CHECK("/patch/version"),
    STATIC_VERSION_CEHCK("/static/{app_id}/version"),
    GROUP("/static/{app_id}/group"),
    REPORT("/report");

    private final String _path;

    NXServiceAPIPatch(String path) {
        _path = path;
    }

    String path(String appId) {
        return _path.replace("{app_id}", appId == null ? "" : appId);
    }
}
