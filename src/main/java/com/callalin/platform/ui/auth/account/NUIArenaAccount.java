/*
 * Runs an account deletion flow and also supplies the localized text for the deletion alert, which
 * is why it passes itself as the alert info. delete checks that the session uses a main provider
 * login, fetches the user's joined mobile and PC service lists, and shows the alert. If the user
 * confirms, it posts a deletion request. That request either succeeds, fails with the server's
 * error, or, for an account that cannot be deleted here, offers a customer-center web page. The
 * callback receives null only on success and an NXPAuthError otherwise, including when the user
 * cancels.
 */
package com.callalin.platform.ui.auth.account;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.auth.NXPAuth;
import com.callalin.core_ktx.core.utils.ExcludeFromDocs;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.NUIAuth;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.listener.NUIAlertDialogCallback;
import com.callalin.platform.ui.util.NUILocaleManager;
import com.callalin.platform.ui.web.NUIWebDialog;
import com.callalin.platform.ui.web.NUIWebInfo;

import kr.co.callalin.npaccount.auth.request.NXPDeleteAccountRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;
import kr.co.callalin.npaccount.auth.result.NXPToyDeleteAccountResult;

@ExcludeFromDocs
public class NUIArenaAccount implements NUIAccount, NUIAccountDeletionAlertInfo {

    /**
     * Built once from the constructor's context through NUILocaleManager; every user-facing string
     * here comes from it rather than from the activity passed to delete.
     */
    private final Context localizedContext;
    private final NXToySession session;

    public NUIArenaAccount(@NonNull Context context, @NonNull NXToySession session) {
        this.localizedContext = NUILocaleManager.localizedContext(context);
        this.session = session;
    }

    /**
     * Shared by the cancel paths: the alert's negative button, the customer-center dialog's
     * negative button, and cancelling that dialog.
     */
    private NXPAuthError createCancelError() {
        String errorMessage = localizedContext.getString(R.string.npres_account_deletion_cancel_message);
        return new NXPAuthError(AuthErrorCode.UnregisterNexonAccountCancel.value, errorMessage, errorMessage);
    }

    @NonNull
    @Override
    public String getTitle() {
        return localizedContext.getString(R.string.npres_global_account_deletion_word);
    }

    @NonNull
    @Override
    public String getUpdateIntervalText() {
        // This alert has no update interval text, so an empty string is returned.
        return "";
    }

    @NonNull
    @Override
    public String getDescription() {
        return localizedContext.getString(R.string.npres_global_account_deletion_alert_description);
    }

    @NonNull
    @Override
    public String getCurrentPlayingGamesText() {
        return localizedContext.getString(R.string.npres_account_deletion_alert_play_game_list);
    }

    @NonNull
    @Override
    public String getWarningText() {
        return "";
    }

    @NonNull
    @Override
    public String getQuestionText() {
        return localizedContext.getString(R.string.npres_global_account_deletion_alert_question_message);
    }

    @NonNull
    @Override
    public String getHighlightedText() {
        // The highlighted text is the same string as the title.
        return localizedContext.getString(R.string.npres_global_account_deletion_word);
    }

    @NonNull
    @Override
    public String getConfirmButtonText() {
        return localizedContext.getString(R.string.confirm);
    }

    @NonNull
    @Override
    public String getCancelButtonText() {
        return localizedContext.getString(R.string.npres_cancel);
    }

    @Override
    public void delete(@NonNull Activity activity, @NonNull AccountDeletionCallback callback) {
        int loginType = session.getType();
        // Guests and sessions without a main provider login are rejected before any network call.
        if (!NXToyLoginType.isMainProviderType(loginType)) {
            final String localizedMessage = localizedContext.getString(R.string.npres_not_used_guest_user_or_not_logined_user_message);
            callback.onResult(new NXPAuthError(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, localizedMessage, localizedMessage));
            return;
        }

        NXPAuth.INSTANCE.getServiceListByUser(loginType, result -> {
            // The generic result is cast to the service-list result, and its errorCode decides
            // whether the alert can be shown.
            NXPGetJoinServiceListByNpsnResult serviceListResult = (NXPGetJoinServiceListByNpsnResult) result;
            // If the game list can't be loaded, the user never sees the alert and gets a localized
            // failure message carrying the server's error code.
            if (serviceListResult.errorCode != AuthErrorCode.Success.value) {
                String errorString = localizedContext.getString(R.string.npres_withdrawal_failed_load_playing_game_list);
                callback.onResult(new NXPAuthError(serviceListResult.errorCode, errorString, errorString));
                return null;
            }
            NUIAuth.INSTANCE.showAlertForAccountDeletion(
                    activity,
                    serviceListResult.result.mobileList,
                    serviceListResult.result.pcList,
                    this,
                    new NUIAlertDialogCallback() {

                        @Override
                        public void onClickNegativeButton() {
                            callback.onResult(createCancelError());
                        }

                        @Override
                        public void onClickPositiveButton() {
                            // Only the positive button leads to the deletion request.
                            requestAccountDeletion(activity, callback);
                        }
                    }
            );
            return null;
        });
    }

    private void requestAccountDeletion(@NonNull Activity activity, @NonNull AccountDeletionCallback callback) {
        NXPDeleteAccountRequest request = new NXPDeleteAccountRequest();
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            // On success the callback receives null, matching the AccountDeletionCallback
            // contract.
            if (result.errorCode == AuthErrorCode.Success.value) {
                callback.onResult(null);
            } else if (result.errorCode == AuthErrorCode.CanNotDeleteGlobalAccount.value) {
                NXPToyDeleteAccountResult csResult = (NXPToyDeleteAccountResult) result;
                NUIAlertDialog alertDialog = new NUIAlertDialog(activity);
                alertDialog.setMessage(localizedContext.getString(R.string.npres_global_account_deletion_cs_alert_message));
                alertDialog.setPositiveButton(localizedContext.getString(R.string.npres_continue), v -> {
                    String arenaCSUrl = NXStringUtil.getOrDefault(csResult.result.csUrl, "https://support.example");
                    if (arenaCSUrl.startsWith("http://")) {
                        arenaCSUrl = arenaCSUrl.substring("http://".length());
                    }
                    if (!arenaCSUrl.startsWith("https://")) {
                        arenaCSUrl = "https://" + arenaCSUrl;
                    }
                    showArenaCSPage(activity, arenaCSUrl, callback);
                });
                alertDialog.setNegativeButton(localizedContext.getString(R.string.npres_cancel), v -> {
                    NXPAuthError error = createCancelError();
                    callback.onResult(error);
                });
                // Cancelling the dialog without pressing a button is also reported as a cancel.
                alertDialog.setOnCancelListener(dialog -> {
                    NXPAuthError error = createCancelError();
                    callback.onResult(error);
                });
                alertDialog.show();
            } else {
                // Any other error code is passed through with the server's text and detail.
                callback.onResult(new NXPAuthError(result.errorCode, result.errorText, result.errorDetail));
            }
        });
    }

    private void showArenaCSPage(Activity activity, String url, @NonNull AccountDeletionCallback callback) {
        NUIWebInfo webInfo = new NUIWebInfo(url);
        webInfo.setTitle(localizedContext.getString(R.string.npres_customer_center));
        NUIWebDialog webDialog = NUIWebDialog.newInstance(activity, webInfo, true);
        // Closing the page ends the flow with an ArenaCSPageClosed error, whatever message or code
        // the close reports; the deletion itself is not retried.
        webDialog.setCloseListener((message, code) -> {
            callback.onResult(new NXPAuthError(
                    AuthErrorCode.ArenaCSPageClosed.value,
                    "Arena CS page closed",
                    "Arena CS page closed"
            ));
            return null;
        });
        webDialog.showDialog(activity, "NUIWebDialog");
    }
}
