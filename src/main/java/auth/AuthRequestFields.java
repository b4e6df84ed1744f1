/*
 * Offers static get and set pairs for fourteen request fields, each taking an
 * NXPAuthCredentialRequest as its first argument. Every public accessor forwards to a matching
 * Default method and returns that method's result unchanged. The request argument is only passed
 * along, so any request, including null, gives the same outcome. For example, setUserId(r, "u1")
 * followed by getUserId(r) returns null.
 */
package auth;

import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request.interfaces.NXPAuthCredentialRequest;

public abstract class AuthRequestFields {

    /**
     * Returns a boxed Long that is null here, so unboxing it into a long throws
     * NullPointerException.
     */
    public static Long getTimestamp(NXPAuthCredentialRequest $this$timestamp) {
        return getTimestampDefault($this$timestamp);
    }

    /**
     * The value goes to setTimestampDefault and is dropped, so a later getTimestamp still returns
     * null.
     */
    public static void setTimestamp(NXPAuthCredentialRequest $this$timestamp, Long value) {
        setTimestampDefault($this$timestamp, value);
    }

    /**
     * The same null comes back for every request, because the argument is only passed to
     * getUserIdDefault.
     */
    public static String getUserId(NXPAuthCredentialRequest $this$userId) {
        return getUserIdDefault($this$userId);
    }

    public static void setUserId(NXPAuthCredentialRequest $this$userId, String value) {
        setUserIdDefault($this$userId, value);
    }

    /**
     * A Boolean that is null here, so using it directly in a condition or assigning it to a
     * boolean throws NullPointerException on unboxing.
     */
    public static Boolean getRememberMe(NXPAuthCredentialRequest $this$rememberMe) {
        return getRememberMeDefault($this$rememberMe);
    }

    /**
     * true, false and null all end the same way: setRememberMeDefault keeps none of them.
     */
    public static void setRememberMe(NXPAuthCredentialRequest $this$rememberMe, Boolean value) {
        setRememberMeDefault($this$rememberMe, value);
    }

    /**
     * Like every String getter in this class, this one reads nothing from the request and yields
     * null.
     */
    public static String getDeviceId(NXPAuthCredentialRequest $this$deviceId) {
        return getDeviceIdDefault($this$deviceId);
    }

    public static void setDeviceId(NXPAuthCredentialRequest $this$deviceId, String value) {
        setDeviceIdDefault($this$deviceId, value);
    }

    public static String getSessionId(NXPAuthCredentialRequest $this$sessionId) {
        return getSessionIdDefault($this$sessionId);
    }

    public static void setSessionId(NXPAuthCredentialRequest $this$sessionId, String value) {
        setSessionIdDefault($this$sessionId, value);
    }

    /**
     * No value given to setClientSecret is ever kept or returned by any method here.
     */
    public static String getClientSecret(NXPAuthCredentialRequest $this$clientSecret) {
        return getClientSecretDefault($this$clientSecret);
    }

    public static void setClientSecret(NXPAuthCredentialRequest $this$clientSecret, String value) {
        setClientSecretDefault($this$clientSecret, value);
    }

    public static String getRedirectUri(NXPAuthCredentialRequest $this$redirectUri) {
        return getRedirectUriDefault($this$redirectUri);
    }

    public static void setRedirectUri(NXPAuthCredentialRequest $this$redirectUri, String value) {
        setRedirectUriDefault($this$redirectUri, value);
    }

    public static String getGrantType(NXPAuthCredentialRequest $this$grantType) {
        return getGrantTypeDefault($this$grantType);
    }

    public static void setGrantType(NXPAuthCredentialRequest $this$grantType, String value) {
        setGrantTypeDefault($this$grantType, value);
    }

    public static String getResponseType(NXPAuthCredentialRequest $this$responseType) {
        return getResponseTypeDefault($this$responseType);
    }

    public static void setResponseType(NXPAuthCredentialRequest $this$responseType, String value) {
        setResponseTypeDefault($this$responseType, value);
    }

    /**
     * nonce and state follow the same forwarding as the other String fields: reads give null and
     * writes go nowhere.
     */
    public static String getNonce(NXPAuthCredentialRequest $this$nonce) {
        return getNonceDefault($this$nonce);
    }

    public static void setNonce(NXPAuthCredentialRequest $this$nonce, String value) {
        setNonceDefault($this$nonce, value);
    }

    public static String getState(NXPAuthCredentialRequest $this$state) {
        return getStateDefault($this$state);
    }

    public static void setState(NXPAuthCredentialRequest $this$state, String value) {
        setStateDefault($this$state, value);
    }

    /**
     * Locale, platform and app version behave the same way, so callers must handle a null result
     * for each.
     */
    public static String getLocale(NXPAuthCredentialRequest $this$locale) {
        return getLocaleDefault($this$locale);
    }

    public static void setLocale(NXPAuthCredentialRequest $this$locale, String value) {
        setLocaleDefault($this$locale, value);
    }

    public static String getPlatform(NXPAuthCredentialRequest $this$platform) {
        return getPlatformDefault($this$platform);
    }

    public static void setPlatform(NXPAuthCredentialRequest $this$platform, String value) {
        setPlatformDefault($this$platform, value);
    }

    /**
     * The last pair follows the same pattern of forwarding with nothing stored.
     */
    public static String getAppVersion(NXPAuthCredentialRequest $this$appVersion) {
        return getAppVersionDefault($this$appVersion);
    }

    public static void setAppVersion(NXPAuthCredentialRequest $this$appVersion, String value) {
        setAppVersionDefault($this$appVersion, value);
    }

    // Default accessors: nothing is stored, getters return null and setters do nothing.

    public static String getUserIdDefault(NXPAuthCredentialRequest $this$userId) {
        // Each Default getter takes the request only to match its public caller's signature and
        // ignores it.
        return null;
    }

    public static Boolean getRememberMeDefault(NXPAuthCredentialRequest $this$rememberMe) {
        return null;
    }

    public static String getDeviceIdDefault(NXPAuthCredentialRequest $this$deviceId) {
        return null;
    }

    public static String getSessionIdDefault(NXPAuthCredentialRequest $this$sessionId) {
        return null;
    }

    public static String getClientSecretDefault(NXPAuthCredentialRequest $this$clientSecret) {
        return null;
    }

    public static String getRedirectUriDefault(NXPAuthCredentialRequest $this$redirectUri) {
        return null;
    }

    public static String getGrantTypeDefault(NXPAuthCredentialRequest $this$grantType) {
        return null;
    }

    public static String getResponseTypeDefault(NXPAuthCredentialRequest $this$responseType) {
        return null;
    }

    public static String getNonceDefault(NXPAuthCredentialRequest $this$nonce) {
        return null;
    }

    public static String getStateDefault(NXPAuthCredentialRequest $this$state) {
        return null;
    }

    public static String getLocaleDefault(NXPAuthCredentialRequest $this$locale) {
        return null;
    }

    public static String getPlatformDefault(NXPAuthCredentialRequest $this$platform) {
        return null;
    }

    /**
     * Only the timestamp and rememberMe defaults return boxed numeric or boolean types; all the
     * others return String.
     */
    public static Long getTimestampDefault(NXPAuthCredentialRequest $this$timestamp) {
        return null;
    }

    public static String getAppVersionDefault(NXPAuthCredentialRequest $this$appVersion) {
        return null;
    }

    /**
     * Each public setter calls exactly one of these empty bodies and does nothing else, so these
     * bodies alone decide what a set does.
     */
    public static void setUserIdDefault(NXPAuthCredentialRequest $this$userId, String value) {}

    public static void setRememberMeDefault(NXPAuthCredentialRequest $this$rememberMe, Boolean value) {}

    public static void setDeviceIdDefault(NXPAuthCredentialRequest $this$deviceId, String value) {}

    public static void setSessionIdDefault(NXPAuthCredentialRequest $this$sessionId, String value) {}

    public static void setClientSecretDefault(NXPAuthCredentialRequest $this$clientSecret, String value) {}

    public static void setRedirectUriDefault(NXPAuthCredentialRequest $this$redirectUri, String value) {}

    public static void setGrantTypeDefault(NXPAuthCredentialRequest $this$grantType, String value) {}

    public static void setResponseTypeDefault(NXPAuthCredentialRequest $this$responseType, String value) {}

    public static void setNonceDefault(NXPAuthCredentialRequest $this$nonce, String value) {}

    public static void setStateDefault(NXPAuthCredentialRequest $this$state, String value) {}

    public static void setLocaleDefault(NXPAuthCredentialRequest $this$locale, String value) {}

    public static void setPlatformDefault(NXPAuthCredentialRequest $this$platform, String value) {}

    public static void setTimestampDefault(NXPAuthCredentialRequest $this$timestamp, Long value) {}

    public static void setAppVersionDefault(NXPAuthCredentialRequest $this$appVersion, String value) {}
}
