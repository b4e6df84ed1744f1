package com.callalin.platform.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * SDK options the host sets through NXPOptionManager: the sign-in types offered and four on/off
 * switches. A null option means "not given".
 */
public class NXPOptions {
    public enum OptionValue {
        Disabled(0),
        Enabled(1);

        private final int value;

        OptionValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The option of a stored value; null for any other value (not set). */
        public static OptionValue fromInt(int value) {
            for (OptionValue option : values()) {
                if (option.value == value) {
                    return option;
                }
            }
            return null;
        }

        static OptionValue of(boolean enabled) {
            return enabled ? Enabled : Disabled;
        }
    }

    private List<Integer> loginTypeList;
    private OptionValue googleSignInInsteadOfGcidLogin;
    private OptionValue ngsm;
    private OptionValue ngsx;
    private OptionValue nexonCI;

    public NXPOptions(List<Integer> loginTypeList, OptionValue googleSignInInsteadOfGcidLogin,
                      OptionValue ngsm, OptionValue ngsx, OptionValue nexonCI) {
        this.loginTypeList = loginTypeList;
        this.googleSignInInsteadOfGcidLogin = googleSignInInsteadOfGcidLogin;
        this.ngsm = ngsm;
        this.ngsx = ngsx;
        this.nexonCI = nexonCI;
    }

    public List<Integer> getLoginTypeList() {
        return loginTypeList;
    }

    public void setLoginTypeList(List<Integer> loginTypeList) {
        this.loginTypeList = loginTypeList;
    }

    public OptionValue getGoogleSignInInsteadOfGcidLoginOption() {
        return googleSignInInsteadOfGcidLogin;
    }

    public boolean isGoogleSignInInsteadOfGcidLogin() {
        return googleSignInInsteadOfGcidLogin == OptionValue.Enabled;
    }

    public void setGoogleSignInInsteadOfGcidLogin(boolean enabled) {
        googleSignInInsteadOfGcidLogin = OptionValue.of(enabled);
    }

    public OptionValue getNgsmOption() {
        return ngsm;
    }

    public void setNgsmEnabled(boolean enabled) {
        ngsm = OptionValue.of(enabled);
    }

    public OptionValue getNgsxOption() {
        return ngsx;
    }

    public void setNgsxEnabled(boolean enabled) {
        ngsx = OptionValue.of(enabled);
    }

    public OptionValue getNexonCIOption() {
        return nexonCI;
    }

    public void setUseNexonCI(boolean enabled) {
        nexonCI = OptionValue.of(enabled);
    }

    public NXPOptions copy() {
        return new NXPOptions(loginTypeList == null ? null : new ArrayList<>(loginTypeList),
                googleSignInInsteadOfGcidLogin, ngsm, ngsx, nexonCI);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NXPOptions)) {
            return false;
        }
        NXPOptions that = (NXPOptions) o;
        return Objects.equals(loginTypeList, that.loginTypeList)
                && googleSignInInsteadOfGcidLogin == that.googleSignInInsteadOfGcidLogin
                && ngsm == that.ngsm && ngsx == that.ngsx && nexonCI == that.nexonCI;
    }

    @Override
    public int hashCode() {
        return Objects.hash(loginTypeList, googleSignInInsteadOfGcidLogin, ngsm, ngsx, nexonCI);
    }

    @Override
    public String toString() {
        return "NXPOptions{loginTypeList=" + loginTypeList + ", googleSignInInsteadOfGcidLogin="
                + googleSignInInsteadOfGcidLogin + ", ngsm=" + ngsm + ", ngsx=" + ngsx + ", nexonCI=" + nexonCI + "}";
    }
}
