package com.callalin.core.util;

import android.content.Context;
import com.callalin.core.android.NXPApplicationConfigManager;

/**
 * Values of the host app's SDK settings (see NXPApplicationConfigManager).
 */
public final class NXToyApplicationInfoUtil {
    public static final int DEFAULT_IN_APP_CHANGE_ACCOUNT_COUNT = 3;

    private NXToyApplicationInfoUtil() {
    }

    /** How many accounts the in-app account switch keeps (setting "inAppChangeAccountCount"). */
    public static int getInAppChangeAccountCount(Context context) {
        NXPApplicationConfigManager config = NXPApplicationConfigManager.getInstance();
        if (config.getApplicationContext() == null) {
            config.initialize(context);
        }
        try {
            return Integer.parseInt(config.getSetting("inAppChangeAccountCount",
                    String.valueOf(DEFAULT_IN_APP_CHANGE_ACCOUNT_COUNT)));
        } catch (NumberFormatException e) {
            return DEFAULT_IN_APP_CHANGE_ACCOUNT_COUNT;
        }
    }
}
