package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;

/** The OTP security state of a user. */
public class NXToyGetUserSecurityInfoRequest extends NXToyRequest {
    public NXToyGetUserSecurityInfoRequest(java.util.Map<String, Object> values) {
        super("/sdk/userSecurityInfo", NXToyGetUserSecurityInfoResult.class);
        body.putAll(values);
    }
}
