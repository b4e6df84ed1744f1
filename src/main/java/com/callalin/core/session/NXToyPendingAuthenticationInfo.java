package com.callalin.core.session;

/** A sign-in that waits for a password reset or change: the account's email. */
public class NXToyPendingAuthenticationInfo {
    private final String emailId;

    public NXToyPendingAuthenticationInfo(String emailId) {
        this.emailId = emailId;
    }

    public String getEmailId() {
        return emailId;
    }
}
