package kr.co.callalin.npaccount.auth.result.model;

/** Simple sign-up settings of the service (1 turns each on). */
public class NXPToyInSign {
    public int useKrpcSimpleSignup;
    public int useArenaSimpleSignup;
}
