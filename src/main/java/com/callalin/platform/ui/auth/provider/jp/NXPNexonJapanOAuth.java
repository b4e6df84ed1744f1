/*
 * Runs a web login: signIn opens a NUIWebDialog on the configured server's login page and
 * registers two callback-scheme URLs. The success URL's parameters are parsed into a result
 * Bundle, while the close URL and closing the dialog both report cancellation. resultListener and
 * webDialog are taken and cleared under lockObject, so the listener gets at most one result and
 * the dialog is dismissed at most once. After the first result, further results from the same
 * instance are dropped.
 */
package com.callalin.platform.ui.auth.provider.jp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.util.NUILocaleManager;
import com.callalin.platform.ui.web.NUIWebDialog;
import com.callalin.platform.ui.web.NUIWebInfo;
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener;

import kr.co.callalin.android.sns.NPAuthListener;

public class NXPNexonJapanOAuth {

    //Webview basic url
    private final String URL_DEFAULT = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NexonJapan);
    /**
     * Built from the server URL read when the object is created.
     */
    private final String URL_LOGIN = URL_DEFAULT + "/login";

    //Default callback url
    private final String CALLBACK_URL_DEFAULT = "nxptoy://toylogin.example";

    //caller can perform a specific action using these URL
    private final String CALLBACK_URL_CLOSE = CALLBACK_URL_DEFAULT + "/webviewclose";
    /**
     * Scheme actions registered in signIn are matched against these callback URLs.
     */
    private final String CALLBACK_URL_AUTH_SUCCESS = CALLBACK_URL_DEFAULT + "/authsuccess";

    private NPAuthListener resultListener;
    private NUIWebDialog webDialog;
    private Context localizedContext;

    /**
     * Guards both resultListener and webDialog, whose clearing must not interleave.
     */
    private final Object lockObject = new Object();

    public NXPNexonJapanOAuth(Context context, NPAuthListener authListener){
        resultListener = authListener;
        localizedContext = NUILocaleManager.localizedContext(context);
    }

    /**
     * show WebDialog for log in
     * @param activity Caller's activity.
     */
    public void signIn(Activity activity) {

        NUIWebInfo webInfo = new NUIWebInfo(URL_LOGIN);
        webInfo.setHasTitleBar(false);
        webInfo.addSchemeAction(CALLBACK_URL_AUTH_SUCCESS, getLoginSuccessListener());
        webInfo.addSchemeAction(CALLBACK_URL_CLOSE, getCloseWebListener());

        showWeb(activity, webInfo);
    }

    private void showWeb(Activity activity, NUIWebInfo webInfo) {
        webDialog = NUIWebDialog.newInstance(activity, webInfo, true);
        // Reports cancellation; if a scheme action already sent a result, invokeResult finds the
        // listener cleared and does nothing.
        webDialog.setCloseListener((url, errorCode) -> {
            invokeResult(90201,
                    localizedContext.getString(R.string.npres_logincancel),
                    null);
            return null;
        });
        webDialog.showDialog(activity, "NUIWebDialog");
    }

    private NUIWebSchemeActionListener getLoginSuccessListener() {
        return (String url, String scheme) -> {
            String memberSN = getValueFromSchemeData("memberSN=", scheme);
            String email = getValueFromSchemeData("email=", scheme);

            Bundle resultData = new Bundle();
            resultData.putString("KEY_ID", memberSN);
            resultData.putString("KEY_ACCESSTOKEN", "");
            resultData.putString("KEY_EMAIL", email);

            // The result goes out before dismissal, so if dismissing triggers the close listener
            // it finds the listener already cleared.
            invokeResult(NXToyErrorCode.SUCCESS.getCode(), "", resultData);
            dismissDialog();
        };
    }

    private NUIWebSchemeActionListener getCloseWebListener() {
        return (String url, String scheme) -> {
            invokeResult(90201,
                    localizedContext.getString(R.string.npres_logincancel),
                    null);
            dismissDialog();
        };
    }

    /**
     * Splits on "&" and keeps the text after key from the last parameter that starts with it, so
     * "id=1&id=2" yields "2" for key "id=".
     */
    private String getValueFromSchemeData(@NonNull String key, String url) {
        String[] params = url.split("&");
        String value = "";
        for(String param : params) {
            //find key in params
            if(param.startsWith(key))
                value = param.substring(key.length());
        }

        return value;
    }

    private void invokeResult(int nResultCode, String message, Bundle resultData) {
        synchronized (lockObject) {
            // The listener is taken and cleared together, so only the first caller delivers a
            // result.
            NPAuthListener listener = resultListener;
            resultListener = null;
            if(listener != null)
                listener.onResult(nResultCode, message, resultData);
        }
    }

    private void dismissDialog(){
        synchronized (lockObject) {
            // Same take-and-clear pattern, so the dialog is dismissed once.
            NUIWebDialog dialog = webDialog;
            webDialog = null;
            if(dialog != null)
                dialog.dismiss();
        }
    }

}
