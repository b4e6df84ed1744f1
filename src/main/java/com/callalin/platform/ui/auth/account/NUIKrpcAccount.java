/*
 * Deletes the signed-in account after the user confirms, and supplies the texts of that
 * confirmation alert. delete() first rejects sessions whose login type is not a main provider
 * type. It then checks NXPService.canDeleteKRPCAccount(); if that is false, it only shows a notice
 * dialog. Otherwise it loads the user's joined services and shows an alert that reads its texts
 * from this object's getters. On confirm, deleteAccount() fetches an encrypted token, opens the
 * provider's unregister page, and then checks the account's status. The AccountDeletionCallback
 * receives null on success or an NXPAuthError, and the dialog and alert paths report only from
 * their button handlers.
 */
package com.callalin.platform.ui.auth.account;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXApplicationUtil;
import com.callalin.core_ktx.auth.NXPAuth;
import com.callalin.core_ktx.core.utils.ExcludeFromDocs;
import com.callalin.core_ktx.localization.NXPLocale;
import com.callalin.core_ktx.service.NXPService;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.NUIAuth;
import com.callalin.platform.ui.auth.provider.NXPProviderManager;
import com.callalin.platform.ui.auth.provider.kr.NPNexonCom;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.listener.NUIAlertDialogCallback;
import com.callalin.platform.ui.util.NUILocaleManager;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.auth.request.NXPGetEncryptTokenByNexonSNRequest;
import kr.co.callalin.npaccount.auth.request.NXPGetNexonUserStatusRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetEncryptTokenByNexonSNResult;
import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;

@ExcludeFromDocs
public class NUIKrpcAccount implements NUIAccount, NUIAccountDeletionAlertInfo {

    /**
     * Used only to look up the application name for getDescription().
     */
    private final Context applicationContext;
    private final Context localizedContext;
    /**
     * Resolves resources in ko-KR whatever the device locale is. It serves the cancel message, the
     * playing-games heading and both button labels.
     */
    private final Context koKrContext;

    private final NXToySession session;

    public NUIKrpcAccount(@NonNull Context context, @NonNull NXToySession session) {
        applicationContext = context.getApplicationContext();
        localizedContext = NUILocaleManager.localizedContext(context);
        koKrContext = NUILocaleManager.localizedContext(context, NXPLocale.LOCALE.KO_KR);
        this.session = session;
    }

    /**
     * The plugin's own result is ignored and onResult always runs, so the status check afterwards
     * decides the outcome. If the provider registered for LoginTypeNXCom is absent or not an
     * NPNexonCom, the RuntimeException is thrown from inside deleteAccount's token callback.
     */
    private void showAccountDeletionPage(@NonNull Activity activity, @NonNull String npToken, @NonNull String nkMemberAccessCode, @NonNull Runnable onResult) {
        NPAuthPlugin plugin = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
        if (plugin instanceof NPNexonCom) {
            ((NPNexonCom) plugin).unregisterNexonMembership(activity, npToken, nkMemberAccessCode, np -> onResult.run());
            return;
        }

        throw new RuntimeException("Nexon Auth Provider not found.");
    }

    /**
     * target is the session login type taken in delete(). It is passed to the status request so
     * that the check is made for the same account.
     */
    private void deleteAccount(@NonNull Activity activity, int target, @NonNull AccountDeletionCallback callback) {
        NXToyRequestPostman.getInstance().postRequest(new NXPGetEncryptTokenByNexonSNRequest(), token -> {
            // A token failure forwards the server's code, text and detail unchanged, and the
            // unregister page is never opened.
            if (token.errorCode != AuthErrorCode.Success.value) {
                callback.onResult(new NXPAuthError(token.errorCode, token.errorText, token.errorDetail));
                return;
            }

            // The cast relies on this request always producing an
            // NXPGetEncryptTokenByNexonSNResult.
            final String npToken = ((NXPGetEncryptTokenByNexonSNResult) token).result.encrypt;

            // The member access code is read from common preferences at this moment, not when
            // delete() started.
            showAccountDeletionPage(activity, npToken, NXToyCommonPreferenceController.getInstance().getNkMemberAccessCode(), () -> {
                // Only the server's "auth not valid" answer shows the account is gone. Success means it
                // still exists, and a network or server failure leaves it unknown, so both fail.
                NXToyRequestPostman.getInstance().postRequest(new NXPGetNexonUserStatusRequest(target), userStatus -> {
                    // Any other code, success included, is reported as
                    // UnregisterNexonAccountFailed with the generic request-failed text in both
                    // fields, not the server's text.
                    if (userStatus.errorCode != NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.value) {
                        final String errorMessage = localizedContext.getString(R.string.npres_request_failed);
                        callback.onResult(new NXPAuthError(AuthErrorCode.UnregisterNexonAccountFailed.value, errorMessage, errorMessage));
                        return;
                    }

                    // A null error is the success result.
                    callback.onResult(null);
                });
            });
        });
    }

    @Override
    public void delete(@NonNull Activity activity, @NonNull AccountDeletionCallback callback) {
        final int target = session.getType();
        // Guest and not-logged-in sessions stop here, before any network call or UI is shown.
        if (NXToyLoginType.isMainProviderType(target) == false) {
            final String errorMessage = localizedContext.getString(R.string.npres_not_used_guest_user_or_not_logined_user_message);
            callback.onResult(new NXPAuthError(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, errorMessage, errorMessage));
            return;
        }

        // The error is delivered only when the confirm button is pressed, not when the dialog is
        // shown.
        if (NXPService.INSTANCE.canDeleteKRPCAccount() == false) {
            final String errorMessage = localizedContext.getString(R.string.npres_not_support_delete_nexon_account_message);
            final NUIAlertDialog alertDialog = new NUIAlertDialog(activity);
            alertDialog.setMessage(errorMessage);
            alertDialog.setPositiveButton(localizedContext.getString(R.string.confirm), v -> {
                callback.onResult(new NXPAuthError(AuthErrorCode.NexonAccountWithdrawalNotSupported.value, errorMessage, errorMessage));
            });
            alertDialog.show();
            return;
        }

        // The listener must return a value to its Java caller, so every path returns null.
        NXPAuth.INSTANCE.getServiceListByUser(target, nxpResult -> {
            final NXPGetJoinServiceListByNpsnResult result = (NXPGetJoinServiceListByNpsnResult) nxpResult;
            // The server's error code is kept, but its text is replaced by a localized message
            // about failing to load the game list.
            if (result.errorCode != AuthErrorCode.Success.value) {
                final String errorMessage = localizedContext.getString(R.string.npres_withdrawal_failed_load_playing_game_list);
                callback.onResult(new NXPAuthError(result.errorCode, errorMessage, errorMessage));
                return null;
            }

            // Passing this as the alert info means the alert's strings come from the getters
            // below, which mix ko-KR and device-locale resources.
            NUIAuth.INSTANCE.showAlertForAccountDeletion(activity, result.result.mobileList, result.result.pcList, this, new NUIAlertDialogCallback() {
                @Override
                public void onClickNegativeButton() {
                    // The cancel message is taken from the ko-KR context, while every other error
                    // in this class uses the device locale.
                    final String cancelError = koKrContext.getString(R.string.npres_account_deletion_cancel_message);
                    callback.onResult(new NXPAuthError(AuthErrorCode.UnregisterNexonAccountCancel.value, cancelError, cancelError));
                }

                @Override
                public void onClickPositiveButton() {
                    // Confirming here starts the token request, page and status-check chain with
                    // the target captured above.
                    deleteAccount(activity, target, callback);
                }
            });
            return null;
        });
    }

    @NonNull
    @Override
    public String getTitle() {
        return localizedContext.getString(R.string.npres_withdrawal_confirm_title);
    }

    @NonNull
    @Override
    public String getDescription() {
        // Inserts the application name into the localized header template.
        return String.format(localizedContext.getString(R.string.npres_withdrawal_confirm_header_message), NXApplicationUtil.getApplicationName(applicationContext));
    }

    @NonNull
    @Override
    public String getWarningText() {
        return localizedContext.getString(R.string.npres_withdrawal_confirm_header_warning_message);
    }

    @NonNull
    @Override
    public String getCurrentPlayingGamesText() {
        // The heading is fixed to ko-KR, unlike getUpdateIntervalText() and the other
        // device-locale texts.
        return koKrContext.getString(R.string.npres_account_deletion_alert_play_game_list);
    }

    @NonNull
    @Override
    public String getUpdateIntervalText() {
        return localizedContext.getString(R.string.npres_withdrawal_confirm_play_list_description);
    }

    @NonNull
    @Override
    public String getHighlightedText() {
        return localizedContext.getString(R.string.npres_withdrawal_confirm_footer_highlighted_message);
    }

    @NonNull
    @Override
    public String getQuestionText() {
        return localizedContext.getString(R.string.npres_withdrawal_confirm_footer_message);
    }

    @NonNull
    @Override
    public String getCancelButtonText() {
        // Both button labels use ko-KR, so they stay the same in any locale.
        return koKrContext.getString(R.string.npres_cancel);
    }

    @NonNull
    @Override
    public String getConfirmButtonText() {
        return koKrContext.getString(R.string.confirm);
    }
}
