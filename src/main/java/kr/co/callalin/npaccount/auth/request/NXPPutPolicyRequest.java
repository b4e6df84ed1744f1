package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import kr.co.callalin.npaccount.auth.result.NXPPolicyResult;

/** Sets the signed-in user's status of one policy type (1 on, 0 off). */
public class NXPPutPolicyRequest extends NXToyRequest {
    public NXPPutPolicyRequest(int type, int status) {
        super("/sdk/policy/put", NXPPolicyResult.class);
        body.put("type", type);
        body.put("status", status);
    }

    /** The same with the collected value (the phone number or email address). */
    public NXPPutPolicyRequest(int type, int status, String value) {
        this(type, status);
        body.put("value", value);
    }
}
