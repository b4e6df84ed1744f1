package com.callalin.platform.ui.auth.provider.playnow;

import android.app.Activity;
import android.content.Context;
import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.playnow.NXPLocalCredential;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

/**
 * The PlayNow provider: the user is known by the local credential kept on the device; signing
 * out deletes it.
 */
public class NXPPlayNow extends NPAuthPlugin {
    public static final String SERVICE_NAME = "playnow";

    public NXPPlayNow(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypePlayNow.getValue();
    }

    @Override
    public boolean isConnected() {
        return NXPLocalCredential.load(applicationContext) != null;
    }

    @Override
    public void login(Activity activity, NPAuthListener listener) {
        isConnect(activity, listener);
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        NXPLocalCredential.delete(context);
        if (listener != null) {
            listener.onResult(AuthErrorCode.Success.value, "", null);
        }
    }
}
