/*
 * Provides guest login as an auth plugin and as an NXPSignIn provider. Connection checks, user
 * info, tokens, friends and logout answer their listener at once with fixed results. login may
 * create and store a guest ID in the plugin preferences under GUEST_USER_ID, then either reports
 * success at once or waits for a confirmation dialog. signIn wraps login and turns its code and
 * Bundle into NXPProviderAuthenticationInfo or NXPAuthError. getUserId, setUserId and
 * deleteGuestUserId share that one stored value.
 */
package com.callalin.platform.ui.auth.provider.guest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.core_ktx.service.NXPService;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.listener.NUIAlertDialogCallback;
import com.callalin.platform.ui.util.NUILocaleManager;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

public class NXPGuest extends NPAuthPlugin implements NXPSignIn {

    public static final String SERVICE_NAME = "guest";

    /**
     * Preference key for the stored guest ID; an empty value means no ID has been created yet.
     */
    public static final String GUEST_USER_ID = "GuestUserId";

    public NXPGuest(Context applicationContext) {
        super(applicationContext);
    }

    @NonNull
    private String getUserId() {
        // Returns "" when nothing is stored, which login takes as the signal to generate a new ID.
        return getPref().getString(GUEST_USER_ID, "");
    }

    private void setUserId(@NonNull String id) {
        // deleteGuestUserId also uses this, writing an empty string to clear the ID.
        getEditor().putString(GUEST_USER_ID, id).commit();
    }

    /**
     * Builds one of two dialogs: with the arena environment it has a title and yes/no buttons,
     * otherwise it has no title and confirm/cancel buttons. Backing out of the dialog is reported
     * through onClickNegativeButton, the same as pressing the negative button.
     */
    @UiThread
    private void showGuestLoginAlert(Activity activity, boolean useGbArena, @NonNull Context _context, @NonNull NUIAlertDialogCallback callback) {
        String okButtonText;
        String cancelButtonText;
        // Starts empty so the non-arena branch leaves the dialog without a title, as checked
        // before show.
        String titleText = "";
        String messageText;

        if (useGbArena) {
            titleText = _context.getString(R.string.npres_auth_arena_guest_login_caution_dialog_title_text);
            messageText = _context.getString(R.string.npres_auth_arena_guest_login_caution_dialog_message);
            okButtonText = _context.getString(R.string.yes);
            cancelButtonText = _context.getString(R.string.no);
        } else {
            messageText = _context.getString(R.string.npres_guest_login_alert);
            okButtonText = _context.getString(R.string.confirm);
            cancelButtonText = _context.getString(R.string.npres_cancel);
        }

        NUIAlertDialog dlg = new NUIAlertDialog(activity);
        dlg.setMessage(messageText);
        dlg.setPositiveButton(okButtonText, v -> callback.onClickPositiveButton());
        dlg.setNegativeButton(cancelButtonText, v -> callback.onClickNegativeButton());
        dlg.setOnCancelListener(dialog -> callback.onClickNegativeButton());

        if (NXStringUtil.isNotEmpty(titleText)) {
            dlg.setTitle(titleText);
        }

        dlg.show();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeGuest.getValue();
    }


    @Override
    public boolean isConnected() {
        // 로그인 필요
        return false;
    }

    @Override
    public void getFriends(Context context, boolean result, final NPAuthFriendsListener authFriendsListener) {

        if (authFriendsListener == null) {
            return;
        }

        // guest accounts have no friend list
        int nResultCode = 90200;
        String resultMsg = null;
        boolean hasNext = false;

        // Reports the fixed code with a null message, no further page and null friend data.
        authFriendsListener.onResult(nResultCode, resultMsg, hasNext, null);
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener npAuthListener) {
        if (npAuthListener == null) {
            return;
        }

        // User info goes through isConnect, so it yields success with an empty message and no
        // data.
        isConnect(context, npAuthListener);
    }

    @Override
    public void isConnect(Context context, final NPAuthListener listener) {
        if (listener == null) {
            return;
        }

        // Reports success even though isConnected returns false.
        listener.onResult(AuthErrorCode.Success.value, "", null);
    }


    @Override
    public void getAccessToken(Context context, final NPAuthListener authListener) {
        if (authListener == null) {
            return;
        }

        // Both tokens are empty strings, so callers reading these keys get "" rather than a
        // missing entry.
        Bundle resultData = new Bundle();
        resultData.putString("KEY_ACCESSTOKEN", "");
        resultData.putString("KEY_SECRETTOKEN", "");

        authListener.onResult(AuthErrorCode.Success.value, "", resultData);
    }


    @Override
    public void login(Activity activity, @NonNull NPAuthListener authListener) {
        // Reads the arena flag and the alert setting before any result is sent; both are logged
        // for integration tests.
        NXToyCommonPreferenceController pref = NXToyCommonPreferenceController.getInstance();
        boolean useGbArena = pref.isAvailableGbArenaEnvironment();
        boolean guestLoginAlertEnabled = NXPApplicationConfigManager.getInstance().getGuestLoginAlertEnabled();
        // The localized context supplies both the dialog strings and the cancel message.
        Context _context = NUILocaleManager.localizedContext(applicationContext);

        final NPAuthListener listener = authListener;
        // The same Bundle is sent on the immediate path and from the positive button, so KEY_ID
        // set below reaches both.
        final Bundle resultData = new Bundle();

        ToyLog.it(NXToyIntegrationTestCode.AlertGuestAccount,
                "guestLoginAlertEnabled:" + guestLoginAlertEnabled + ", useGbArena:" + useGbArena
        );

        // Only in this one authentication environment is a guest ID put in the result; elsewhere
        // the Bundle stays empty and signIn sees an ID of "".
        if (NXPAuthenticationEnvironment.GAMANIA == NXPService.INSTANCE.getAuthenticationEnvironment()) {
            String userId = getUserId();

            // An ID is created once and then reused on later logins until deleteGuestUserId clears
            // it.
            if (userId.isEmpty()) {
                // The time is cut to whole seconds by integer division, for example UUID "abc" at
                // 12345678 ms gives "abc-12345".
                userId = pref.getUUID() + "-" + (System.currentTimeMillis() / 1000);
                setUserId(userId);
            }

            resultData.putString("KEY_ID", userId);
        }

        // With the alert off no dialog is shown and success is reported at once.
        if (!guestLoginAlertEnabled) {
            listener.onResult(AuthErrorCode.Success.value, "", resultData);
            return;
        }


        showGuestLoginAlert(activity, useGbArena, _context, new NUIAlertDialogCallback() {
            @Override
            public void onClickPositiveButton() {
                listener.onResult(AuthErrorCode.Success.value, "", resultData);
            }

            @Override
            public void onClickNegativeButton() {
                // A refusal reports UserCancel with the localized cancel message and no Bundle.
                listener.onResult(
                        AuthErrorCode.UserCancel.value,
                        _context.getString(R.string.npres_logincancel),
                        null);
            }
        });
    }


    @Override
    public void logout(Context context, final NPAuthListener authListener) {

        if (authListener == null) {
            return;
        }

        // Logout does not touch the stored guest ID.
        authListener.onResult(AuthErrorCode.Success.value, "", null);
    }


    /**
     * After clearing, the next login in the ID-issuing environment creates a new ID.
     */
    public void deleteGuestUserId() {
        // 초기화
        setUserId("");
    }

    @Override
    public void signIn(@NonNull Activity activity, @NonNull NXPProviderAuthenticationListener listener) {
        login(activity, (result, message, data) -> {

            // Any code other than the success code becomes an NXPAuthError with an empty third
            // argument.
            if (result != NXToyErrorCode.SUCCESS.getCode()) {

                NXPAuthError authError = new NXPAuthError(result, message, "");
                listener.onFailure(authError);

                return;
            }

            // Defaults to "" when login did not put KEY_ID, which happens outside the ID-issuing
            // environment.
            String id = data.getString("KEY_ID", "");

            NXPProviderAuthenticationInfo loginInfo = new NXPProviderAuthenticationInfo(
                    NXToyLoginType.LoginTypeGuest.getValue(),
                    id,
                    null,
                    ""
            );
            listener.onSuccess(loginInfo);
        });
    }
}
