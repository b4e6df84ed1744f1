package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

/** A network-condition report: the country, the reporter's id and the measured round trip. */
public class NXPToyPingRequest extends NXToyRequest {
    public NXPToyPingRequest(String countryCode, String reporterId, long elapsedMillis) {
        super("/sdk/ping", NXToyResult.class);
        body.put("country", countryCode);
        body.put("id", reporterId);
        body.put("elapsed", elapsedMillis);
    }
}
