package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import kr.co.callalin.npaccount.auth.result.NXPCheckBanResult;

/** Whether the session's user is banned from the game. */
public class NXPCheckBanRequest extends NXToyRequest {
    public NXPCheckBanRequest() {
        super("/sdk/banCheck", NXPCheckBanResult.class);
    }
}
