package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** Answer of an account deletion; csUrl is the support page when the account can't be deleted here. */
public class NXPToyDeleteAccountResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String csUrl;
    }
}
