package example

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.cloud.AppConfig
import app.cloud.CommandManager
import app.cloud.SurveyApi
import app.display.DisplayMode
import com.callalin.core.android.NXPApplicationConfigInterface.ServerType
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.service.games.NXPGames
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.coupon.NUICoupon
import com.callalin.platform.ui.coupon.NUIRedeemCouponInfo
import com.callalin.platform.ui.service.NUIService
import com.callalin.pub.bar.NXPatcher
import enums.AppType
import io.lorralor.sdk.forum.activity.ForumSectionListActivity
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.co.callalin.npaccount.community.NPCommunity
import kr.co.callalin.npaccount.obd.NPObd
import kr.co.callalin.npaccount.store.NPStoreAndroidImpl

/**
 * The shortest host: it plays the game's part. It gives the SDKs their settings (the user-test
 * SDK's Parse-style server, app, campaign and user; the platform SDK's servers, service and store),
 * makes the SDK calls a game makes at start, and opens the SDK screens and facades from its
 * buttons. Each SDK entry is one button in [entries]; what an entry or start call gives back is
 * kept in [results] under its name, as a game would show it.
 */
class HostActivity : Activity() {

    /** The settings a game gives the SDKs; the runner points the URLs at the stand-ins. */
    object Settings {
        var serverUrl = "http://127.0.0.1:1337"
        var appId = "example-game"
        var clientKey = "example-client"
        var campaignId = "c1"
        var participantId = "p1"
        var userCode = "user-1"
        var sessionToken = "session-1"
        var surveyPackId = "pack1"

        var platformServerUrl = "http://127.0.0.1:8080"
        var serviceId = "example-service"
        var nxLogUrl = "http://127.0.0.1:8081"
        var analyticsServiceId = "example-analytics"
        var obdServerUrl = "http://127.0.0.1:8082"
        var obdAppId = "example-obd"
        var patchAppId = "example.patch"
        var storeType = "one"
        var oneStoreLicenseKey = "example-license"
        var productIds = listOf("gem_100")
        var couponPin = "PIN-AAAA"
    }

    private val scope = CoroutineScope(Dispatchers.Main)
    lateinit var buttons: LinearLayout
    val results = linkedMapOf<String, String>()

    /** Button label -> what it opens or calls; it reports what came back. */
    private val entries: List<Pair<String, ((String) -> Unit) -> Unit>> = listOf(
        "Forum" to { done -> startActivity(Intent(this, ForumSectionListActivity::class.java)); done("opened") },
        "Survey" to { done ->
            startActivity(MTKSectionSurveyActivity.createIntent(this, "survey", Settings.participantId, Settings.surveyPackId, scrollType = DisplayMode.VERTICAL_SCROLL))
            done("opened")
        },
        "Community" to { done ->
            NPCommunity.showCommunity(this, { done("banner $it") }, { done("closed ${it.errorCode}") }, { done("failed ${it.errorCode} ${it.errorText}") })
        },
        "Coupon" to { done ->
            scope.launch {
                val result = NUICoupon().redeemCoupon(this@HostActivity, NUIRedeemCouponInfo("order-1", Settings.couponPin))
                done(result.fold({ "redeemed ${Settings.couponPin}" }, { "failed: $it" }))
            }
        },
        "Store" to { done ->
            NPStoreAndroidImpl.initializeIAP(this)
            NPStoreAndroidImpl.requestProduct(this, Settings.productIds) { r ->
                done("error ${r.errorCode} ${r.errorText}; " + r.result.products.joinToString { "${it.productId} ${it.localizedTitle} ${it.localizedPrice}" })
            }
        },
        "Cloud save" to { done ->
            NXPGames.putCloudSave("slot 1", """{"level":3}""") { _, _, _, _, putError ->
                NXPGames.getCloudSave("slot 1") { _, key, content, _, _, getError ->
                    done("put error ${putError?.errorCode}; get $key = $content, error ${getError?.errorCode}")
                }
            }
        },
        "Commands" to { done -> CommandManager.login { ok, commands -> done("login $ok, commands $commands") } },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppConfig.region = Settings.serverUrl
        AppConfig.appType = AppType.APP
        AppConfig.gameId = Settings.appId
        AppConfig.clientKey = Settings.clientKey
        AppConfig.userCode = Settings.userCode
        AppConfig.sessionId = Settings.sessionToken
        AppConfig.partnerId = Settings.campaignId

        val config = NXPApplicationConfigManager.getInstance()
        config.initialize(this)
        config.setSetting("serviceId", Settings.serviceId)
        config.setSetting("analyticsServiceID", Settings.analyticsServiceId)
        config.setSetting("analyticsRegionHost", Settings.nxLogUrl)
        config.setSetting("server.Obd", Settings.obdServerUrl)
        config.setSetting("storeType", Settings.storeType)
        config.setSetting("oneStoreLicenseKey", Settings.oneStoreLicenseKey)
        ServerType.values().forEach { config.setServerURL(it, Settings.platformServerUrl) }

        buttons = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        buttons.addView(TextView(this).apply { text = "Example game" })
        for ((label, open) in entries) {
            buttons.addView(Button(this).apply { text = label; isEnabled = false; setOnClickListener { open { results[label] = it } } })
        }
        setContentView(buttons)

        // The SDK calls a game makes at start; the patch server URL is the manifest's meta-data.
        NXPNXLog.initialize(application)
        NXPNXLog.sendNXLog("TOY_GameStart", """{"stage":1}""") { results["NXPNXLog.sendNXLog"] = "success ${it.result.success} ${it.errorText}" }
        NUIService.getInstance().enterToy(this) { results["NUIService.enterToy"] = "error ${it.errorCode} ${it.errorText}" }
        NPObd.initialize(application, Settings.obdAppId) { results["NPObd.initialize"] = "error ${it.errorCode} ${it.errorText}" }
        NXPatcher.setConfig(NXPatcher.Config.make(Settings.patchAppId))
        NXPatcher.init(application) { ok, error -> results["NXPatcher.init"] = "success $ok ${error?.code ?: ""} ${error?.message ?: ""}" }

        // The participant comes from the server; the buttons work once it is there.
        scope.launch {
            SurveyApi.fetchCampaignParticipant(Settings.participantId) { AppConfig.user = it }
            for (i in 1 until buttons.childCount) buttons.getChildAt(i).isEnabled = true
        }
    }
}
