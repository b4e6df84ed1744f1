package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

/** Whether the session's membership account still exists. */
public class NXPGetNexonUserStatusRequest extends NXToyRequest {
    public NXPGetNexonUserStatusRequest(int loginType) {
        super("/sdk/nexonUserStatus", NXToyResult.class);
        body.put("loginType", loginType);
    }
}
