package com.callalin.platform.ui.auth.provider;

import android.content.Context;
import androidx.annotation.Nullable;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.ui.auth.NUIAuth;
import com.callalin.platform.ui.auth.provider.guest.NXPGuest;
import com.callalin.platform.ui.auth.provider.kakao.NXPKakao;
import com.callalin.platform.ui.auth.provider.kr.NPNexonCom;
import com.callalin.platform.ui.auth.provider.naver.NUINaver;
import com.callalin.platform.ui.auth.provider.playnow.NXPPlayNow;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import kr.co.callalin.android.sns.NPAuthPlugin;

/** The sign-in providers by login type, each created on first use with the SDK's context. */
public class NXPProviderManager {
    private static final NXPProviderManager instance = new NXPProviderManager();

    private final Map<Integer, NPAuthPlugin> providers = new ConcurrentHashMap<>();

    public static NXPProviderManager getInstance() {
        return instance;
    }

    /** The provider of this login type, or null when the SDK has none for it. */
    @Nullable
    public synchronized NPAuthPlugin getProvider(int loginType) {
        NPAuthPlugin provider = providers.get(loginType);
        if (provider == null) {
            provider = create(NUIAuth.applicationContext, loginType);
            if (provider != null) {
                providers.put(loginType, provider);
            }
        }
        return provider;
    }

    /** The providers created so far. */
    public Collection<NPAuthPlugin> getProviders() {
        return providers.values();
    }

    @Nullable
    private static NPAuthPlugin create(Context context, int loginType) {
        if (loginType == NXToyLoginType.LoginTypeGuest.getValue()) {
            return new NXPGuest(context);
        } else if (loginType == NXToyLoginType.LoginTypePlayNow.getValue()) {
            return new NXPPlayNow(context);
        } else if (loginType == NXToyLoginType.LoginTypeNXCom.getValue()) {
            return new NPNexonCom(context);
        } else if (loginType == NXToyLoginType.LoginTypeNaver.getValue()) {
            return new NUINaver(context);
        } else if (loginType == NXPKakao.LOGIN_TYPE_KAKAO) {
            return new NXPKakao(context);
        }
        return null;
    }
}
