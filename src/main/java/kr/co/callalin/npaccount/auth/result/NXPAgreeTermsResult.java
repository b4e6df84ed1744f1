package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** Answer of a terms agreement: the user's new platform token. */
public class NXPAgreeTermsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String npToken;
    }
}
