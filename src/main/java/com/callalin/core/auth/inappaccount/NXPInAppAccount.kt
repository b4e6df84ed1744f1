/*
 * Keeps a list of sessions for accounts other than the main signed-in user, stored as one JSON
 * array in encrypted shared preferences, and hands the whole list to registered observers after
 * each write. initialize must run before any other call: it opens the preferences, reads the
 * cacheable count and registers the session and token observers once. Session events track the
 * current user id and drop that user's cached entry when the session turns null, unless
 * clearCurrentSession asked to skip one removal. Token events for non-main accounts either stage a
 * refreshed session, which getTokenRefreshedAccount hands out once, or remove the account.
 */
package com.callalin.core.auth.inappaccount

import android.content.Context
import android.content.SharedPreferences

import com.callalin.core.preference.NXPEncryptedSharedPreferences
import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.toylog.ToyLog
import com.callalin.core.util.NXJsonUtil
import com.callalin.core.util.NXToyApplicationInfoUtil
import com.callalin.core_ktx.core.networking.NXPToyTokenEventPublisherImpl
import com.callalin.core_ktx.core.networking.interfaces.NXPToyTokenEventPublisher
import com.callalin.core_ktx.core.utils.NXPJsonUtil

import java.util.concurrent.CopyOnWriteArrayList

object NXPInAppAccount {
    private const val INAPP_ACCOUNT_INFO_LIST = "InAppAccountInfoList"
    private const val INAPP_ACCOUNT_ALREADY_MIGRATED = "InAppAccountAlreadyMigrated"
    /**
     * Being lateinit, any read or write before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences
    private var toySessionObserver: NXPToySessionObserver? = null
    /**
     * Last user id seen on a non-null session, used to find which cached entry to drop when the
     * session becomes null; reset to empty afterwards.
     */
    internal var cachedCurrentUserId = ""
    private var toyTokenUpdateObserver: NXPToyTokenUpdateEvent? = null
    private val toyTokenUpdatePublisher: NXPToyTokenEventPublisher = NXPToyTokenEventPublisherImpl

    /**
     * Holds at most one pending session, so a later token update overwrites one that was never
     * read.
     */
    internal var tokenRefreshedSession: NXToySession? = null
    /**
     * A copy-on-write list lets observers be added or removed while notifyToObserver iterates,
     * since each loop walks a snapshot.
     */
    private val inAppAccountObserverList: MutableList<NXPInAppAccountObserver> = CopyOnWriteArrayList()

    /**
     * The save methods here do not enforce this count; it is only exposed through
     * maxCacheableCount.
     */
    private var maxCacheableCount: Int = 0
    /**
     * One-shot flag: the next null session consumes it and keeps the cached account instead of
     * removing it.
     */
    internal var didSendClearUserEvent = false

    fun initialize(applicationContext: Context) {
        preferences =
            NXPEncryptedSharedPreferences(
                applicationContext,
                "encryptedInAppAccountInfoPref"
            )
        maxCacheableCount = NXToyApplicationInfoUtil.getInAppChangeAccountCount(applicationContext)

        addToySessionObserver()
        addToyTokenUpdateObserver()
    }

    private fun addToySessionObserver() {
        // Guards against registering a second observer when initialize runs more than once.
        if (toySessionObserver != null) {
            return
        }

        val newToySessionObserver = object : NXPToySessionObserver {
            override fun onUpdate(session: NXToySession) {
                clearCacheIfNeeded(session)
            }

            override fun onChange(session: NXToySession?) {
                clearCacheIfNeeded(session)
            }

            private fun clearCacheIfNeeded(session: NXToySession?) {
                if (session != null) {
                    cachedCurrentUserId = session.userId
                    return
                }
                // Example: user A is current, clearCurrentSession sets the flag, and the null
                // session clears it and keeps A's entry; a null session without the flag would
                // remove A's entry.
                if (didSendClearUserEvent) {
                    didSendClearUserEvent = false
                } else {
                    getCachedAccount(cachedCurrentUserId)?.let {
                        removeCachedAccount(it)
                    }
                }
                cachedCurrentUserId = ""
            }
        }

        NXToySessionManager.getInstance().addToySessionObserver(newToySessionObserver)
        this.toySessionObserver = newToySessionObserver
    }

    private fun addToyTokenUpdateObserver() {
        if (toyTokenUpdateObserver != null) {
            return
        }
        val newToyTokenUpdateObserver = object : NXPToyTokenUpdateEvent {
            override fun onUpdateToken(guid: String?, npToken: String) {
                ToyLog.dd("newToyTokenUpdateObserver onUpdateToken guid = $guid")
                if (guid != null) {
                    // InAppAccount와 Main User 가 다를 때만 처리함.
                    if (guid != NXToySessionManager.getInstance().validSession?.userId) {
                        // Only a guid that is cached and is not the main user stages the result of
                        // copyWith; the stored list itself is not rewritten here.
                        getCachedAccount(guid)?.copyWith(npToken)?.let { newSession ->
                            tokenRefreshedSession = newSession
                        }
                    }
                }
            }

            override fun onDeleteToken(guid: String?, npToken: String) {
                ToyLog.dd("newToyTokenUpdateObserver onDeleteToken guid = $guid")
                if (guid != null) {
                    // InAppAccount와 Main User 가 다를 때만 처리함.
                    if (guid != NXToySessionManager.getInstance().validSession?.userId) {
                        // Deleting the token of a cached non-main account removes its entry, which
                        // also notifies observers.
                        getCachedAccount(guid)?.let { oldSession ->
                            removeCachedAccount(oldSession)
                        }
                    }
                }
            }
        }
        toyTokenUpdatePublisher.addToyTokenUpdateEventObserver(newToyTokenUpdateObserver)
        toyTokenUpdateObserver = newToyTokenUpdateObserver
    }

    fun maxCacheableCount(): Int {
        return maxCacheableCount
    }

    private fun getEditor(): SharedPreferences.Editor {
        return preferences.edit()
    }

    val cachedAccountList: List<NXToySession>
        get() {
            // A missing key parses as "[]", and a null parse result becomes an empty list; each
            // read parses the stored string anew.
            return preferences.getString(INAPP_ACCOUNT_INFO_LIST, null).let {
                val string = it ?: "[]"
                NXPJsonUtil.fromObject<List<NXToySession>>(string)
            } ?: emptyList()
        }

    val cachedCount: Int
        get() = cachedAccountList.size

    fun migrateInAppAccountCache(session: NXToySession) {
        saveInAppAccountCache(session)
        getEditor().putBoolean(INAPP_ACCOUNT_ALREADY_MIGRATED, true).commit()
    }

    fun alreadyMigrated(): Boolean {
        return preferences.getBoolean(INAPP_ACCOUNT_ALREADY_MIGRATED, false)
    }

    /**
     * Replaces only an entry with the same userId; for an unknown user the list stays as it was,
     * but it is still written back and observers are still notified.
     */
    fun updateInAppAccountCache(session: NXToySession) {
        val cachedAccountList =
            cachedAccountList.toMutableList().also { accounts ->
                accounts.indexOfFirst { it.userId == session.userId }.let {
                    if (it != -1) {
                        accounts[it] = session
                    }
                }
            }
        // commit writes synchronously; a null serialization stores an empty array.
        getEditor().putString(INAPP_ACCOUNT_INFO_LIST, NXJsonUtil.toJsonString(cachedAccountList) ?: "[]").commit()
        // Observers receive a copy rather than the working list.
        notifyToObserver(cachedAccountList.toList())
    }

    /**
     * Moves or inserts the session at the front: saving B' into [A, B, C] gives [B', A, C], with
     * no cap on size.
     */
    fun saveInAppAccountCache(session: NXToySession) {
        val cachedAccountList = cachedAccountList.toMutableList().also { accounts ->
            accounts.removeAll { it.userId == session.userId }
            accounts.add(0, session)
        }
        getEditor().putString(INAPP_ACCOUNT_INFO_LIST, NXJsonUtil.toJsonString(cachedAccountList) ?: "[]").commit()
        notifyToObserver(cachedAccountList.toList())
    }

    private fun notifyToObserver(cachedAccountList: List<NXToySession>) {
        for (inAppAccountObserver: NXPInAppAccountObserver in inAppAccountObserverList) {
            inAppAccountObserver.onChange(cachedAccountList)
        }
    }

    fun isCachedAccount(guid: String): Boolean {
        return cachedAccountList.any { it.userId == guid }
    }

    fun getCachedAccount(guid: String): NXToySession? {
        return cachedAccountList.find { it.userId == guid }
    }

    fun removeCachedAccount(session: NXToySession) {
        // Matches by userId, not by identity; an absent user still causes a rewrite and a
        // notification.
        val cachedAccountList = cachedAccountList.toMutableList().also { accounts -> accounts.removeAll { it.userId == session.userId } }
        getEditor().putString(INAPP_ACCOUNT_INFO_LIST, NXJsonUtil.toJsonString(cachedAccountList) ?: "[]").commit()
        notifyToObserver(cachedAccountList.toList())
    }

    fun removeAllCachedAccount() {
        // With the key removed, cachedAccountList reads it as "[]" and returns an empty list.
        getEditor().remove(INAPP_ACCOUNT_INFO_LIST).commit()
        notifyToObserver(emptyList())
    }

    fun addObserver(observer: NXPInAppAccountObserver) {
        inAppAccountObserverList.add(observer)
    }

    fun removerObserver(observer: NXPInAppAccountObserver) {
        inAppAccountObserverList.remove(observer)
    }

    // 토큰이 갱신된 세션을 한 번만 반환하고 비움
    fun getTokenRefreshedAccount(): NXToySession? {
        val tempTokenRefreshedSession = tokenRefreshedSession
        tokenRefreshedSession = null
        return tempTokenRefreshedSession
    }

    fun clearCurrentSession() {
        // Set before onUpdateUser(null) so that, if this reaches the session observer as a null
        // session, the current user's cached entry is kept.
        didSendClearUserEvent = true
        NXToySessionManager.getInstance().onUpdateUser(null)
    }
}
