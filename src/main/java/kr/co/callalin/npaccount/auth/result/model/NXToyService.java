package kr.co.callalin.npaccount.auth.result.model;

import java.util.List;
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLivestreamUsage;
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLorralorUsage;

/** The game's service settings from the enter-toy answer; integer flags are on when 1. */
public class NXToyService {
    public String title;
    public int buildVer;
    public int loginUIType;
    public int nxkATL;
    public String clientId;
    public List<Integer> useMemberships;
    public int policyApiVer;
    public int termsApiVer;
    public int useTPA;
    public int useGbNpsn;
    public int useGbKrpc;
    public int useGbArena;
    public int useGbJppc;
    public int useMintrocket;
    public int useGamania;
    public int useToyBanDialog;
    public String nkMemberAccessCode;
    public int useArenaCSByRegion;
    public int usePlayNow;
    public int useCollectUserActivity;
    public UserActivityDataPushNotification userActivityDataPushNotification;
    public NXPLivestreamUsage livestreamUsage;
    public float networkCheckSampleRate;
    public int useExactAlarmActivation;
    public int useNexonOTP;
    public int useArena2FA;
    public int useRegionLock;
    public String appAppAuthLoginIconUrl;
    public NXPLorralorUsage lorralorUsage;

    /** When and how the user is told about the activity data collected. */
    public static class UserActivityDataPushNotification {
        private int notificationType;
        private List<Integer> changePoints;

        public int getNotificationType() {
            return notificationType;
        }

        public List<Integer> getChangePoints() {
            return changePoints;
        }
    }
}
