package com.callalin.core_ktx.service.games

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Overview
 *
 * The NXGame class was developed for developers to make the game development easier and faster.
 * It is possible to store information to the platform, load the save files again in the game, and delete them such as the save file in the game.
 *
 * 게임개발이 쉽도록 만들어졌다. 게임내에서 세이브파일과 같이 정보를 플랫폼에 저장, 게임에서 다시 불러오기, 삭제할수 있다.
 */
object NXPGames: NXPGameIdentifiers {
    /**
     * Copy-on-write lets observers add or remove themselves, even inside onChange, while
     * notifyDataSetChanged iterates.
     */
    private val observerList = CopyOnWriteArrayList<NXPGameIdentifiersObserver>()

    override val channelID: String?
        get() = channelIDValue
    override val characterID: String?
        get() = characterIDValue
    override val nXCMDServerID: String?
        get() = nXCMDServerIDValue
    override val worldID: String?
        get() = worldIDValue

    private var channelIDValue: String? = null
    private var characterIDValue: String? = null
    private var nXCMDServerIDValue: String? = null
    private var worldIDValue: String? = null

    var gameServerCode: String? = null

    /**
     * Each observer gets this object and can read all four IDs, not just the one that changed.
     */
    private fun notifyDataSetChanged() {
        for (observer in observerList) {
            observer.onChange(this)
        }
    }

    /**
     * 채널 ID 설정하기
     *
     * @param channelID The channel ID to be configured
     */
    fun setChannelID(channelID: String?) {
        // Observers fire only on a real change; setting the same value, including null over null,
        // does nothing. The other setters follow the same rule.
        if (channelIDValue != channelID) {
            channelIDValue = channelID
            notifyDataSetChanged()
        }
    }

    /**
     * 캐릭터 ID 설정하기
     *
     * @param characterID The character ID that will be changed
     */
    fun setCharacterID(characterID: String?) {
        if (characterIDValue != characterID) {
            characterIDValue = characterID
            notifyDataSetChanged()
        }
    }

    fun setNXCMDServerID(commandServerID: String?) {
        if (nXCMDServerIDValue != commandServerID) {
            nXCMDServerIDValue = commandServerID
            notifyDataSetChanged()
        }
    }

    /**
     * 서버 ID 설정하기
     *
     * @param worldID The server ID to be configured
     */
    fun setWorldID(worldID: String?) {
        if (worldIDValue != worldID) {
            worldIDValue = worldID
            notifyDataSetChanged()
        }
    }

    /**
     * Save file content.
     *
     * @param fileKey save file name
     * @param content save file content
     * @param cloudSaveFunction Method of callback
     */
    fun putCloudSave(fileKey: String, content: String, cloudSaveFunction: (String?, String?, String?, String?, NXPError?) -> Unit) {
        val manager = NXPSdkApiRequestManager()

        val callback = object : NXPNetworkCallback<NXPPutCloudSaveResponse> {
            override fun onFailure(nxpError: NXPError) {
                // Failure reports guid "0" and echoes the requested fileKey with null timestamps;
                // only the non-null error marks it as a failure.
                cloudSaveFunction.invoke("0", fileKey, null, null, nxpError)
            }

            override fun onSuccess(response: NXPPutCloudSaveResponse) {
                cloudSaveFunction.invoke(response.result.guid, response.result.fileKey, response.result.createdAt, response.result.modifiedAt, null)
            }
        }
        manager.enqueue(NXPPutCloudSaveRequest(fileKey, content), NXPPutCloudSaveResponse::class.java, callback)
    }

    /**
     *  Load the save file after choosing the save file name.
     *
     * @param fileKey save file name
     * @param cloudSaveFunction Method of callback
     */
    fun getCloudSave(fileKey: String, cloudSaveFunction: (String?, String?, String?, String?, String?, NXPError?) -> Unit) {
        val manager = NXPSdkApiRequestManager()

        val callback = object : NXPNetworkCallback<NXPGetCloudSaveResponse> {
            override fun onFailure(nxpError: NXPError) {
                cloudSaveFunction.invoke("0", fileKey, null, null, null, nxpError)
            }

            override fun onSuccess(response: NXPGetCloudSaveResponse) {
                // Unlike put and delete, the callback takes content third, before the timestamps;
                // null data becomes "", so success always passes non-null content.
                cloudSaveFunction.invoke(response.result.guid, response.result.fileKey, response.result.data ?: "", response.result.createdAt, response.result.modifiedAt, null)
            }
        }
        manager.enqueue(NXPGetCloudSaveRequest(fileKey), NXPGetCloudSaveResponse::class.java, callback)
    }

    /**
     *  Delete the save file after choosing the save file name.
     *
     * @param fileKey save file name
     * @param cloudSaveFunction Method of callback
     */
    fun deleteCloudSave(fileKey: String, cloudSaveFunction: (String?, String?, String?, String?, NXPError?) -> Unit){
        val manager = NXPSdkApiRequestManager()
        // Delete parses the same response type as put, so both callbacks have the same shape.
        val callback = object : NXPNetworkCallback<NXPPutCloudSaveResponse> {
            override fun onFailure(nxpError: NXPError) {
                cloudSaveFunction.invoke("0", fileKey, null, null, nxpError)
            }

            override fun onSuccess(response: NXPPutCloudSaveResponse) {
                cloudSaveFunction.invoke(response.result.guid, response.result.fileKey, response.result.createdAt, response.result.modifiedAt, null)
            }
        }
        manager.enqueue(NXPDeleteCloudSaveRequest(fileKey), NXPPutCloudSaveResponse::class.java, callback)
    }

    /**
     *  Get a save file list.
     *
     * @param cloudSaveListFunction Method of callback
     */
    fun getCloudSaveList(cloudSaveListFunction: (List<Map<String, String>>, NXPError?) -> Unit) {
        val manager = NXPSdkApiRequestManager()
        val gid: String = NXPApplicationConfigManager.getInstance().getServiceId()
        // Without a valid session the request is still sent, with guid "0".
        val guid = NXToySessionManager.getInstance().getValidSession()?.userId ?: "0"

        val callback = object : NXPNetworkCallback<NXPGetCloudSaveListResponse> {
            override fun onFailure(nxpError: NXPError) {
                // An empty list alone does not mean there are no saves; check the error.
                cloudSaveListFunction.invoke(listOf(), nxpError)
            }

            override fun onSuccess(response: NXPGetCloudSaveListResponse) {
                // Each entry always has all four keys; null fields become "".
                cloudSaveListFunction.invoke(response.result.metaList.map {
                    mutableMapOf(
                        "guid" to (it.guid ?: ""),
                        "fileKey" to (it.fileKey ?: ""),
                        "createdAt" to (it.createdAt ?: ""),
                        "modifiedAt" to (it.modifiedAt ?: ""),
                    )
                }, null)
            }
        }
        manager.enqueue(NXPCloudSaveListRequest(gid, guid), NXPGetCloudSaveListResponse::class.java, callback)
    }

    /**
     * Add a game ID change observer.
     *
     * @param observer The game ID changing object
     *
     */
    fun addGameIdentifiersChangeObserver(observer: NXPGameIdentifiersObserver) {
        // Duplicates are skipped, so a registered observer is notified once per change.
        if (!observerList.contains(observer)) {
            observerList.add(observer)
        }
    }

    /**
     * Remove a game ID change observer.
     *
     * @param observer The observer to remove
     */
    fun removeGameIdentifiersChangeObserver(observer: NXPGameIdentifiersObserver) {
        // Removing an observer that was never added does nothing.
        observerList.remove(observer)
    }
}
