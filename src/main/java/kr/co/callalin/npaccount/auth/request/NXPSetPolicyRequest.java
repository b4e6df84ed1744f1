package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import java.util.List;

/** Turns on the policies (push, night push...) of the newly agreed terms. */
public class NXPSetPolicyRequest extends NXToyRequest {
    public NXPSetPolicyRequest(List<String> termIds) {
        super("/sdk/policy/enable", NXToyResult.class);
        body.put("termIds", termIds);
    }
}
