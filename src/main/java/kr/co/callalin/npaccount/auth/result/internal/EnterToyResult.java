package kr.co.callalin.npaccount.auth.result.internal;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import java.util.List;
import kr.co.callalin.npaccount.auth.result.model.NXPToyInSign;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.auth.result.model.NXToyService;

/** Answer of the enter-toy request: the game's service settings and the user's pending terms. */
public class EnterToyResult extends NXToyResult {
    public ResultSet result;

    public EnterToyResult() {
    }

    public EnterToyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public NXToyService service;
        public boolean enablePlexLogging;
        public boolean enableForcePingLogging;
        public String country;
        public List<NXToyTerm> termsAgree;
        public NXPToyInSign insign;
        public NXToyBanner endBanner;
        public String userArenaRegion;
    }
}
