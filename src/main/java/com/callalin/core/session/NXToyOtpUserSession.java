package com.callalin.core.session;

/**
 * The user an OTP-protected service signs in automatically: the member serial numbers and the
 * platform user id kept for auto sign-in (0 and null when there is none).
 */
public class NXToyOtpUserSession {
    private long nexonSn;
    private long memberSNForAutoSignIn;
    private String platformUserIdForAutoSignIn;

    public NXToyOtpUserSession() {
    }

    public NXToyOtpUserSession(long nexonSn, long memberSNForAutoSignIn, String platformUserIdForAutoSignIn) {
        this.nexonSn = nexonSn;
        this.memberSNForAutoSignIn = memberSNForAutoSignIn;
        this.platformUserIdForAutoSignIn = platformUserIdForAutoSignIn;
    }

    public long getNexonSn() {
        return nexonSn;
    }

    public long getMemberSNForAutoSignIn() {
        return memberSNForAutoSignIn;
    }

    public String getPlatformUserIdForAutoSignIn() {
        return platformUserIdForAutoSignIn;
    }
}
