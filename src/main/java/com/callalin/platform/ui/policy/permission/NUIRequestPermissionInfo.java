package com.callalin.platform.ui.policy.permission;

import java.util.LinkedHashMap;

/**
 * The permissions one request asks for, in the order they were added, with the title of the
 * SDK's confirm dialog.
 */
public class NUIRequestPermissionInfo {

    private String title;
    private final LinkedHashMap<String, NUIPermission> requestPermissionsHashMap = new LinkedHashMap<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addPermission(String permission) {
        addPermission(permission, null);
    }

    public void addPermission(String permission, String description) {
        requestPermissionsHashMap.put(permission, new NUIPermission(permission, description));
    }

    public LinkedHashMap<String, NUIPermission> getRequestPermissionsHashMap() {
        return requestPermissionsHashMap;
    }
}
