package com.callalin.platform.ui.auth.provider.kr;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.ui.web.NUIWebDialog;
import com.callalin.platform.ui.web.NUIWebInfo;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The membership (web) account provider. Signing in with it is a sign-in service and stays
 * unsupported here; it opens the membership's unregister page for account deletion.
 */
public class NPNexonCom extends NPAuthPlugin {
    public static final String SERVICE_NAME = "nexoncom";

    public NPNexonCom(Context applicationContext) {
        super(applicationContext);
    }

    /** Opens the unregister page with the user's encrypted token; the listener runs when it closes. */
    public void unregisterNexonMembership(Activity activity, String npToken, String nkMemberAccessCode, NPListener listener) {
        String url = Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt) + "/membership/unregister")
                .buildUpon()
                .appendQueryParameter("token", npToken)
                .appendQueryParameter("accessCode", nkMemberAccessCode)
                .build().toString();
        NUIWebDialog dialog = NUIWebDialog.newInstance(activity, new NUIWebInfo(url), true);
        dialog.setCloseListener((lastUrl, code) -> {
            listener.onResult(new NXToyResult());
            return null;
        });
        dialog.showDialog(activity, "NPNexonComUnregister");
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeNXCom.getValue();
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        unsupported(listener);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        unsupported(listener);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        unsupported(listener);
    }

    @Override
    public void login(Activity activity, NPAuthListener listener) {
        unsupported(listener);
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        if (listener != null) {
            listener.onResult(AuthErrorCode.Success.value, "", null);
        }
    }

    private static void unsupported(NPAuthListener listener) {
        if (listener != null) {
            listener.onResult(AuthErrorCode.Unsupported.value, "not supported", null);
        }
    }
}
