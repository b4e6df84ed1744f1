package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import kr.co.callalin.npaccount.auth.result.internal.EnterToyResult;

/** Service info of the game (with maintenance state), sent at SDK start. */
public class NXToyEnterToyRequest extends NXToyRequest {
    public NXToyEnterToyRequest(int mnc, int mcc) {
        super("/sdk/enterToy", EnterToyResult.class);
        body.put("mnc", mnc);
        body.put("mcc", mcc);
    }
}
