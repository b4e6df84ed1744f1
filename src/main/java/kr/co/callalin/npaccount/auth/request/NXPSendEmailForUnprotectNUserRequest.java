package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

/** Sends the password-reset email to a pending N-mode user. */
public class NXPSendEmailForUnprotectNUserRequest extends NXToyRequest {
    public NXPSendEmailForUnprotectNUserRequest(String email, String languageCode) {
        super("/sdk/sendEmailForUnprotectNUser", NXToyResult.class);
        body.put("email", email);
        body.put("languageCode", languageCode);
    }
}
