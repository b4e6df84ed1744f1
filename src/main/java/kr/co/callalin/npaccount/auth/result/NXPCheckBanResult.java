package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** Answer of the ban check: whether the user is banned and why. */
public class NXPCheckBanResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public boolean isBan;
        public String message;
    }
}
