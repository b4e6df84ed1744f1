package credential;

import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request.interfaces.NXPAuthCredentialRequest;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The values behind the default accessors of NXPAuthCredentialRequest, kept per request object
 * (an interface has no fields of its own). Entries go when their request is collected.
 */
public final class AuthCredentialDefaults {
    private static final Map<NXPAuthCredentialRequest, Map<String, Object>> VALUES = new WeakHashMap<>();

    private AuthCredentialDefaults() {
    }

    private static synchronized Object get(NXPAuthCredentialRequest request, String name) {
        Map<String, Object> values = VALUES.get(request);
        return values == null ? null : values.get(name);
    }

    private static synchronized void set(NXPAuthCredentialRequest request, String name, Object value) {
        Map<String, Object> values = VALUES.get(request);
        if (values == null) {
            values = new HashMap<>();
            VALUES.put(request, values);
        }
        values.put(name, value);
    }

    public static Boolean getAutoLogin(NXPAuthCredentialRequest request) {
        return (Boolean) get(request, "autoLogin");
    }

    public static void setAutoLogin(NXPAuthCredentialRequest request, Boolean value) {
        set(request, "autoLogin", value);
    }

    public static String getPlatformType(NXPAuthCredentialRequest request) {
        return (String) get(request, "platformType");
    }

    public static void setPlatformType(NXPAuthCredentialRequest request, String value) {
        set(request, "platformType", value);
    }

    public static String getRefreshToken(NXPAuthCredentialRequest request) {
        return (String) get(request, "refreshToken");
    }

    public static void setRefreshToken(NXPAuthCredentialRequest request, String value) {
        set(request, "refreshToken", value);
    }

    public static String getDeviceIdentifier(NXPAuthCredentialRequest request) {
        return (String) get(request, "deviceIdentifier");
    }

    public static void setDeviceIdentifier(NXPAuthCredentialRequest request, String value) {
        set(request, "deviceIdentifier", value);
    }

    public static String getAuthIdentifier(NXPAuthCredentialRequest request) {
        return (String) get(request, "authIdentifier");
    }

    public static void setAuthIdentifier(NXPAuthCredentialRequest request, String value) {
        set(request, "authIdentifier", value);
    }

    public static String getEncryptedMemberSN(NXPAuthCredentialRequest request) {
        return (String) get(request, "encryptedMemberSN");
    }

    public static void setEncryptedMemberSN(NXPAuthCredentialRequest request, String value) {
        set(request, "encryptedMemberSN", value);
    }

    public static String getMemberSN(NXPAuthCredentialRequest request) {
        return (String) get(request, "memberSN");
    }

    public static void setMemberSN(NXPAuthCredentialRequest request, String value) {
        set(request, "memberSN", value);
    }

    public static String getPlatformUserID(NXPAuthCredentialRequest request) {
        return (String) get(request, "platformUserID");
    }

    public static void setPlatformUserID(NXPAuthCredentialRequest request, String value) {
        set(request, "platformUserID", value);
    }

    public static String getCfToken(NXPAuthCredentialRequest request) {
        return (String) get(request, "cfToken");
    }

    public static void setCfToken(NXPAuthCredentialRequest request, String value) {
        set(request, "cfToken", value);
    }

    public static String getCfAltToken(NXPAuthCredentialRequest request) {
        return (String) get(request, "cfAltToken");
    }

    public static void setCfAltToken(NXPAuthCredentialRequest request, String value) {
        set(request, "cfAltToken", value);
    }

    public static Long getSecurityState(NXPAuthCredentialRequest request) {
        return (Long) get(request, "securityState");
    }

    public static void setSecurityState(NXPAuthCredentialRequest request, Long value) {
        set(request, "securityState", value);
    }

    public static String getSecurityId(NXPAuthCredentialRequest request) {
        return (String) get(request, "securityId");
    }

    public static void setSecurityId(NXPAuthCredentialRequest request, String value) {
        set(request, "securityId", value);
    }

    public static String getSecurityToken(NXPAuthCredentialRequest request) {
        return (String) get(request, "securityToken");
    }

    public static void setSecurityToken(NXPAuthCredentialRequest request, String value) {
        set(request, "securityToken", value);
    }

    public static String getFacebookBizToken(NXPAuthCredentialRequest request) {
        return (String) get(request, "facebookBizToken");
    }

    public static void setFacebookBizToken(NXPAuthCredentialRequest request, String value) {
        set(request, "facebookBizToken", value);
    }
}
