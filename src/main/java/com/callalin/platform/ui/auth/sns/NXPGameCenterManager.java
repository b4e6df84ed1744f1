package com.callalin.platform.ui.auth.sns;

import android.app.Activity;
import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener;

/**
 * Stand-in for the game-center (Play Games) connection, a sign-in service that is not rebuilt:
 * connecting answers Unsupported.
 */
public class NXPGameCenterManager {
    private static final NXPGameCenterManager instance = new NXPGameCenterManager();

    public static NXPGameCenterManager getInstance() {
        return instance;
    }

    public void connect(Activity activity, NUILegacyListener listener) {
        listener.onResult(new NXToyResult(AuthErrorCode.Unsupported.value, "Game center is not available."));
    }
}
