package com.callalin.platform.ui.auth.sns;

import android.content.Context;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.ui.auth.provider.NXPProviderManager;
import kr.co.callalin.android.sns.NPAuthPlugin;

/** The providers linked to the account besides the one the user signed in with. */
public class NXPSNSManager {
    private static final NXPSNSManager instance = new NXPSNSManager();

    public static NXPSNSManager getInstance() {
        return instance;
    }

    /** Logs out of every linked provider that is still connected. */
    public void disconnectAll(Context context) {
        int current = NXToySessionManager.getInstance().getAuthProviderCode();
        for (NPAuthPlugin provider : NXPProviderManager.getInstance().getProviders()) {
            if (provider.getProviderCode() != current && provider.isConnected()) {
                provider.logout(context, null);
            }
        }
    }
}
