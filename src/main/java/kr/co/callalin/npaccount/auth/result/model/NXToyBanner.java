package kr.co.callalin.npaccount.auth.result.model;

/** The banner a game shows when it ends. */
public class NXToyBanner {
    public String imageUrl;
    public String linkUrl;
}
