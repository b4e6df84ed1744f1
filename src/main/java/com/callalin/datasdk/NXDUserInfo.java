package com.callalin.datasdk;

import java.util.LinkedHashMap;
import java.util.Map;

/** The signed-in user written into every log header. */
public class NXDUserInfo {
    private long npsn;
    private long nexonSn;
    private String accountNo;
    private String sessionId;
    private String channelNo;
    private String guid;
    private String umk;
    private String nexonSnType;
    private String tpaType;

    public NXDUserInfo() {
    }

    public NXDUserInfo(NXDUserInfo other) {
        npsn = other.npsn;
        nexonSn = other.nexonSn;
        accountNo = other.accountNo;
        sessionId = other.sessionId;
        channelNo = other.channelNo;
        guid = other.guid;
        umk = other.umk;
        nexonSnType = other.nexonSnType;
        tpaType = other.tpaType;
    }

    public long getNpsn() { return npsn; }
    public void setNpsn(long npsn) { this.npsn = npsn; }
    public long getNexonSn() { return nexonSn; }
    public void setNexonSn(long nexonSn) { this.nexonSn = nexonSn; }
    public String getAccountNo() { return accountNo; }
    public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getChannelNo() { return channelNo; }
    public void setChannelNo(String channelNo) { this.channelNo = channelNo; }
    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public String getUmk() { return umk; }
    public void setUmk(String umk) { this.umk = umk; }
    public String getNexonSnType() { return nexonSnType; }
    public void setNexonSnType(String nexonSnType) { this.nexonSnType = nexonSnType; }
    public String getTpaType() { return tpaType; }
    public void setTpaType(String tpaType) { this.tpaType = tpaType; }

    /** Header fields: the numbers always, the texts when set. */
    public Map<String, Object> info() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("npsn", npsn);
        map.put("nexonsn", nexonSn);
        putIfSet(map, "accountno", accountNo);
        putIfSet(map, "gamesessionid", sessionId);
        putIfSet(map, "channelno", channelNo);
        putIfSet(map, "guid", guid);
        putIfSet(map, "umk", umk);
        putIfSet(map, "nexonsntype", nexonSnType);
        putIfSet(map, "tpatype", tpaType);
        return map;
    }

    private static void putIfSet(Map<String, Object> map, String key, String value) {
        if (value != null && !value.isEmpty()) {
            map.put(key, value);
        }
    }
}
