package com.callalin.platform.auth.model;

/** What a provider sign-in gives: the login type, the provider's user id, token and email. */
public class NXPProviderAuthenticationInfo {
    private final int loginType;
    private final String id;
    private final char[] token;
    private final String email;
    private String encryptedMemberSN;
    private String fbBizToken;

    public NXPProviderAuthenticationInfo(int loginType, String id, char[] token, String email) {
        this.loginType = loginType;
        this.id = id;
        this.token = token;
        this.email = email;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getId() {
        return id;
    }

    public char[] getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getEncryptedMemberSN() {
        return encryptedMemberSN;
    }

    public String getFbBizToken() {
        return fbBizToken;
    }

    /** A copy of an info with fields changed. */
    public static class UpdateBuilder {
        private final NXPProviderAuthenticationInfo info;

        public UpdateBuilder(NXPProviderAuthenticationInfo source) {
            info = new NXPProviderAuthenticationInfo(source.loginType, source.id, source.token, source.email);
            info.encryptedMemberSN = source.encryptedMemberSN;
            info.fbBizToken = source.fbBizToken;
        }

        public UpdateBuilder setEncryptedMemberSN(String encryptedMemberSN) {
            info.encryptedMemberSN = encryptedMemberSN;
            return this;
        }

        public NXPProviderAuthenticationInfo build() {
            return info;
        }
    }
}
