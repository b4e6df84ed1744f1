package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetEncryptTokenByNexonSNResult;

/** An encrypted token of the session's user for the membership pages. */
public class NXPGetEncryptTokenByNexonSNRequest extends NXToyRequest {
    public NXPGetEncryptTokenByNexonSNRequest() {
        super("/sdk/encryptToken", NXPGetEncryptTokenByNexonSNResult.class);

    }
}
