/*
 * Runs the service-entry handshake and keeps its outcome for later queries. enterToy waits for an
 * advertising ID, then either replays a stored maintenance or busy response or posts an enter
 * request carrying the carrier codes. Each response has its service settings saved into
 * preferences and into this singleton, then passes through a chain of listeners before the
 * caller's callback fires. The chain covers an exact-alarm prompt, game-center connect, livestream
 * init, network quality report, OTP check, ban check, user activity detection and terms agreement.
 * The query methods read the stored currentService and inSign, so they return defaults (false,
 * UNKNOWN, empty) until a response with a result has been saved.
 */
package com.callalin.platform.ui.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXPBoltRequestPostmanCache;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXCollectionsUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.auth.NXPAuth;
import com.callalin.core_ktx.analytics.livestream.NXPLivestream;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.core_ktx.core.android.NXPDevice;
import com.callalin.core_ktx.core.utils.NXPTelephonyUtil;
import com.callalin.core_ktx.localization.NXPLocale;
import com.callalin.core_ktx.service.INXPService;
import com.callalin.core_ktx.service.NXPService;
import com.callalin.core_ktx.service.internal.EnterToyResultCache;
import com.callalin.platform.auth.util.NXPIdentifierUtil;
import com.callalin.platform.games.Games;
import com.callalin.platform.settings.NXPOptionManager;
import com.callalin.platform.settings.NXPOptions;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.NUIAuth;
import com.callalin.platform.ui.auth.ban.NXPBanUserHandler;
import com.callalin.platform.ui.auth.sns.NXPGameCenterManager;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener;
import com.callalin.platform.ui.push.NUIUserActivityDetection;
import com.callalin.platform.ui.push.NUIUserActivitySharedPreference;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kr.co.callalin.android.util.NXAdsUtil;
import kr.co.callalin.npaccount.auth.request.NXPCheckMaintenanceRequest;
import kr.co.callalin.npaccount.auth.request.NXToyEnterToyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;
import kr.co.callalin.npaccount.auth.result.internal.CheckMaintenanceResult;
import kr.co.callalin.npaccount.auth.result.internal.EnterToyResult;
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLivestreamUsage;
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLorralorUsage;
import kr.co.callalin.npaccount.auth.result.model.NXPToyInSign;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.auth.result.model.NXToyService;
import kr.co.callalin.npaccount.ping.NXPToyPing;

import com.callalin.platform.ui.model.NUIError;
import kotlin.jvm.functions.Function1;

/**
 * Wrapper class of service information
 */
public class NUIService implements INXPService {
    /**
     * Callback for NUIService.enterToy()
     */
    @FunctionalInterface
    public interface EnterToyCallback {
        /**
         * Callback method of NUIService.enterToy()
         * @param result Result of enterToy
         */
        void onResult(EnterToyResult result);
    }

    /**
     * Receives one result per checkMaintenance call: either a local validation failure built in
     * this class or the server response converted to CheckMaintenanceResult.
     */
    public interface CheckMaintenanceCallback {
        /**
         * Callback method of NUIService.checkMaintenance()
         * @param result Result of checkMaintenance
         */
        void onResult(CheckMaintenanceResult result);
    }
    /**
     * Holder idiom: the JVM initializes INSTANCE once, on the first getInstance call, under
     * class-initialization locking, so no explicit synchronization is needed.
     */
    private static class LazyHolder {
        private static final NUIService INSTANCE = new NUIService();
        static NUIService getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Pending callback of the latest enterToy call. A second call before completion overwrites it,
     * so only the latest caller is notified. handleEnterToyResult clears it before invoking it.
     */
    private EnterToyCallback enterToyCallback;

    /**
     * Private so that LazyHolder holds the only instance.
     */
    private NUIService() {

    }

    /**
     * Get singleton instance
     * @return NUIService instance
     */
    public static NUIService getInstance() {
        return LazyHolder.getInstance();
    }

    /**
     * Service settings from the last response whose result was non-null; set even when that result
     * carries no service. While null, every query below falls back to its default.
     */
    @Nullable private NXToyService currentService;
    /**
     * Sign-up flags from the same response; null makes both simple sign-up queries return false.
     */
    @Nullable private NXPToyInSign inSign;
    /**
     * Set by enterToy and read when requesting carrier codes and saving user activity preferences,
     * so enterToy must run before those steps.
     */
    @Nullable private Context applicationContext;

    /**
     * @param activity Activity
     * @param listener Result listener
     */
    public void enterToy(@NonNull Activity activity, EnterToyCallback listener) {
        // Stored before any asynchronous work so handleEnterToyResult can find it whichever path,
        // cached or network, finishes the flow.
        enterToyCallback = listener;
        applicationContext = activity.getApplicationContext();
        // NUIAuth gets the same application context for its own static use.
        NUIAuth.applicationContext = applicationContext;
        // When the app config asks for it, the saved user is cleared before entering, so the later
        // checks see no logged-in session.
        if (NXPApplicationConfigManager.getInstance().getDeleteUserOnInitialize()) {
            NXToySessionManager.getInstance().onUpdateUser(null);
        }
        // With an advertising ID already cached the flow continues at once; otherwise it continues
        // only after the ID has been fetched and cached.
        if (NXStringUtil.isNotEmpty(NXAdsUtil.getCachedAdvertisingId())) {
            requestEnterToyCache(activity);
        } else {
            NXAdsUtil.getAdvertisingIdAfterCaching(applicationContext, response -> requestEnterToyCache(activity));
        }
    }

    /**
     * Replays a stored maintenance or busy response while it is still fresh, avoiding a network
     * request; otherwise removes it and asks the server.
     */
    private void requestEnterToyCache(@NonNull Activity activity) {
        NXToyCommonPreferenceController nxToyCommonPreferenceController = NXToyCommonPreferenceController.getInstance();
        String cacheJsonString = nxToyCommonPreferenceController.getCacheEnterToyResultJsonString();

        if (NXStringUtil.isNullOrBlank(cacheJsonString) == false) {
            EnterToyResultCache cache = NXJsonUtil.fromObject(cacheJsonString, EnterToyResultCache.class);
            // The cached response is reused only while its next sending time is later than now.
            // For example, with 30000 ms left it is fed through the same handling as a fresh
            // response and the method returns without posting a request.
            if ( cache.getNextSendingTime() > System.currentTimeMillis() ) {
                ToyLog.it(NXToyIntegrationTestCode.Maintenance, "Maintenance. Remain response cache expire millisecond time is " + (cache.getNextSendingTime() - System.currentTimeMillis()) + ", country is " + NXToyCommonPreferenceController.getInstance().getCountry());
                handleEnterToyResultResponse(activity, NXJsonUtil.fromObject(cache.getEnterToyResultJsonString(), EnterToyResult.class), response -> handleEnterToyResult(response) );
                return;
            }
            else {
                // An expired entry is deleted so the next call goes straight to the network.
                nxToyCommonPreferenceController.removeCacheEnterToyResultJsonString();
            }
        }

        requestEnterToy(activity);
    }

    /**
     * Builds the enter request from the device's MCC and MNC, and caches maintenance or busy
     * answers before handling the response.
     */
    private void requestEnterToy(@NonNull final Activity activity) {
        NXToyCommonPreferenceController nxToyCommonPreferenceController = NXToyCommonPreferenceController.getInstance();
        String mcc = NXPTelephonyUtil.getMcc(applicationContext);
        String mnc = NXPTelephonyUtil.getMnc(applicationContext);
        // Both codes default to 0, which is what the request carries when the strings are missing
        // or unparsable.
        int mncvalue = 0;
        int mccvalue = 0;
        try {
            // MNC is parsed into a temporary and assigned last, so the two values are set together
            // or not at all. "450" and "05" give 450 and 5, while an empty MNC throws and both
            // stay 0.
            int parsedMnc = mnc == null ? 0 : Integer.parseInt(mnc);
            mccvalue = mcc == null ? 0 : Integer.parseInt(mcc);
            mncvalue = parsedMnc;
        } catch (Exception e) {
            // 파싱에 실패하면 0으로 요청합니다.
        }

        // The raw strings are stored as given, even when parsing failed.
        nxToyCommonPreferenceController.setMNC(mnc);
        nxToyCommonPreferenceController.setMCC(mcc);
        // Constructor order is MNC first, then MCC.
        NXToyEnterToyRequest request = new NXToyEnterToyRequest(mncvalue, mccvalue);
        NXToyRequestPostman.getInstance().postRequest(request, response -> {

            EnterToyResult enterToyResponse = (EnterToyResult) response;
            // Only these two server codes are cached; every other result goes straight to handling
            // without being stored.
            switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(enterToyResponse.errorCode)) {
                case TOYSERVER_CONSOLE_MAINTENANCE:
                case TOYSERVER_TOO_BUSY:
                    // The cache entry holds the current time and the full response JSON;
                    // requestEnterToyCache later compares its getNextSendingTime with the clock to
                    // decide on reuse.
                    EnterToyResultCache cache = new EnterToyResultCache(System.currentTimeMillis(), NXJsonUtil.toJsonString(enterToyResponse));
                    nxToyCommonPreferenceController.setCacheEnterToyResultJsonString(NXJsonUtil.toJsonString(cache));
                    ToyLog.it(NXToyIntegrationTestCode.Maintenance,"Maintenance. Set expire millisecond time is " + System.currentTimeMillis() + ", country is " + nxToyCommonPreferenceController.getCountry());
                    break;
            }
            // Every network response, cached or not, goes through the same listener chain.
            handleEnterToyResultResponse(activity, enterToyResponse, response1 -> handleEnterToyResult(response1));
        });
    }

    /**
     * Final step of the flow. A non-EnterToyResult is wrapped keeping its error code, text and
     * detail. fetchGtable is started on every completion, success or error. The callback is
     * cleared before it is invoked, so an enterToy call made from inside the callback keeps its
     * own new callback.
     */
    private void handleEnterToyResult(final NXToyResult response) {
        EnterToyResult enterToyResponse = (response instanceof EnterToyResult) ? (EnterToyResult) response : new EnterToyResult(response.errorCode, response.errorText, response.errorDetail);
        NXPService.INSTANCE.fetchGtable(null);
        EnterToyCallback tempCallback = enterToyCallback;
        enterToyCallback = null;
        if (tempCallback != null) {
            tempCallback.onResult(enterToyResponse);
        }
    }

    /**
     * Saves the response's settings, then runs it through a chain of decorators built from the
     * innermost handler outward, ending in the given listener.
     */
    private void handleEnterToyResultResponse(Activity activity, EnterToyResult enterToyResponse, @NonNull NUILegacyListener listener) {
        // A response without a result leaves currentService, inSign and the log settings as they
        // were from any earlier response.
        if(enterToyResponse.result != null) {
            saveToyBaseInfo(enterToyResponse.result);
            if(currentService != null){
                // With buildVer 2, both loggers follow enablePlexLogging. For any other build
                // version, both send to the server unconditionally.
                if( currentService.buildVer == 2) {
                    ToyLog.setSendToServer(enterToyResponse.result.enablePlexLogging);
                }
                else{
                    ToyLog.setSendToServer(true);
                }
                //CoreKTX용 PlexLog 전송 적용
                com.callalin.core_ktx.core.log.ToyLog.INSTANCE.setSendToServer(currentService.buildVer == 2 && !enterToyResponse.result.enablePlexLogging ? false : true);
            }
        }

        // The login type is read once here. The ban handler and the third-party step use this
        // snapshot even if a sign-out later changes the session.
        final int currentLoginType = NXToySessionManager.getInstance().getSession().getType();
        NXToyCommonPreferenceController nxToyCommonPreferenceController = NXToyCommonPreferenceController.getInstance();
        NXToySession session = NXToySessionManager.getInstance().getSession();
        String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();
        // Last handler before the caller's listener: checks for a logged-in session and extra
        // terms.
        NUILegacyListener enterToyResultHandler = new EnterToyResultHandler(activity, listener);
        /**
         * 유저활동데이터 체크 핸들러
         */
        NUILegacyListener nuiUserActivityHandler = new NUILegacyListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {
                // Detection runs only when the service enables activity collection (flag 1) and
                // includes the push configuration. The chain continues only from the detection
                // completion callback; otherwise it continues at once.
                if(enterToyResponse.result != null && enterToyResponse.result.service != null && enterToyResponse.result.service.useCollectUserActivity == 1 && enterToyResponse.result.service.userActivityDataPushNotification != null){
                    new NUIUserActivityDetection().requestActivityDetection(activity, enterToyResponse.result.service.userActivityDataPushNotification.getNotificationType(), NXJsonUtil.toJsonString(enterToyResponse.result.service.userActivityDataPushNotification.getChangePoints()), () -> {
                        enterToyResultHandler.onResult(nxToyResult);
                        return Unit.INSTANCE;
                    });
                }else{
                    enterToyResultHandler.onResult(nxToyResult);
                }
            }
        };
        // A banned user is signed out, and the result is replaced by an auth-not-valid error with
        // the localized user-info failure message. A user who is not banned passes the original
        // result on.
        NXPBanUserHandler banHandler = new NXPBanUserHandler(activity, (isBan, enterToyResult) -> {
            if (isBan) {
                NUIAuth.internalSignOut(response1 -> {
                    ToyLog.d("currentLoginType : " + currentLoginType + ", internalSignOut error: " + response1);
                    final String errorMessage = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_get_userinfo_fail);
                    EnterToyResult result = new EnterToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), errorMessage, errorMessage);

                    nuiUserActivityHandler.onResult(result);
                    return null;
                });
            } else {
                nuiUserActivityHandler.onResult(enterToyResult);
            }
        });
        // The OTP check sits just before the ban check, so its rewritten results are what the ban
        // handler sees.
        NUILegacyListener allowRequestNetworkQualityMeasurementHandler = new NexonOTPDecorator(banHandler, activity.getApplicationContext());
        NUILegacyListener useNetworkQualityMeasurementHandler = new UserNetworkQualityMeasurementDecorator(allowRequestNetworkQualityMeasurementHandler, activity, serviceId, nxToyCommonPreferenceController.getAdvertisingId(), session.getUserId());
        // Null-safe lookup: with no result or no service, the livestream step gets null and passes
        // through.
        NXToyService service = enterToyResponse.result == null ? null : enterToyResponse.result.service;
        NXPLivestreamUsage livestreamUsage = service == null ? null : service.livestreamUsage;
        NUILegacyListener livestreamInitializationHandler = new LivestreamInitializationDecorator(activity.getApplicationContext(), livestreamUsage, useNetworkQualityMeasurementHandler);
        NUILegacyListener thirdPartyAccountPreProcesseHandler = new ThirdPartyAccountPreProcess(activity, livestreamInitializationHandler, currentLoginType);
        NUILegacyListener exactAlarmActivateHandler = new ExactAlarmActivateDecorator(activity, thirdPartyAccountPreProcesseHandler);
        // Execution order is exact alarm, then game-center connect, livestream, network quality,
        // OTP, ban, user activity, EnterToyResultHandler, and finally the listener. Each step
        // forwards to the next when it is done.
        exactAlarmActivateHandler.onResult(enterToyResponse);
    }

    // OTP 사용 서비스에서 자동 로그인 대상 사용자의 보안 정보를 확인합니다.
    private static class NexonOTPDecorator implements NUILegacyListener {
        /**
         * Next handler in the chain, called exactly once from onResult or later from the OTP
         * answer callback.
         */
        private NUILegacyListener listener;
        private Context context;

        private NexonOTPDecorator(@NonNull NUILegacyListener listener, Context context) {
            this.listener = listener;
            this.context = context;
        }

        /**
         * Acts only on a successful response when there is no valid session but stored
         * auto-sign-in identifiers exist. Every other response is forwarded unchanged.
         */
        @Override
        public void onResult(NXToyResult response) {
            NXToySessionManager sessionManager = NXToySessionManager.getInstance();
            if (response.errorCode == NXToyErrorCode.SUCCESS.getCode() && sessionManager.getValidSession() == null) {
                final long deviceId = sessionManager.getOtpUserSession().getMemberSNForAutoSignIn();
                final String arenaId = sessionManager.getOtpUserSession().getPlatformUserIdForAutoSignIn();
                final boolean useOTP = NUIService.getInstance().useNexonOTP() || NUIService.getInstance().useArena2FA();
                // True when no member SN (0) and no platform user ID are stored. In that case
                // there is no user to check, so the response passes through.
                final boolean isFirstOTPUseFlag = deviceId == 0 && NXStringUtil.isNullOrEmpty(arenaId);
                if(useOTP && (isFirstOTPUseFlag == false)){
                    // Maps the security-info answer. An error is forwarded as an EnterToyResult
                    // error. Non-OTP or email-only users are cleared and turned into
                    // auth-not-valid. Any other state becomes NEED_OTP_AUTHENTICATION.
                    Function1<NXToyResult, Unit> otpAnswerCallback = answer -> {
                        NXToyResult response12 = (NXToyResult) answer;
                        // The tag is rewritten to EnterToy so downstream handlers treat the answer
                        // as part of the enter flow.
                        response12.requestTag = NXToyRequestTag.EnterToy.getValue();
                        if (response12.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            listener.onResult(new EnterToyResult(response12.errorCode, response12.errorText, response12.errorDetail));
                            return null;
                        }
                        // A successful answer is cast to the security-info result to read its
                        // security state.
                        NXToyGetUserSecurityInfoResult userSecurityInfoResult = (NXToyGetUserSecurityInfoResult) response12;
                        int securityState = userSecurityInfoResult.result.securityState;
                        if (securityState == NXToyGetUserSecurityInfoResult.SecurityState.NOT_OTP_USER.getValue() || securityState == NXToyGetUserSecurityInfoResult.SecurityState.ARENA_EMAIL_USER.getValue()) {
                            // Clearing the stored user here means the next entry will not try to
                            // auto-sign-in this account again.
                            NXToySessionManager.getInstance().onUpdateUser(null);
                            final String errorMessage = NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail);
                            listener.onResult(new EnterToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.value, errorMessage, errorMessage));

                            return null;
                        }
                        // Any remaining state means the user has OTP set up, so the caller is told
                        // that OTP authentication is required.
                        listener.onResult(new EnterToyResult(NXToyErrorCode.NEED_OTP_AUTHENTICATION.value, "Need to Nexon OTP Authentication", "Need to Nexon OTP Authentication"));

                        return null;
                    };

                    String otpDeviceId = NXPIdentifierUtil.getOtpDeviceIdentifier(this.context);
                    // The 2FA lookup uses the platform user ID and is chosen when
                    // isAvailableArena2FA holds. Otherwise the device OTP lookup uses a freshly
                    // generated authorization code and the member SN.
                    if (NUIService.getInstance().isAvailableArena2FA()) {
                        NXPAuth.INSTANCE.getArenaUserSecurityInfo(arenaId, otpDeviceId, otpAnswerCallback);
                    }
                    else {
                        String authorizationCode = NXPIdentifierUtil.generateOtpAuthIdentifier();
                        NXPAuth.INSTANCE.getUserSecurityInfo(authorizationCode, deviceId, otpDeviceId, otpAnswerCallback);
                    }
                    // The listener is not called here; only otpAnswerCallback continues the chain.
                    return;
                }
            }
            listener.onResult(response);
        }
    }

    /**
     * Starts a network quality report when the service asks for it. The chain then continues
     * immediately, without waiting for the report.
     */
    private static class UserNetworkQualityMeasurementDecorator implements NUILegacyListener {
        private NUILegacyListener listener;
        private Activity activity;
        private String serviceId;
        private String advertisingId;
        /**
         * User ID of the session when the chain was built; it becomes the last part of the report
         * key.
         */
        private String npsn;


        private UserNetworkQualityMeasurementDecorator(@NonNull NUILegacyListener listener, @NonNull Activity activity, @NonNull String serviceId, @NonNull String advertisingId, String npsn) {
            this.listener = listener;
            this.activity = activity;
            this.serviceId = serviceId;
            this.advertisingId = advertisingId;
            this.npsn = npsn;
        }

        @Override
        public void onResult(NXToyResult response) {
            // Non-EnterToyResult responses and responses without a result skip the report.
            if (response instanceof EnterToyResult == false) {
                listener.onResult(response);
                return;
            }

            EnterToyResult enterToyResponse = (EnterToyResult) response;
            if (enterToyResponse.result == null) {
                listener.onResult(response);
                return;
            }
            // Key of the form serviceId_advertisingId_npsn, for example "S1_ad9_42".
            final String serviceIdAdvertisingIdNpsn = serviceId + "_" + advertisingId + "_" + npsn;
            float networkCheckSampleRate = 0;
            // The force flag overrides the service's own rate with 100. Otherwise the service's
            // rate is used, and it stays 0 when there is no service.
            if (enterToyResponse.result.enableForcePingLogging == true) {
                networkCheckSampleRate = 100;
            } else if (enterToyResponse.result.service != null) {
                networkCheckSampleRate = enterToyResponse.result.service.networkCheckSampleRate;
            }
            // A rate of 0 or less skips reporting entirely.
            if (networkCheckSampleRate > 0) {
                NXPToyPing.reportNetworkCondition(activity, networkCheckSampleRate, NXLocale.getCountryCode(enterToyResponse.result.country), serviceIdAdvertisingIdNpsn);
            }
            listener.onResult(response);
        }
    }

    /**
     * Delays the chain until livestream initialization finishes, when the service response carries
     * livestream usage.
     */
    private static class LivestreamInitializationDecorator implements NUILegacyListener {
        private final Context context;
        private final NXPLivestreamUsage livestreamUsage;
        private final NUILegacyListener listener;

        private LivestreamInitializationDecorator(@NonNull Context context, @Nullable NXPLivestreamUsage livestreamUsage, @NonNull NUILegacyListener listener) {
            this.context = context;
            this.livestreamUsage = livestreamUsage;
            this.listener = listener;
        }

        @Override
        public void onResult(@NonNull NXToyResult response) {
            NXPLivestreamUsage livestreamUsage = this.livestreamUsage;
            // No usage data means livestream is not initialized and the chain continues at once.
            if(livestreamUsage == null) {
                listener.onResult(response);
                return;
            }

            // IM is enabled only when useIM equals 1. Device country and locale codes are passed
            // in, and the next handler runs from the completion callback.
            NXPLivestream.INSTANCE.initialize(context, livestreamUsage.getUseIM() == 1, NXPDevice.getCountry().getCountryCode(), NXPDevice.getLocale().getLocaleCode(), () -> {
                listener.onResult(response);
            });
        }
    }

    /**
     * Connects the game-center account before continuing, for game-center logins and for Google
     * logins that the options route instead of the game-center ID login.
     */
    private static class ThirdPartyAccountPreProcess implements NUILegacyListener {
        private NUILegacyListener listener;
        private int currentLoginType;
        private Activity activity;

        private ThirdPartyAccountPreProcess(@NonNull Activity activity, @NonNull NUILegacyListener listener, int currentLoginType) {
            this.listener = listener;
            this.currentLoginType = currentLoginType;
            this.activity = activity;
        }

        /**
         * True only for the Google login type when the option to sign in with Google in place of
         * the game-center ID is set.
         */
        private boolean isFastLogin(int currentLoginType) {
            final boolean isSignInWithGoogleInsteadOfGCID = NXPOptionManager.getInstance().getOptions().isGoogleSignInInsteadOfGcidLogin();
            if (currentLoginType == NXToyLoginType.LoginTypeGoogle.value && isSignInWithGoogleInsteadOfGCID == true) {
                return true;
            }
            return false;
        }

        @Override
        public void onResult(NXToyResult response){
            if (currentLoginType == NXToyLoginType.LoginTypeGameCenter.getValue() || isFastLogin(currentLoginType)) {
                // The connect outcome is ignored; the chain continues with the original response
                // either way.
                NXPGameCenterManager.getInstance().connect(activity, connectResponse -> {
                    listener.onResult(response);
                });
            } else {
                listener.onResult(response);
            }
        }
    }

    //서비스 설정에 따라 정확한 알람 권한을 요청합니다.
    private static class ExactAlarmActivateDecorator implements NUILegacyListener {
        private final NUILegacyListener listener;
        /**
         * Weak reference so a pending response does not keep a finished activity alive; if it is
         * gone, the prompt is skipped.
         */
        private final WeakReference<Activity> activityWeakReference;

        public ExactAlarmActivateDecorator(@NonNull final Activity activity, @NonNull final NUILegacyListener listener) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.listener = listener;
        }

        @Override
        public void onResult(NXToyResult response) {
            // Responses that are not EnterToyResult, or that carry no service, skip the prompt.
            if( !(response instanceof EnterToyResult) ){
                listener.onResult(response);
                return;
            }

            EnterToyResult enterToyResult = (EnterToyResult)response;
            NXToyService currentService = enterToyResult.result == null ? null : enterToyResult.result.service;
            if( currentService == null ){
                listener.onResult(response);
                return;
            }

            // The prompt is requested only when the service flag equals 1.
            final boolean useExactAlarmActivation = currentService.useExactAlarmActivation == 1;
            final Activity activity = activityWeakReference.get();
            if (activity == null) {
                listener.onResult(response);
                return;
            }

            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            final boolean isExactAlarmChecked = NXToyCommonPreferenceController.getInstance().getExactAlarmChecked();
            // The permission check exists from API 31 (S). The dialog appears only when exact
            // alarms are not allowed and it has not been shown before.
            if( useExactAlarmActivation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ){
                final boolean isCanScheduleExactAlarms = alarmManager.canScheduleExactAlarms();
                if(!isExactAlarmChecked && !isCanScheduleExactAlarms){
                    Context context = NUILocaleManager.localizedContext(activity.getApplicationContext());
                    String description = context.getString(R.string.npres_exact_alarm_permission_desc);
                    String descHighlight = context.getString(R.string.npres_exact_alarm_permission_desc_highlight);
                    // Text layout: description, a blank line, then "※ " plus the sub text. With
                    // description "D" and sub "S", the builder holds "D\n\n※ S" and the 0.8 size
                    // span covers "※ S".
                    String descSub = "※ " + context.getString(R.string.npres_exact_alarm_permission_desc_sub);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(description + "\n\n" + descSub);

                    RelativeSizeSpan descSubSpan = new RelativeSizeSpan(0.8f);
                    int descSubIndex = ssb.toString().indexOf(descSub);
                    ssb.setSpan(descSubSpan, descSubIndex, descSubIndex + descSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    UnderlineSpan underlineSpan = new UnderlineSpan();
                    // The highlight string must occur in the combined text. Its first occurrence
                    // is both underlined and bolded.
                    int descHighlightIndex = ssb.toString().indexOf(descHighlight);
                    ssb.setSpan(underlineSpan, descHighlightIndex, descHighlightIndex + descHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    ssb.setSpan(boldSpan, descHighlightIndex, descHighlightIndex + descHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    NUIAlertDialog alert = new NUIAlertDialog(activityWeakReference.get());
                    alert.setSpannable(ssb);
                    // Agreeing opens the system screen where the user can grant exact alarm
                    // scheduling; NEW_TASK starts it as a separate task.
                    alert.setPositiveButton(context.getString(R.string.npterms_agree_btn), new NUIClickListener() {
                        @Override
                        protected void onSwallowClick(@NonNull View view) {
                            Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activityWeakReference.get().startActivity(intent);
                        }
                    });
                    // Declining just closes the dialog.
                    alert.setNegativeButton(context.getString(R.string.npterms_disagree_btn), null);
                    // Both buttons end in dismissal. The shown flag is saved here so the prompt is
                    // not repeated, and only here does the chain continue.
                    alert.setOnDismissListener(dialogInterface -> {
                        NXToyCommonPreferenceController.getInstance().setExactAlarmChecked(true);
                        listener.onResult(response);
                    });
                    alert.create();
                    alert.show();

                    // The chain resumes from the dismiss listener, not from this method.
                    return;
                }
            }

            listener.onResult(response);
        }
    }

    /**
     * Final decorator: turns a success with no logged-in user into an error and asks for any
     * additional terms before passing the result on.
     */
    private static class EnterToyResultHandler implements NUILegacyListener {

        private Activity activity;
        private NUILegacyListener listener;

        private EnterToyResultHandler(@NonNull Activity activity, @NonNull NUILegacyListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onResult(NXToyResult response) {
            Context context = NUILocaleManager.localizedContext(activity.getApplicationContext());
            NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
            NXToySession session = NXToySessionManager.getInstance().getSession();
            String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();
            // One-time reset of the phone number flag for service IDs containing any of three
            // listed substrings. It is guarded by the initialized flag and runs even for error
            // responses.
            if(serviceId != null && (serviceId.contains("1492") || serviceId.contains("1430") || serviceId.contains("1431")) && !commonPreferenceController.getIsInitializedHasPhoneNumberFlag()) {
                commonPreferenceController.removePhoneNumberFlag();
                commonPreferenceController.setIsInitializedHasPhoneNumberFlag();
            }
            // Errors pass through untouched.
            if (response.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                listener.onResult(response);
                return;
            }
            // A success while no one is logged in is rewritten in place into auth-not-valid, with
            // the localized user-info failure message.
            if (session.getType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
                ToyLog.d("Handle EnterToyResult. getLoginType() is LoginTypeNotLogined so set 5001 to errorCode.");
                final String errorMessage = context.getString(R.string.npres_get_userinfo_fail);
                response.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                response.errorDetail = errorMessage;
                response.errorText = errorMessage;
                listener.onResult(response);
                return;
            }
            EnterToyResult.ResultSet result = ((EnterToyResult) response).result;
            // A null terms list is treated as empty.
            NUIAuth.agreeTermsIfHasAdditionalTerms(activity, NXCollectionsUtil.getOrEmptyList(result.termsAgree), agree -> {
                // The listener receives this newly built result, not the server response, on both
                // the agree and the reject path.
                EnterToyResult cloneResponse = new EnterToyResult();
                if (agree.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(cloneResponse);
                } else {
                    Function1<NUIError, Unit> onUserTermsReject = termsReject -> {
                        final String disagreeErrorMessage = context.getString(R.string.npres_logincancel);
                        cloneResponse.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                        cloneResponse.errorText = disagreeErrorMessage;
                        cloneResponse.errorDetail = disagreeErrorMessage;
                        listener.onResult(cloneResponse);
                        return null;
                    };

                    // On rejection, PlayNow users go through requestSignOut and others through
                    // internalSignOut. Both finish with a login-cancel auth-not-valid result.
                    if (session.getType() == NXToyLoginType.LoginTypePlayNow.getValue()) {
                        NUIAuth.requestSignOut(null, onUserTermsReject);
                    } else {
                        NUIAuth.internalSignOut(onUserTermsReject);
                    }
                }
            });
        }
    }

    /**
     * Copies the response's settings into this singleton and the shared preferences, then derives
     * and publishes the authentication environment.
     */
    private void saveToyBaseInfo(EnterToyResult.ResultSet result) {
        ToyLog.d("Save enterToyResult.");
        // Overwritten even with null, which returns all service queries to their defaults.
        currentService = result.service;
        final NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();

        if(currentService != null){
            commonPreferenceController.setServiceTitle(currentService.title);
            commonPreferenceController.setLoginUIType(currentService.loginUIType);
            commonPreferenceController.setNxkATL(currentService.nxkATL);
            commonPreferenceController.setServiceClientId(currentService.clientId);
            commonPreferenceController.setUseMemberships(NXJsonUtil.toJsonString(currentService.useMemberships));
            commonPreferenceController.setPolicyApiVer(currentService.policyApiVer);
            commonPreferenceController.setTermsApiVer(currentService.termsApiVer);
            // The server's integer flags are stored as booleans, true only for 1.
            commonPreferenceController.setUseTPA(currentService.useTPA == 1);
            commonPreferenceController.setUseGbNpsn(currentService.useGbNpsn == 1);
            commonPreferenceController.setUseGbKrpc(currentService.useGbKrpc == 1);
            commonPreferenceController.setUseGbArena(currentService.useGbArena == 1);
            commonPreferenceController.setUseGbJppc(currentService.useGbJppc == 1);
            commonPreferenceController.setUseMintrocket(currentService.useMintrocket == 1);
            commonPreferenceController.setUseGamania(currentService.useGamania == 1);
            commonPreferenceController.setUseBanDialog(currentService.useToyBanDialog == 1);
            commonPreferenceController.setNkMemberAccessCode(currentService.nkMemberAccessCode);
            commonPreferenceController.setUseArenaCSByRegion(currentService.useArenaCSByRegion == 1);
            commonPreferenceController.setUsePlayNow(currentService.usePlayNow == 1);
            //유저활동데이터를 수집할 것인지를 결정합니다.

            NUIUserActivitySharedPreference context = new NUIUserActivitySharedPreference(applicationContext);
            // Stores whether activity collection is on, using the application context saved by
            // enterToy.
            context.setEnableActivityDetection(currentService.useCollectUserActivity == 1);
        }
        // Replaced on every saved response, including with null.
        inSign = result.insign;
        NXToyBanner endBanner = result.endBanner;
        // The ending banner is stored only when present; an earlier stored banner remains
        // otherwise.
        if (endBanner != null) {
            commonPreferenceController.setEndingBanner(NXJsonUtil.toJsonString(endBanner));
        }

        // 국가코드 저장
        String countryCode = result.country;
        // The country is set only while the init flag is empty, the initial country is set once,
        // and the flag is refreshed every time. A first response "KR" sets all three; a later "US"
        // updates only the flag.
        if (NXStringUtil.isNotEmpty(countryCode)) {
            if ("".equals(commonPreferenceController.getInitCountryFlag())) {
                commonPreferenceController.setCountry(countryCode);
            }
            if ("".equals(commonPreferenceController.getInitialCountry())) {
                commonPreferenceController.setInitialCountry(countryCode);
            }
            commonPreferenceController.setInitCountryFlag(countryCode);
        }
        commonPreferenceController.setUserArenaRegion(result.userArenaRegion);
        // Runs after currentService is saved, since the environment is derived from it.
        NXPService.INSTANCE.setAuthenticationEnvironment(getAuthenticationEnvironment());
        // For the MINTROCKET environment, the shared options are read, their CI option is turned
        // off, and they are written back.
        if (getAuthenticationEnvironment() == NXPAuthenticationEnvironment.MINTROCKET) {
            NXPOptions temporaryOptions = NXPOptionManager.getInstance().getOptions();
            temporaryOptions.setUseNexonCI(false);
            NXPOptionManager.getInstance().setOptions(temporaryOptions);
        }
    }


    /**
     * True once a response with a non-null service has been saved.
     */
    public boolean isLoaded() {
        return null != currentService;
    }

    /**
     * True only when 2FA is enabled for the service and the derived environment is ARENA.
     */
    public boolean isAvailableArena2FA() {
        if (currentService == null) return false;
        NXPAuthenticationEnvironment environment = this.getAuthenticationEnvironment();
        return useArena2FA() && environment == NXPAuthenticationEnvironment.ARENA;
    }

    /**
     * True only when the OTP flag is 1 and the environment is KRPC or TPA.
     */
    public boolean isAvailableNexonOTP() {
        if (currentService == null) return false;
        NXPAuthenticationEnvironment environment = this.getAuthenticationEnvironment();
        return (this.currentService.useNexonOTP == 1) && (environment == NXPAuthenticationEnvironment.KRPC || environment == NXPAuthenticationEnvironment.TPA);
    }

    /**
     * KRPC, ARENA and MINTROCKET allow deletion. TPA depends on the app config setting, and any
     * other environment, including UNKNOWN, does not.
     */
    public boolean canDeleteAccount() {
        NXPAuthenticationEnvironment environment = NUIService.getInstance().getAuthenticationEnvironment();
        switch (environment) {
            case KRPC:
            case ARENA:
            case MINTROCKET:
                return true;
            case TPA:
                return NXPApplicationConfigManager.getInstance().getNexonAccountWithdrawalEnabled();
            default:
                return false;
        }
    }

    /**
     * Narrower than canDeleteAccount: ARENA and MINTROCKET return false here.
     */
    @Override
    public boolean canDeleteKRPCAccount() {
        switch (this.getAuthenticationEnvironment()) {
            case KRPC:
                return true;
            case TPA:
                return NXPApplicationConfigManager.getInstance().getNexonAccountWithdrawalEnabled();
            default:
                return false;
        }
    }

    @Override
    public boolean canDeleteGlobalAccount() {
        NXPAuthenticationEnvironment environment = this.getAuthenticationEnvironment();
        return (environment == NXPAuthenticationEnvironment.ARENA);
    }

    /**
     * Checks a valid session, then a non-empty server code, answering each failure locally. Only
     * then is the code stored in Games before the request is posted with it.
     */
    public void checkMaintenance(@NonNull Context context, @NonNull String gameServerCode, @NonNull CheckMaintenanceCallback callback) {
        Context localizedContext = NUILocaleManager.localizedContext(context);
        if (NXToySessionManager.getInstance().getValidSession() == null) {
            callback.onResult(new CheckMaintenanceResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), localizedContext.getString(R.string.npres_get_userinfo_fail)));
            return;
        }
        if (NXStringUtil.isNullOrEmpty(gameServerCode)) {
            callback.onResult(new CheckMaintenanceResult(NXToyErrorCode.CHECK_MAINTENANCE_INVALID_GAME_SERVER_CODE.getCode(), localizedContext.getString(R.string.npres_check_maintenance_invalid_game_server_code)));
            return;
        }
        Games.getInstance().setGameServerCode(gameServerCode);
        NXPCheckMaintenanceRequest request = new NXPCheckMaintenanceRequest();
        // Responses of another type are converted, keeping only the error code and text.
        NXPBoltRequestPostmanCache.getInstance().postRequest(request, gameServerCode, response -> callback.onResult(response instanceof CheckMaintenanceResult ? (CheckMaintenanceResult) response : new CheckMaintenanceResult(response.errorCode, response.errorText)));
    }

    @Override
    @NonNull
    public String getAppAppAuthLoginIconUrl() {
        // Returns an empty string instead of null when there is no service or no URL.
        if (currentService != null && currentService.appAppAuthLoginIconUrl != null) {
            return currentService.appAppAuthLoginIconUrl;
        }
        return "";
    }

    @Override
    public boolean useNexonOTP(){
        // Each of these flags is true only when the stored value equals 1, and false while nothing
        // is loaded.
        return currentService == null ? false : currentService.useNexonOTP == 1;
    }
    @Override
    public boolean useArena2FA(){
        return currentService == null ? false : currentService.useArena2FA == 1;
    }
    @Override
    public boolean useKrpcSimpleSignUp(){
        return inSign == null ? false : inSign.useKrpcSimpleSignup == 1;
    }
    @Override
    public boolean useArenaSimpleSignUp(){
        return inSign == null ? false : inSign.useArenaSimpleSignup == 1;
    }
    /**
     * 사용중인 서비스 정책에따라 NexonService의 정보에 따라
     * Arena, KRPC, TPA, JPPC 정책중 어떠한 것을 사용할지 결정해주는 함수입니다.
     * @return NXPAuthenticationEnvironment
     */
    @Override
    @NonNull
    public NXPAuthenticationEnvironment getAuthenticationEnvironment() {
        // Before any response is saved, logs an error and returns UNKNOWN.
        if (currentService == null) {
            ToyLog.e("service information not found");
            return NXPAuthenticationEnvironment.UNKNOWN;
        }
        // The checks run in a fixed priority, so useGamania wins over every other flag. With
        // useGbNpsn 1, useGbKrpc 0, useGbJppc 1, no region lock and a device in Japan, the result
        // is JPPC.
        if (currentService.useGamania == 1) return NXPAuthenticationEnvironment.GAMANIA;
        else if (currentService.useMintrocket == 1) return NXPAuthenticationEnvironment.MINTROCKET;
        else if (currentService.useGbNpsn == 1) {
            NXPLocale.COUNTRY country = NXPDevice.getCountry();
            // A region lock selects KRPC or JPPC whatever the device country; without it, the
            // device must be in Korea or Japan respectively.
            if (currentService.useGbKrpc == 1 && (currentService.useRegionLock == 1 || country == NXPLocale.COUNTRY.Korea)) {
                return NXPAuthenticationEnvironment.KRPC;
            } else if (currentService.useGbJppc == 1 && (currentService.useRegionLock == 1 || country == NXPLocale.COUNTRY.Japan)) {
                return NXPAuthenticationEnvironment.JPPC;
            } else if (currentService.useGbArena == 1) {
                return NXPAuthenticationEnvironment.ARENA;
            } else {
                ToyLog.d("enterToy server response, useGbKrpc:" + currentService.useGbKrpc + ", useGbJppc:" + currentService.useGbJppc + ", useGbArena:" + currentService.useGbArena + ", useMintrocket:" + currentService.useMintrocket + ", membershipList:" + currentService.useMemberships);
                return NXPAuthenticationEnvironment.TOYNPSN;
            }
        }

        // Outside the GB branch, TPA is used when its flag is 1; otherwise TOYNPSN.
        if (currentService.useTPA == 1) return NXPAuthenticationEnvironment.TPA;
        return NXPAuthenticationEnvironment.TOYNPSN;
    }

    /**
     * Returns a new all-zero usage object on each call when there is no service or no usage data,
     * so callers never get null.
     */
    public NXPLorralorUsage getLorralorUsage() {
        if (currentService != null) {
            if(currentService.lorralorUsage != null){
                return currentService.lorralorUsage;
            }
        }
        return new NXPLorralorUsage(0,0,0);
    }
}
