/*
 * Deletes the signed-in account after the user confirms, and supplies the texts of the
 * confirmation alert. delete() rejects sessions whose login type is not a main provider type, then
 * fetchServiceListAndShowDeletionAlert() loads the joined service lists. It turns null lists into
 * empty ones and shows the alert with this object as its text source. Cancel reports a cancel
 * error, and confirm sends NXPDeleteAccountRequest directly, with no page or status check in
 * between. Every message comes from the device-locale context, mostly through createError().
 */
package com.callalin.platform.ui.auth.account;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXApplicationUtil;
import com.callalin.core.util.NXCollectionsUtil;
import com.callalin.core_ktx.auth.NXPAuth;
import com.callalin.core_ktx.core.utils.ExcludeFromDocs;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.NUIAuth;
import com.callalin.platform.ui.listener.NUIAlertDialogCallback;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXPDeleteAccountRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;
import kr.co.callalin.npaccount.auth.result.model.NXPUserServiceInfo;

@ExcludeFromDocs
public class NUIMintRocketAccount implements NUIAccount, NUIAccountDeletionAlertInfo {
    /**
     * The only context kept, so all texts, including the application name, follow the device
     * locale.
     */
    private final Context localizedContext;
    private final NXToySession session;

    public NUIMintRocketAccount(@NonNull Context context, @NonNull NXToySession session) {
        this.localizedContext = NUILocaleManager.localizedContext(context);
        this.session = session;
    }

    /**
     * 회원탈퇴 요청 실패 시 에러 처리를 할 수 있도록 downstream에 전달
     */
    private void requestAccountDeletion(@NonNull AccountDeletionCallback callback) {
        NXToyRequestPostman.getInstance().postRequest(new NXPDeleteAccountRequest(), result -> {
            // Only Success counts as deleted and is reported as null. Any other result is
            // forwarded with the server's own code, text and detail so that the caller can act on
            // it.
            if (result.errorCode == AuthErrorCode.Success.value) {
                callback.onResult(null);
                return;
            }

            callback.onResult(new NXPAuthError(result.errorCode, result.errorText, result.errorDetail));
        });
    }

    /**
     * Each button produces exactly one callback result: negative gives the cancel error, and
     * positive waits for the delete request's answer.
     */
    private void showDeletionConfirmationAlert(@NonNull Activity activity, @NonNull List<NXPUserServiceInfo> mobileList, @NonNull List<NXPUserServiceInfo> pcList, @NonNull AccountDeletionCallback callback) {
        NUIAuth.INSTANCE.showAlertForAccountDeletion(activity, mobileList, pcList, this, new NUIAlertDialogCallback() {
            @Override
            public void onClickNegativeButton() {
                callback.onResult(createCancelError());
            }

            @Override
            public void onClickPositiveButton() {
                requestAccountDeletion(callback);
            }
        });
    }

    private void fetchServiceListAndShowDeletionAlert(@NonNull Activity activity, int loginType, @NonNull AccountDeletionCallback callback) {
        // The listener must return a value to its Java caller, so both paths return null.
        NXPAuth.INSTANCE.getServiceListByUser(loginType, response -> {
            final NXPGetJoinServiceListByNpsnResult result = (NXPGetJoinServiceListByNpsnResult) response;
            // The server's error code is kept, but its text is replaced by a localized message
            // about failing to load the game list.
            if (result.errorCode != AuthErrorCode.Success.value) {
                callback.onResult(createError(result.errorCode, R.string.npres_withdrawal_failed_load_playing_game_list));
                return null;
            }

            // getOrEmptyList()를 이용하여 null list가 들어와도 빈 리스트를 넘겨줌으로써 문제가 발생하지 않도록 작업합니다.
            final List<NXPUserServiceInfo> mobileList = NXCollectionsUtil.getOrEmptyList(result.result.mobileList);
            final List<NXPUserServiceInfo> pcList = NXCollectionsUtil.getOrEmptyList(result.result.pcList);
            showDeletionConfirmationAlert(activity, mobileList, pcList, callback);
            return null;
        });
    }

    /**
     * The same localized string fills both the text and the detail of the error.
     */
    private NXPAuthError createError(int errorCode, int resId) {
        final String error = localizedContext.getString(resId);
        return new NXPAuthError(errorCode, error, error);
    }

    private NXPAuthError createCancelError() {
        // The cancel error uses UnregisterNexonAccountCancel and, unlike the other account class,
        // a device-locale message.
        return createError(AuthErrorCode.UnregisterNexonAccountCancel.value, R.string.npres_account_deletion_cancel_message);
    }

    @Override
    public void delete(@NonNull Activity activity, @NonNull AccountDeletionCallback callback) {
        final int loginType = session.getType();
        // Guest and not-logged-in sessions get an error at once, before any request is sent.
        if (!NXToyLoginType.isMainProviderType(loginType)) {
            callback.onResult(createError(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value,
                    R.string.npres_not_used_guest_user_or_not_logined_user_message));
            return;
        }

        // The login type is read once here and reused for the service-list request.
        fetchServiceListAndShowDeletionAlert(activity, loginType, callback);
    }

    @NonNull
    @Override
    public String getTitle() {
        // It produces the same string as getHighlightedText(): the account-deletion template
        // filled with the brand word.
        return String.format(localizedContext.getString(R.string.npres_account_deletion_word), localizedContext.getString(R.string.npres_mintrocket_word));
    }

    @NonNull
    @Override
    public String getDescription() {
        // The template takes two arguments, the brand word and the application name, both resolved
        // through the device-locale context.
        return String.format(localizedContext.getString(R.string.npres_account_deletion_alert_description), localizedContext.getString(R.string.npres_mintrocket_word), NXApplicationUtil.getApplicationName(localizedContext));
    }

    @NonNull
    @Override
    public String getWarningText() {
        // Fills the warning template with the fixed value 7.
        return String.format(localizedContext.getString(R.string.npres_account_deletion_warning_text), 7);
    }

    @NonNull
    @Override
    public String getCurrentPlayingGamesText() {
        return localizedContext.getString(R.string.npres_account_deletion_alert_play_game_list);
    }

    @NonNull
    @Override
    public String getUpdateIntervalText() {
        // Unlike the other getters, this returns an empty string instead of a resource.
        return "";
    }

    @NonNull
    @Override
    public String getHighlightedText() {
        return String.format(localizedContext.getString(R.string.npres_account_deletion_word), localizedContext.getString(R.string.npres_mintrocket_word));
    }

    @NonNull
    @Override
    public String getQuestionText() {
        // Uses the shared global deletion question text instead of a brand-specific one.
        return localizedContext.getString(R.string.npres_global_account_deletion_alert_question_message);
    }

    @NonNull
    @Override
    public String getCancelButtonText() {
        return localizedContext.getString(R.string.npres_cancel);
    }

    @NonNull
    @Override
    public String getConfirmButtonText() {
        // The button labels follow the device locale.
        return localizedContext.getString(R.string.confirm);
    }
}
