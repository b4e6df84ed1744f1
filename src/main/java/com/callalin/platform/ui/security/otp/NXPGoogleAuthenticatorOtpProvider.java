/*
 * Decides whether a signed-in account must also pass a one-time-password check, and runs that
 * check in a web dialog when it must. authenticateWithOtp passes some login types straight
 * through, and otherwise asks the server for the account's security state. Accounts not in the OTP
 * state finish at once with the returned securityId. OTP accounts get a web page whose scheme URLs
 * route to the success or close listeners. resultListener and webDialog are shared across these
 * callbacks and guarded by lock, and each run reports to its listener at most once.
 */
package com.callalin.platform.ui.security.otp;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.auth.NXPAuth;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.util.NUILocaleManager;
import com.callalin.platform.ui.web.NUIWebDialog;
import com.callalin.platform.ui.web.NUIWebInfo;
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;

public class NXPGoogleAuthenticatorOtpProvider implements OtpProvider{

    /**
     * Built once per instance from the configured server URL for one server type; the query
     * parameter is left open so the URL-encoded securityId can be appended in authenticateWithOtp.
     */
    private final String URL_OTP_CONNECT = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NexonJapan)+"/authopenotp?nexonSN=";
    /**
     * The web dialog intercepts these two scheme URLs, and addSchemeAction maps each to its
     * listener.
     */
    private final String URL_SCHEME_SUCCESS = "nxptoy://toylogin.example/authsuccess";
    private final String URL_SCHEME_CLOSE = "nxptoy://toylogin.example/webviewclose";

    /**
     * Guards the take-and-clear of resultListener and webDialog, so callbacks arriving on
     * different threads cannot both act on the same value.
     */
    private final Object lock = new Object();
    private Context localizedContext;
    private NUIWebDialog webDialog;
    /**
     * Non-null while a run is in progress; authenticateWithOtp rejects new calls until a dispatch
     * or an error path clears it.
     */
    private NXPProviderAuthenticationListener resultListener;

    /**
     * Swapping the field to null under the lock means the dialog is dismissed at most once, even
     * if several close paths fire.
     */
    private void dismissDialog() {
        synchronized(lock) {
            NUIWebDialog localWebDialog = webDialog;
            webDialog = null;

            if (localWebDialog != null) {
                localWebDialog.dismiss();
            }
        }
    }

    /**
     * Taking and clearing the listener means only the first success or failure of a run reaches
     * the caller, and later dispatches are no-ops; clearing it also lets the next
     * authenticateWithOtp call proceed.
     */
    private void dispatchFailedResult(int code, String message) {
        synchronized (lock) {
            NXPProviderAuthenticationListener localResultListener = resultListener;
            resultListener = null;

            if (localResultListener != null) {
                localResultListener.onFailure(new NXPAuthError(code, message, ""));
            }
        }
    }

    private void dispatchSuccessResult(NXPProviderAuthenticationInfo info) {
        synchronized (lock) {
            NXPProviderAuthenticationListener localResultListener = resultListener;
            resultListener = null;

            if(localResultListener != null) {
                localResultListener.onSuccess(info);
            }
        }
    }

    private NUIWebSchemeActionListener getCloseWebListener() {
        // Failure is dispatched before dismissing, so the caller already holds the result when the
        // dialog goes away.
        return (scheme, url) -> {
            // 90201: the user closed the web view
            dispatchFailedResult(90201, localizedContext.getString(R.string.npres_logincancel));
            dismissDialog();
        };
    }

    private NUIWebSchemeActionListener getOTPSuccessListener(NXPProviderAuthenticationInfo info) {
        return (scheme, url) -> {
            // The value sent back on the success URL becomes the new encrypted member SN, and all
            // other fields are copied from the original info.
            String encryptedMemberSN = getValueFromSchemeData("memberSN=", url);

            dispatchSuccessResult(new NXPProviderAuthenticationInfo.UpdateBuilder(info)
                    .setEncryptedMemberSN(encryptedMemberSN)
                    .build());
            dismissDialog();
        };
    }

    /**
     * Splits on "&" and returns the text after key in the last piece that starts with it. For
     * example, "a=1&memberSN=xyz" gives "xyz", and an absent key gives "".
     */
    private String getValueFromSchemeData(@NonNull String key, String data) {
        String[] values = data.split("&");
        String result = "";

        for(String value : values) {
            if(value.startsWith(key)) {
                result = value.substring(key.length());
            }
        }

        return result;
    }

    /**
     * Keeping the dialog in the field lets dismissDialog close it later. Its own close callback
     * reports the same cancellation code as the close scheme URL.
     */
    private void showWeb(Activity activity, NUIWebInfo webInfo) {
        this.webDialog = NUIWebDialog.newInstance(activity, webInfo, true);
        this.webDialog.setCloseListener((s, integer) -> {
            dispatchFailedResult(90201, localizedContext.getString(R.string.npres_logincancel));
            return null;
        });
        this.webDialog.showDialog(activity, "NUIWebDialog");
    }

    @Override
    public void authenticateWithOtp(Activity activity, @Nullable NXPProviderAuthenticationInfo info, @NonNull NXPProviderAuthenticationListener resultListener) {
        // A second caller is rejected while a run is pending, and the pending run keeps its own
        // listener.
        if(this.resultListener != null) {
            resultListener.onFailure(new NXPAuthError(NXToyErrorCode.ALREADY_RUNNING_IN_ANOTHER_PROCESS.getCode(), "", ""));
            return;
        }

        if(info == null) {
            resultListener.onFailure(new NXPAuthError(NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode(), "internal logic error", ""));
            return;
        }

        final int loginType = info.getLoginType();
        // Types that are not main providers need no OTP check. They succeed with the unchanged
        // info, and the field listener is never set.
        if(!NXToyLoginType.isMainProviderType(loginType)) {
            resultListener.onSuccess(info);
            return;
        }

        // This main provider type is likewise passed through without a server lookup.
        if(loginType == NXToyLoginType.LoginTypeNXJapan.getValue()) {
            resultListener.onSuccess(info);
            return;
        }

        // Stored before the asynchronous request so that overlapping calls are rejected. The
        // localized context supplies the cancellation message text.
        this.resultListener = resultListener;
        localizedContext = NUILocaleManager.localizedContext(activity);

        final String encryptedMemberSN = NXStringUtil.getOrEmpty(info.getEncryptedMemberSN());
        String accountId;
        // For this login type the account is identified by its business token rather than by
        // getId.
        if(loginType == NXToyLoginType.LoginTypeFaceBook.getValue()) {
            accountId = info.getFbBizToken();
        } else {
            accountId = info.getId();
        }
        final String email = info.getEmail();

        NXPAuth.INSTANCE.getUserSecurityInfo(loginType, accountId, encryptedMemberSN, email, result -> {
            // On a server error the field is cleared under the lock. The failure goes directly to
            // the parameter listener with the server's code, text and detail.
            if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                synchronized (lock) {
                    this.resultListener = null;
                }
                resultListener.onFailure(new NXPAuthError(result.errorCode, result.errorText, result.errorDetail));
                return null;
            }

            // The cast relies on a successful result being this result type.
            NXToyGetUserSecurityInfoResult.ResultSet resultSet = ((NXToyGetUserSecurityInfoResult) result).result;
            String securityId = resultSet.securityId;
            // Accounts not in the OTP state finish here, with securityId replacing the encrypted
            // member SN in the returned info.
            if(resultSet.securityState != NXToyGetUserSecurityInfoResult.SecurityState.JPPC_OTP_USER.getValue()) {
                dispatchSuccessResult(new NXPProviderAuthenticationInfo.UpdateBuilder(info)
                        .setEncryptedMemberSN(securityId)
                        .build());

                return null;
            }

            // The id is appended to a query string, so it is URL-encoded. If encoding throws, the
            // raw value is used.
            try {
                securityId = URLEncoder.encode(securityId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NUIWebInfo webInfo = new NUIWebInfo(URL_OTP_CONNECT + securityId);

            webInfo.setHasTitleBar(false);
            // Both scheme actions are registered before the dialog is shown, so neither URL can
            // arrive unhandled.
            webInfo.addSchemeAction(URL_SCHEME_SUCCESS, getOTPSuccessListener(info));
            webInfo.addSchemeAction(URL_SCHEME_CLOSE, getCloseWebListener());
            showWeb(activity, webInfo);
            return null;
        });
    }


}
