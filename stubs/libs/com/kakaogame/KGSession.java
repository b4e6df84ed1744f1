/*
 * Stand-in for the Kakao game SDK's session (com.kakaogame), a sign-in service that is not
 * rebuilt: no Kakao account is reachable, so login answers SERVICE_UNAVAILABLE and the session
 * stays signed out; logout works.
 */
package com.kakaogame;

import android.app.Activity;

public final class KGSession {
    private KGSession() {
    }

    public static boolean isLoggedIn() {
        return false;
    }

    public static void login(Activity activity, KGResultCallback<Void> callback) {
        callback.onResult(new KGResult<>(KGResult.SERVICE_UNAVAILABLE, "the Kakao sign-in service is not available", null));
    }

    public static void logout(KGResultCallback<Void> callback) {
        callback.onResult(new KGResult<>(KGResult.SUCCESS, "", null));
    }
}
