package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import kr.co.callalin.npaccount.auth.result.NXPToyDeleteAccountResult;

/** Deletes the session's account. */
public class NXPDeleteAccountRequest extends NXToyRequest {
    public NXPDeleteAccountRequest() {
        super("/sdk/deleteAccount", NXPToyDeleteAccountResult.class);

    }
}
