package com.callalin.pub.bar;

import android.content.Context;

import org.json.JSONObject;

/**
 * The versioning server's answer: the latest and minimum build numbers and the patch for this
 * build. From the version check, data is {latest_build_number, min_build_number, api_info,
 * patch}. The static fallback gives {latest_build_number, min_build_number, patches: {version:
 * patch}} and the group answer {patch_version}, which picks the patch.
 */
class NXPatcherVersion {
    private final int _latestBuildNumber;
    private final int _minBuildNumber;
    private final String _versionApiInfo;
    private final NXPatcher.Patch _patch;

    NXPatcherVersion(Context context, NXResponse response) {
        JSONObject data = response.getData() != null ? response.getData() : new JSONObject();
        _latestBuildNumber = data.optInt("latest_build_number");
        _minBuildNumber = data.optInt("min_build_number");
        _versionApiInfo = data.optString("api_info", "version_check");
        JSONObject patch = data.optJSONObject("patch");
        _patch = patch == null ? null : new NXPatcher.Patch(context, patch);
    }

    NXPatcherVersion(Context context, JSONObject staticReqResult, JSONObject groupResponse) {
        _latestBuildNumber = staticReqResult.optInt("latest_build_number");
        _minBuildNumber = staticReqResult.optInt("min_build_number");
        _versionApiInfo = "static";
        JSONObject patches = staticReqResult.optJSONObject("patches");
        JSONObject patch = patches == null ? null : patches.optJSONObject(String.valueOf(groupResponse.optInt("patch_version")));
        _patch = patch == null ? null : new NXPatcher.Patch(context, patch);
    }

    NXPatcher.Patch getPatch() {
        return _patch;
    }

    int getLatestBuildNumber() {
        return _latestBuildNumber;
    }

    int getMinBuildNumber() {
        return _minBuildNumber;
    }

    String getVersionApiInfo() {
        return _versionApiInfo;
    }
}
