package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import java.util.Map;

/** An Arena account call: migrate (from the previous account) or set a password. */
public class NXPArenaAccountRequest extends NXToyRequest {
    public NXPArenaAccountRequest(String action, Map<String, Object> values) {
        super("/sdk/arena/" + action, NXToyResult.class);
        body.putAll(values);
    }
}
