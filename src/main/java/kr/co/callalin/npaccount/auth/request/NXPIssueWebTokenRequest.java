package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import kr.co.callalin.npaccount.auth.result.NXPIssueWebTokenResult;

/** A web token and state for the identity-verification page. */
public class NXPIssueWebTokenRequest extends NXToyRequest {
    public NXPIssueWebTokenRequest() {
        super("/sdk/issueWebToken", NXPIssueWebTokenResult.class);

    }
}
