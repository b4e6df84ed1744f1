package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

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

    public abstract void getFriends(Context context, boolean nextPage, NPAuthFriendsListener listener);

    public abstract void getUserInfo(Context context, NPAuthListener listener);

    public abstract void isConnect(Context context, NPAuthListener listener);

    public abstract void getAccessToken(Context context, NPAuthListener listener);

    public abstract void login(Activity activity, NPAuthListener listener);

    public abstract void logout(Context context, NPAuthListener listener);
}
