package kr.co.callalin.npaccount.auth.result.internal.model;

/** Whether the game uses livestream chat (useIM 1). */
public class NXPLivestreamUsage {
    private int useIM;

    public int getUseIM() {
        return useIM;
    }
}
