package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** The OTP security state of a user. */
public class NXToyGetUserSecurityInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String securityId;
        public int securityState;
    }

    public enum SecurityState {
        NOT_OTP_USER(0),
        JPPC_OTP_USER(1),
        ARENA_EMAIL_USER(2);

        private final int value;

        SecurityState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
