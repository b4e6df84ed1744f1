package com.callalin.platform.ui.auth.account;

import android.app.Activity;
import androidx.annotation.Nullable;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;

/** The account type of an authentication environment, for the current session. */
public class NUIAccountFactory {
    @Nullable
    public static NUIAccount getAccount(Activity activity, NXPAuthenticationEnvironment environment) {
        switch (environment) {
            case ARENA:
                return new NUIArenaAccount(activity, NXToySessionManager.getInstance().getSession());
            case KRPC:
            case TPA:
                return new NUIKrpcAccount(activity, NXToySessionManager.getInstance().getSession());
            case MINTROCKET:
                return new NUIMintRocketAccount(activity, NXToySessionManager.getInstance().getSession());
            default:
                return null;
        }
    }
}
