package com.callalin.platform.ui.listener;

/** Which button of an alert the user pressed. */
public interface NUIAlertDialogCallback {
    void onClickPositiveButton();

    void onClickNegativeButton();
}
