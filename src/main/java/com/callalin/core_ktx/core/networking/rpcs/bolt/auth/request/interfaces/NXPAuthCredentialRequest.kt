/*
 * Declares the credential fields an auth request carries. Only email, password, providerCode and
 * userID are abstract, so every implementer must supply them. Every other property has a default
 * getter and setter that forward to AuthCredentialDefaults, passing the instance itself, because a
 * Kotlin interface property cannot own a backing field. An implementer may override any of those
 * pairs to keep the value itself.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request.interfaces

import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import credential.AuthCredentialDefaults

@ExcludeFromDocs
interface NXPAuthCredentialRequest {
    /**
     * Both accessors pass this, so any per-instance storage is left to AuthCredentialDefaults.
     * Overriding only one of the pair would split reads from writes.
     */
    var autoLogin: Boolean?
        get() = AuthCredentialDefaults.getAutoLogin(this)
        set(value) {
            AuthCredentialDefaults.setAutoLogin(this, value)
        }
    /**
     * There is no default accessor here, so implementers must declare storage for email.
     */
    var email: String?
    var password: String?
    var platformType: String?
        get() = AuthCredentialDefaults.getPlatformType(this)
        set(value) {
            AuthCredentialDefaults.setPlatformType(this, value)
        }
    var refreshToken: String?
        get() = AuthCredentialDefaults.getRefreshToken(this)
        set(value) {
            AuthCredentialDefaults.setRefreshToken(this, value)
        }
    var deviceIdentifier: String?
        get() = AuthCredentialDefaults.getDeviceIdentifier(this)
        set(value) {
            AuthCredentialDefaults.setDeviceIdentifier(this, value)
        }
    var authIdentifier: String?
        get() = AuthCredentialDefaults.getAuthIdentifier(this)
        set(value) {
            AuthCredentialDefaults.setAuthIdentifier(this, value)
        }
    /**
     * providerCode is the only non-nullable property and has no default, so every implementer must
     * hold an Int.
     */
    var providerCode: Int
    var encryptedMemberSN: String?
        get() = AuthCredentialDefaults.getEncryptedMemberSN(this)
        set(value) {
            AuthCredentialDefaults.setEncryptedMemberSN(this, value)
        }
    var memberSN: String?
        get() = AuthCredentialDefaults.getMemberSN(this)
        set(value) {
            AuthCredentialDefaults.setMemberSN(this, value)
        }
    var platformUserID: String?
        get() = AuthCredentialDefaults.getPlatformUserID(this)
        set(value) {
            AuthCredentialDefaults.setPlatformUserID(this, value)
        }
    var cfToken: String?
        get() = AuthCredentialDefaults.getCfToken(this)
        set(value) {
            AuthCredentialDefaults.setCfToken(this, value)
        }
    var cfAltToken: String?
        get() = AuthCredentialDefaults.getCfAltToken(this)
        set(value) {
            AuthCredentialDefaults.setCfAltToken(this, value)
        }
    /**
     * Unlike its neighbours, userID has no forwarding default and must be implemented.
     */
    var userID: String?
    var securityState: Long?
        get() = AuthCredentialDefaults.getSecurityState(this)
        set(value) {
            AuthCredentialDefaults.setSecurityState(this, value)
        }
    var securityId: String?
        get() = AuthCredentialDefaults.getSecurityId(this)
        set(value) {
            AuthCredentialDefaults.setSecurityId(this, value)
        }
    var securityToken: String?
        get() = AuthCredentialDefaults.getSecurityToken(this)
        set(value) {
            AuthCredentialDefaults.setSecurityToken(this, value)
        }
    var facebookBizToken: String?
        get() = AuthCredentialDefaults.getFacebookBizToken(this)
        set(value) {
            AuthCredentialDefaults.setFacebookBizToken(this, value)
        }
}
