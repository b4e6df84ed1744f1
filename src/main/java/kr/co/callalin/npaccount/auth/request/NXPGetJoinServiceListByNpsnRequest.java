package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;

/** The mobile and PC games the session's user has played. */
public class NXPGetJoinServiceListByNpsnRequest extends NXToyRequest {
    public NXPGetJoinServiceListByNpsnRequest(int loginType) {
        super("/sdk/joinServiceList", NXPGetJoinServiceListByNpsnResult.class);
        body.put("loginType", loginType);
    }
}
