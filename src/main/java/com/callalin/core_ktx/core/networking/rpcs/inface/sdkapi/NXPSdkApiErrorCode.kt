/*
 * Gives names to the SdkApi error codes that carry a specific meaning, so callers can compare a
 * response's numeric code against a named constant rather than a literal, as validateAuth in
 * NXPSdkApiRequestBase does.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi

/**
 * SdkApi Error Response 로 들어오는 응답들 중 특정 의미를 가지는 Error Code 들
 */
enum class NXPSdkApiErrorCode(val code: Int) {
    /**
     * Zero is the only non-error value; every other code here is a six-digit number from 200001 to
     * 209200.
     */
    Success(0),
    UnknownError(200001),
    InvalidParameter(200002),
    InvalidHeader(200003),
    InvalidGameSetting(200004),
    NotFound(200404),
    ExternalServiceError(200500),
    DynamoDBError(200501),
    ElasticCacheError(200502),
    SdkApiError(200503),
    IasError(200504),
    ImsError(200505),
    StampError(200506),
    InsignAdminError(200507),
    PlatformShieldError(200508),
    MsmsError(200509),
    ArenaError(200510),
    SignInError(200511),
    IlsError(200512),
    CommunityError(200513),
    UnknownEventMessageError(200600),
    UndergoMaintenance(200900),
    InvalidAccountInfo(201000),
    BlockedUser(201204),
    BlockedUserWithSelfVerificationAvailable(201206),
    BlockedUserButIgnore(201207),
    CannotFindConsentPopupInfo(202010),
    CannotFindMatchingConsentPopupInfo(202011),
    TrustedDeviceServiceError(202600),
    TrustedDeviceNotAvailable(202601),
    TrustedDeviceNotAvailableForGuest(202602),
    UnsupportedRegion(202701),
    InvalidGameMetaData(202800),
    /**
     * validateAuth maps this code and ExpiredAuthToken to their own auth states; every other code
     * maps to Normal.
     */
    UnauthorizedAuthToken(205001),
    ExpiredAuthToken(205002),
    CannotFoundSteamWebApiKey(208000),
    CannotFoundSteamId(208001),
    ParameterLimitExceededLastLogin(209200),
}
