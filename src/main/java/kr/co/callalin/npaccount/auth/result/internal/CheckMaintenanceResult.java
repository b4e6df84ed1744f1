package kr.co.callalin.npaccount.auth.result.internal;

import com.callalin.core.requestpostman.result.NXToyResult;

/** Answer of the maintenance check of one game server. */
public class CheckMaintenanceResult extends NXToyResult {
    public ResultSet result;

    public CheckMaintenanceResult() {
    }

    public CheckMaintenanceResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public static class ResultSet {
        public boolean isMaintenance;
        public String message;
        public long startDate;
        public long endDate;
    }
}
