package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** A web token and its state for the identity-verification page. */
public class NXPIssueWebTokenResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String state;
        public String webToken;
    }
}
