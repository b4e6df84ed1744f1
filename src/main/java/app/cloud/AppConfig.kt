package app.cloud

import enums.AppType
import enums.ConnectionState
import enums.Environment
import enums.PlatformType
import enums.ResultCode
import io.lorralor.sharedmodule.Platform
import model.KmmCampaignParticipant
import model.KmmUser
import io.ktor.http.HeadersBuilder

object AppConfig {
    var debugEnabled = false

    var toyToken: String? = null
    var user: KmmCampaignParticipant? = null
    var accessToken: String? = null
    var partnerId: String? = null
    var appType: AppType = AppType.APP
    var platformType: PlatformType = PlatformType.MTK
    var gameId: String? = null
    var environment: Environment = Environment.PROD
    var appTestKey: String? = null
    var userCode: String? = null
    var clientKey: String? = null
    var region: String? = null
    var memberProfile: KmmUser? = null
    var serverUrl: String? = null
    var sessionId: String? = null
    var listener: AnswerCallback? = null
    var restApiKey: String? = null
    var testCampaignId: String? = null
    /** Called when the server reports an expired session or a 403. */
    var logoutHandler: (() -> Unit)? = null


    var callback: Callback? = null


    /**
     * Null messages are dropped before reaching the logger.
     */
    fun log(msg: String?) {
        if (msg != null) {
            logger(msg)
        }
    }

    private var logger: AnswerCallback = { println(it) }

    fun setLogger(listener: AnswerCallback?) {
        // A null listener restores the println default, so logger is never null.
        logger = listener ?: { println(it) }
    }

    fun updateUser(user: KmmCampaignParticipant?) {
        this.user = user
    }

    // Falls back to the member profile's token when no access token is set.
    fun currentAccessToken(): String? = accessToken ?: memberProfile?.token

    suspend fun getOrFetchAccessToken(): String? = currentAccessToken()

    /** The current participant's id, the key of its per-user preferences. */
    val userId: String get() = user?.objectId ?: ""

    /** App-test and toy builds run for a partner studio; staff show under its label. */
    fun isPartnerMode(): Boolean = appType != AppType.APP

    var recordingEnabled = false

    fun getRecordingEnabledFlag(): Boolean {
        return recordingEnabled
    }

    var memberSn: String = ""
    var serviceId: String = ""
    /**
     * Read once when AppConfig is first used; a later locale change needs an explicit assignment.
     */
    var toyLocale: String = Platform.getLocale()

    var connectionState: ConnectionState = ConnectionState.UNDEFINED
    var resultCode: ResultCode = ResultCode.UNDEFINED

    val isNexon: Boolean get() = this.platformType == PlatformType.NEXON

    var initialized: Boolean = false

    var sdkReady = false

    /**
     * Only the test types sign, using appTestKey; APP and any other type get null without a fetch.
     */
    suspend fun resolveToken(): String? = when (appType) {
        AppType.APP_TEST_PATCHER, AppType.APP_TEST_SDK -> TokenFetcher.fetchToken(appTestKey)
        AppType.TOY_SDK -> toyToken
        else -> null
    }

    fun getUserCode(context: Any?): String? {
        if (appType == AppType.TOY_SDK) {
            // May be the empty default when memberSn was never set.
            return memberSn
        }
        return Platform.getPreference(context, "MTK_APP_TEST_PREFERENCE", "MTK_APP_TEST_USER_CODE")
    }

    /**
     * Apply the standard toy headers to this header builder.
     */
    @JvmName("applyHeadersTo")
    fun applyHeaders(builder: HeadersBuilder) = builder.applyHeaders()

    fun HeadersBuilder.applyHeaders() {
        // Sent even when empty, since memberSn and serviceId default to empty strings.
        this["nexon-member-sn"] = memberSn
        this["nexon-service-id"] = serviceId
        this["nexon-toy-locale"] = toyLocale
    }

    /**
     * Whether both the member serial number and the toy token are set.
     */
    fun hasValidToyToken(): Boolean = memberSn.isNotEmpty() && !toyToken.isNullOrEmpty()

    /**
     * Whether a user with both a forum emoji and a forum nickname is set.
     */
    fun hasUserProfile(): Boolean {
        // Copied to a local because a mutable property can't be smart-cast after the null check.
        val current = user
        return current != null && current.forumEmoji != null && current.forumNickName != null
    }

}
