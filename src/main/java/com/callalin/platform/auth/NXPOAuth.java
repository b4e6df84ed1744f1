package com.callalin.platform.auth;

import android.content.Context;

/** A provider whose access token can be refreshed. */
public interface NXPOAuth {
    void refreshAccessToken(Context context, RefreshAccessTokenCallback callback);

    interface RefreshAccessTokenCallback {
        void onSuccess(String accessToken);

        void onFailure(int errorCode, String errorText, String errorDetail);
    }
}
