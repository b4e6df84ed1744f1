package com.callalin.platform.auth;

import com.callalin.core.session.model.NXToyTerm;
import java.util.List;

/** Changes to the signed-in user: a new platform token (null keeps it) and the terms list. */
public class NXPUpdatedUser {
    private final String npToken;
    private final List<NXToyTerm> loginTermsList;

    private NXPUpdatedUser(String npToken, List<NXToyTerm> loginTermsList) {
        this.npToken = npToken;
        this.loginTermsList = loginTermsList;
    }

    public String getNpToken() {
        return npToken;
    }

    public List<NXToyTerm> getLoginTermsList() {
        return loginTermsList;
    }

    public static class Builder {
        private String npToken;
        private List<NXToyTerm> loginTermsList;

        public Builder setNpToken(String npToken) {
            this.npToken = npToken;
            return this;
        }

        public Builder setLoginTermsList(List<NXToyTerm> loginTermsList) {
            this.loginTermsList = loginTermsList;
            return this;
        }

        public NXPUpdatedUser build() {
            return new NXPUpdatedUser(npToken, loginTermsList);
        }
    }
}
