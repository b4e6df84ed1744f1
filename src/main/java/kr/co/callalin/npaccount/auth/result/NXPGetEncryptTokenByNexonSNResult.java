package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** The encrypted token of the user for the membership pages. */
public class NXPGetEncryptTokenByNexonSNResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String encrypt;
    }
}
