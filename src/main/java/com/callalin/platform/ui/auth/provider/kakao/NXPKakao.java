package com.callalin.platform.ui.auth.provider.kakao;

import android.app.Activity;
import android.content.Context;
import com.callalin.core.auth.AuthErrorCode;
import com.kakaogame.KGResult;
import com.kakaogame.KGSession;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

/**
 * The Kakao sign-in provider over the Kakao game SDK's session: each SDK answer comes back through
 * a Kakao callback holder and is handed to the listener (code 0 on success, else the SDK's code).
 */
public class NXPKakao extends NPAuthPlugin {
    public static final String SERVICE_NAME = "kakao";
    /** Login type the platform gives Kakao accounts. */
    public static final int LOGIN_TYPE_KAKAO = 9;

    public NXPKakao(Context applicationContext) {
        super(applicationContext);
    }

    void dispatchResult(KGResult<Void> result, NPAuthListener listener) {
        dispatchResult(applicationContext, result, listener);
    }

    void dispatchResult(Context context, KGResult<Void> result, NPAuthListener listener) {
        if (listener == null) {
            return;
        }
        if (result.isSuccess()) {
            listener.onResult(AuthErrorCode.Success.value, "", null);
        } else {
            listener.onResult(result.getCode(), result.getDescription(), null);
        }
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public int getProviderCode() {
        return LOGIN_TYPE_KAKAO;
    }

    @Override
    public boolean isConnected() {
        return KGSession.isLoggedIn();
    }

    @Override
    public void login(Activity activity, NPAuthListener listener) {
        KGSession.login(activity, new KakaoContextResultCallback(this, activity, listener));
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        KGSession.logout(new KakaoAuthResultCallback(this, listener));
    }
}
