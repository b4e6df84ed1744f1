package com.callalin.platform.ui.auth.account;

import androidx.annotation.NonNull;

/** The texts an account type shows in the account-deletion alert. */
public interface NUIAccountDeletionAlertInfo {
    @NonNull String getTitle();

    @NonNull String getDescription();

    @NonNull String getWarningText();

    @NonNull String getUpdateIntervalText();

    @NonNull String getCurrentPlayingGamesText();

    @NonNull String getQuestionText();

    @NonNull String getHighlightedText();

    @NonNull String getConfirmButtonText();

    @NonNull String getCancelButtonText();
}
