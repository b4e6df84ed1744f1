package com.callalin.platform.auth;

import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

/** Result of a provider sign-in. */
public interface NXPProviderAuthenticationListener {
    void onSuccess(NXPProviderAuthenticationInfo info);

    void onFailure(NXPAuthError error);
}
