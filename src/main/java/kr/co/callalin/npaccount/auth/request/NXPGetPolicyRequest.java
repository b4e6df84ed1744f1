package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import kr.co.callalin.npaccount.auth.result.NXPPolicyResult;

/** Reads the signed-in user's status of one policy type. */
public class NXPGetPolicyRequest extends NXToyRequest {
    public NXPGetPolicyRequest(int type) {
        super("/sdk/policy/get", NXPPolicyResult.class);
        body.put("type", type);
    }
}
