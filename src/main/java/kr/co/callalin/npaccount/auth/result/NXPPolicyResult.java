package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.push.NXPPolicy;
import com.callalin.core.requestpostman.result.NXToyResult;

/** Answer of a policy read or change: the policy as the server now holds it. */
public class NXPPolicyResult extends NXToyResult {
    public NXPPolicy result;
}
