package com.callalin.platform.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.ui.R;

/**
 * The SDK's alert: an optional title, a message (plain or spanned) and a positive button, with a
 * negative button once one is set. A button runs its listener, then closes the dialog; closing by
 * a button is a dismiss, not a cancel. Back, and a touch outside when allowed, cancel it.
 */
public class NUIAlertDialog extends Dialog {

    private final boolean isInnerCall;

    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveButtonText;
    private CharSequence negativeButtonText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private boolean hasNegativeButton;

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    public NUIAlertDialog(@NonNull Activity activity) {
        this(activity, true, false);
    }

    /**
     * @param cancelOnTouchOutside whether a touch outside the alert cancels it
     * @param isInnerCall the alert opens over another SDK dialog, which already dims the screen,
     *                    so this one does not dim it again
     */
    public NUIAlertDialog(@NonNull Activity activity, boolean cancelOnTouchOutside, boolean isInnerCall) {
        super(activity, R.style.NUIAlertDialogTheme);
        this.isInnerCall = isInnerCall;
        this.positiveButtonText = activity.getText(R.string.confirm);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nui_alert_dialog);
        Window window = getWindow();
        if (isInnerCall && window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        titleView = findViewById(R.id.nuiAlertTitle);
        messageView = findViewById(R.id.nuiAlertMessage);
        positiveButton = findViewById(R.id.nuiAlertPositiveButton);
        negativeButton = findViewById(R.id.nuiAlertNegativeButton);
        positiveButton.setOnClickListener(v -> onButtonClick(positiveListener, v));
        negativeButton.setOnClickListener(v -> onButtonClick(negativeListener, v));
        bindViews();
    }

    private void onButtonClick(@Nullable View.OnClickListener listener, View view) {
        if (listener != null) {
            listener.onClick(view);
        }
        dismiss();
    }

    private void bindViews() {
        if (messageView == null) {
            return;
        }
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        positiveButton.setText(positiveButtonText);
        negativeButton.setText(negativeButtonText);
        negativeButton.setVisibility(hasNegativeButton ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        this.title = title;
        bindViews();
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    @Nullable
    public CharSequence getMessage() {
        return message;
    }

    public void setMessage(@Nullable CharSequence message) {
        this.message = message;
        bindViews();
    }

    /** A message with spans (sizes, underlines, styles), shown as given. */
    public void setSpannable(@Nullable CharSequence spannable) {
        setMessage(spannable);
    }

    @Nullable
    public CharSequence getPositiveButtonText() {
        return positiveButtonText;
    }

    public void setPositiveButtonText(@Nullable CharSequence text) {
        this.positiveButtonText = text;
        bindViews();
    }

    public void setPositiveButton(@Nullable CharSequence text, @Nullable View.OnClickListener listener) {
        this.positiveButtonText = text;
        this.positiveListener = listener;
        bindViews();
    }

    public void setNegativeButton(@Nullable CharSequence text, @Nullable View.OnClickListener listener) {
        this.negativeButtonText = text;
        this.negativeListener = listener;
        this.hasNegativeButton = true;
        bindViews();
    }
}
