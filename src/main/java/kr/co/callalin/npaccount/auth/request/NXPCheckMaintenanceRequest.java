package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import kr.co.callalin.npaccount.auth.result.internal.CheckMaintenanceResult;

/** Maintenance state of the game server named in the x-game-server-code header. */
public class NXPCheckMaintenanceRequest extends NXToyRequest {
    public NXPCheckMaintenanceRequest() {
        super("/sdk/checkMaintenance", CheckMaintenanceResult.class);

    }
}
