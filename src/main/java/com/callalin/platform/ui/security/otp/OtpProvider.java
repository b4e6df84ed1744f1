package com.callalin.platform.ui.security.otp;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

/**
 * Implementations report the outcome through resultListener. info may be null, so each
 * implementation must handle that case itself.
 */
public interface OtpProvider {
    /**
     * Run OTP authenticate web page
     * @param activity Foreground activity
     * @param info Authenticated information
     * @param resultListener Result listener
     */
    void authenticateWithOtp(Activity activity,
                             @Nullable NXPProviderAuthenticationInfo info,
                             @NonNull NXPProviderAuthenticationListener resultListener);

}
