package com.callalin.platform.auth;

import android.app.Activity;
import androidx.annotation.NonNull;

/** A provider the user signs in with. */
public interface NXPSignIn {
    void signIn(@NonNull Activity activity, @NonNull NXPProviderAuthenticationListener listener);
}
