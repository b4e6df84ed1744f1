package kr.co.callalin.npaccount.auth.result.internal;

import com.callalin.core.requestpostman.result.NXToyResult;

/** Answer of a sign-in: the user and token, and the account it migrates from. */
public class ToyLoginResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String guid;
        public String token;
        public String prevGuid;
        public String prevMemberId;
        public int prevMemberType;
    }
}
