package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import java.util.List;
import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsResult;

/** Agrees to the terms with these ids for the session's user. */
public class NXPAgreeTermsRequest extends NXToyRequest {
    public NXPAgreeTermsRequest(List<String> termIds) {
        super("/sdk/terms/agree", NXPAgreeTermsResult.class);
        body.put("termIds", termIds);
    }
}
