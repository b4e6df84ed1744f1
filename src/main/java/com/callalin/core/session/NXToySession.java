package com.callalin.core.session;

import com.callalin.core.session.model.NXToyTerm;
import java.util.List;
import java.util.Objects;

/**
 * The signed-in user as the platform knows them. Kept as JSON (Gson) in the preferences.
 */
public class NXToySession {
    public static class NJUserInfo {
        public long memberSN;

        public long getMemberSN() {
            return memberSN;
        }
    }

    public static class ArenaUserInfo {
        public long globalUserNo;

        public long getGlobalUserNo() {
            return globalUserNo;
        }
    }

    private String userId;
    private String nptoken;
    private long npsn;
    private int type = -1;
    private String memId;
    private String serverMemType;
    private String signUpCountry;
    private long nexonSn;
    private String emailId;
    private String umKey;
    private NJUserInfo njUserInfo;
    private ArenaUserInfo arenaUserInfo;
    private List<NXToyTerm> loginTermsList;

    public NXToySession() {
    }

    public NXToySession(String userId, String nptoken, int type) {
        this.userId = userId;
        this.nptoken = nptoken;
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public String getNptoken() {
        return nptoken;
    }

    public long getNpsn() {
        return npsn;
    }

    public void setNpsn(long npsn) {
        this.npsn = npsn;
    }

    public int getType() {
        return type;
    }

    public String getMemId() {
        return memId;
    }

    public String getServerMemType() {
        return serverMemType;
    }

    public String getSignUpCountry() {
        return signUpCountry;
    }

    public long getNexonSn() {
        return nexonSn;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    /** The e-mail with the local part masked after its first two letters, e.g. "ab***@x.com". */
    public String getMaskedEmailId() {
        if (emailId == null) {
            return "";
        }
        int at = emailId.indexOf('@');
        if (at <= 0) {
            return emailId;
        }
        String local = emailId.substring(0, at);
        int shown = Math.min(2, local.length());
        StringBuilder masked = new StringBuilder(local.substring(0, shown));
        for (int i = shown; i < local.length(); i++) {
            masked.append('*');
        }
        return masked + emailId.substring(at);
    }

    public String getUMKey() {
        return umKey;
    }

    public NJUserInfo getNjUserInfo() {
        return njUserInfo;
    }

    public ArenaUserInfo getArenaUserInfo() {
        return arenaUserInfo;
    }

    public List<NXToyTerm> getLoginTermsList() {
        return loginTermsList;
    }

    public void setLoginTermsList(List<NXToyTerm> loginTermsList) {
        this.loginTermsList = loginTermsList;
    }

    /** A copy of this session with another platform token. */
    public NXToySession copyWith(String npToken) {
        NXToySession copy = copy();
        copy.nptoken = npToken;
        return copy;
    }

    NXToySession copy() {
        NXToySession copy = new NXToySession(userId, nptoken, type);
        copy.npsn = npsn;
        copy.memId = memId;
        copy.serverMemType = serverMemType;
        copy.signUpCountry = signUpCountry;
        copy.nexonSn = nexonSn;
        copy.emailId = emailId;
        copy.umKey = umKey;
        copy.njUserInfo = njUserInfo;
        copy.arenaUserInfo = arenaUserInfo;
        copy.loginTermsList = loginTermsList;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NXToySession)) {
            return false;
        }
        NXToySession that = (NXToySession) o;
        return type == that.type && npsn == that.npsn && nexonSn == that.nexonSn
                && Objects.equals(userId, that.userId) && Objects.equals(nptoken, that.nptoken)
                && Objects.equals(memId, that.memId) && Objects.equals(serverMemType, that.serverMemType)
                && Objects.equals(signUpCountry, that.signUpCountry) && Objects.equals(emailId, that.emailId)
                && Objects.equals(umKey, that.umKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, nptoken, type, npsn, memId, nexonSn);
    }

    @Override
    public String toString() {
        return "NXToySession{userId='" + userId + "', type=" + type + "}";
    }
}
