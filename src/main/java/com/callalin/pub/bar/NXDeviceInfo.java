/*
 * Gathers a snapshot of device details at construction and serializes it to JSON. The fields are
 * model, OS version, market, country, language, advertising id, battery state and level, free
 * storage and free memory. setCurrentDeviceStatus refreshes only the changing values before a
 * later toJsonObject call.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

class NXDeviceInfo {
    private String deviceModel;
    private int batteryState;
    private float batteryLevel;
    private long freeSpace;
    private long freeMem;
    private String country;
    private String language;
    private String market;
    private String adid;
    private String osVersion;

    NXDeviceInfo (Context context) {

        // adid is set only when this callback runs, and it stays null until then.
        NXSystemInfo.getGAID(context, id -> adid = id);

        deviceModel = NXSystemInfo.getModel();
        osVersion = NXSystemInfo.getOsVersion();
        market = NXSystemInfo.getMarket(context);
        country = NXSystemInfo.getCountry();
        language = NXSystemInfo.getLanguage();

        Intent batteryIntent = NXSystemInfo.getBatteryStatus(context);

        batteryState = NXSystemInfo.getBatteryState(batteryIntent);
        batteryLevel = NXSystemInfo.getBatteryLevel(batteryIntent);


        freeSpace = NXFileManager.getFreeSpace(context);
        freeMem = NXSystemInfo.getFreeMemory(context);
    }

    String getCountry () {
        return country;
    }

    String getMarket () {
        return market;
    }

    /**
     * Refreshes only battery, storage and memory. Model, OS version, market, country, language and
     * adid keep their values from construction.
     */
    void setCurrentDeviceStatus (Context context) {
        Intent batteryIntent = NXSystemInfo.getBatteryStatus(context);
        batteryState = NXSystemInfo.getBatteryState(batteryIntent);
        batteryLevel = NXSystemInfo.getBatteryLevel(batteryIntent);
        freeSpace = NXFileManager.getFreeSpace(context);
        freeMem = NXSystemInfo.getFreeMemory(context);
    }

    /**
     * Keys are written in order. If any put throws, the remaining keys are skipped and the partly
     * filled object is still returned.
     */
    JSONObject toJsonObject () {
        JSONObject device = new JSONObject();

        try {
            device.put("model", deviceModel);
            device.put("bt_state", batteryState);
            device.put("bt_level", batteryLevel);
            device.put("free_space", freeSpace);
            device.put("free_mem", freeMem);
            device.put("country", country);
            device.put("language", language);
            device.put("market", market);
            // org.json removes a key whose value is null, so adid is absent from the output until
            // the callback has set it.
            device.put("adid", adid);
            device.put("os_ver", osVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  device;
    }
}
