package kr.co.callalin.npaccount.auth.result.model;

/** A game the user has played. */
public class NXPUserServiceInfo {
    public String title;

    public NXPUserServiceInfo(String title) {
        this.title = title;
    }
}
