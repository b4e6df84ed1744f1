package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.auth.AuthErrorCode;

/** A sign-in provider; each keeps its own preferences file named after its service. */
public abstract class NPAuthPlugin {
    protected Context applicationContext;

    public NPAuthPlugin(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public SharedPreferences getPref() {
        return applicationContext.getSharedPreferences("NPAuthPlugin_" + getServiceName(), Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor() {
        return getPref().edit();
    }

    public abstract String getServiceName();

    public abstract int getProviderCode();

    public abstract boolean isConnected();

    /** No provider here lists friends unless it says otherwise. */
    public void getFriends(Context context, boolean nextPage, NPAuthFriendsListener listener) {
        if (listener != null) {
            listener.onResult(AuthErrorCode.Unsupported.value, "not supported", false, null);
        }
    }

    /** By default user info and the access token only tell whether the provider is connected. */
    public void getUserInfo(Context context, NPAuthListener listener) {
        isConnect(context, listener);
    }

    public void isConnect(Context context, NPAuthListener listener) {
        if (listener != null) {
            listener.onResult(isConnected() ? AuthErrorCode.Success.value : AuthErrorCode.InvalidAuth.value, "", null);
        }
    }

    public void getAccessToken(Context context, NPAuthListener listener) {
        isConnect(context, listener);
    }

    public abstract void login(Activity activity, NPAuthListener listener);

    public abstract void logout(Context context, NPAuthListener listener);
}
