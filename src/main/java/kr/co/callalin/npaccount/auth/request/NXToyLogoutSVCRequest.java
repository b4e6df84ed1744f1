package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

/** Signs the session's user out on the server. */
public class NXToyLogoutSVCRequest extends NXToyRequest {
    public NXToyLogoutSVCRequest(String localCredential) {
        super("/sdk/signOut", NXToyResult.class);
        if (localCredential != null) {
            body.put("localCredential", localCredential);
        }
    }
}
