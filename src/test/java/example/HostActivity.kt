package example

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.cloud.AppConfig
import app.cloud.SurveyApi
import enums.AppType
import io.lorralor.sdk.forum.activity.ForumSectionListActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The shortest host: it plays the game's part. It gives the SDKs their settings (the user-test
 * SDK's Parse-style server, app, campaign and user), signs the participant in with the SDK's own
 * call, and opens the SDK screens from its buttons. Each SDK entry is one button in [entries].
 */
class HostActivity : Activity() {

    /** The settings a game gives the SDKs; the runner points [serverUrl] at the stand-in. */
    object Settings {
        var serverUrl = "http://127.0.0.1:1337"
        var appId = "example-game"
        var clientKey = "example-client"
        var campaignId = "c1"
        var participantId = "p1"
        var userCode = "user-1"
        var sessionToken = "session-1"
    }

    private val scope = CoroutineScope(Dispatchers.Main)
    lateinit var buttons: LinearLayout

    /** Button label -> what it opens. */
    private val entries: List<Pair<String, () -> Unit>> = listOf(
        "Forum" to { startActivity(Intent(this, ForumSectionListActivity::class.java)) },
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

        buttons = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        buttons.addView(TextView(this).apply { text = "Example game" })
        for ((label, open) in entries) {
            buttons.addView(Button(this).apply { text = label; isEnabled = false; setOnClickListener { open() } })
        }
        setContentView(buttons)

        // The participant comes from the server; the buttons work once it is there.
        scope.launch {
            SurveyApi.fetchCampaignParticipant(Settings.participantId) { AppConfig.user = it }
            for (i in 1 until buttons.childCount) buttons.getChildAt(i).isEnabled = true
        }
    }
}
