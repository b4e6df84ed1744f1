package app.survey

import android.app.Activity
import android.content.Intent
import app.cloud.AppConfig
import app.cloud.QuestionValidator
import app.cloud.SurveyApi
import app.cloud.SurveyDataManager
import app.cloud.ThinkerDataManager
import app.display.DisplayMode
import app.support.showError
import io.lorralor.sdk.common.util.ViewUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import model.KmmSurveyCompletion
import model.KmmSurveyQuestion
import model.KmmSurveySection
import java.util.HashMap
import kotlin.coroutines.CoroutineContext

class SurveyPackPresenter: CoroutineScope {
    /**
     * All launches share one SupervisorJob, so a failure in one never cancels another.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + job
    lateinit var view: SurveyEventListener

    /** Cancels all running requests; call when the screen is destroyed. */
    fun onDestroy() {
        job.cancel()
    }

    var packType: String?      = null
        private set
    var packId: String?        = null
        private set
    private var surveyQuestionId: String?        = null
    private var participantId: String? = null
    private var sectionIdInProgress: String?              = null
    var sectionId: String?                    = null
    var currentSectionId: String?                    = null
    var progressIndex: Int?                = null

    private var pack: KmmSurveySection? = null
    var pagingType: DisplayMode = DisplayMode.HORIZONTAL_PAGING
        private set

    /**
     * Requests the section for the current pack type; interview packs
     * request their survey question instead. Does nothing when packType
     * is null or not a known type. On failure an error with a retry is shown.
     */
    fun saveSection(totalId: String?) {
        // Does nothing until loadIntentExtras has set a pack type.
        val packType = this.packType ?: return
        when (packType) {
            "preSurvey", "survey", "screener", "profile", "inapp", "postSurvey" -> {
                launch {
                val params = HashMap<String, String>()
                // A missing access token is sent as an empty id; the request still goes out.
                params["id"] = AppConfig.getOrFetchAccessToken() ?: ""
                packId?.let { params["packId"] = it }
                participantId?.let { params["participantId"] = it }
                // An explicit totalId takes precedence over the in-progress section id from the
                // Intent.
                if (totalId != null) {
                    params["sectionId"] = totalId
                } else sectionIdInProgress?.let { params["sectionId"] = it }
                    SurveyDataManager.getSurveySection(params, null) {
                            exception: Throwable? ->
                        if (exception != null) {
                            (view as Activity).showError(exception, true) { saveSection(totalId) }
                        } else {
                            sectionId = SurveyDataManager.currentSection?.id

                            // Loading is hidden through ViewUtils.postCallback rather than
                            // directly inside the data callback.
                            ViewUtils.postCallback { view.onSurveyLoaded() }
                        }
                    }
                }
            }
            "interview" -> {
                launch {
                val params = HashMap<String, String>()
                val thinkerId = AppConfig.getOrFetchAccessToken()
                val questionId = surveyQuestionId
                // Interview packs need both the token and the question id; without either, nothing
                // is requested.
                if (thinkerId == null || questionId == null) return@launch

                params["id"] = thinkerId
                params["objectId"] = questionId
                    SurveyApi.fetchSurveyQuestion(params) { question, exception ->
                        if (exception != null) {
                            (view as Activity).showError(exception, true) {
                                saveSection(totalId)
                            }
                        } else {
                            ViewUtils.postCallback { view.onSurveyLoaded() }
                        }
                    }
                }
            }
        }
    }

    /** Reads the state passed in the Intent extras. */
    fun loadIntentExtras(intent: Intent) {
        // Taken from the shared SurveyDataManager state at load time, not from the Intent.
        pack = SurveyDataManager.currentSection
        packType = intent.getStringExtra("packType")
        surveyQuestionId = intent.getStringExtra("EXTRA_SURVEYQUESTION_ID")
        participantId = intent.getStringExtra("EXTRA_PARTICIPANT_ID")
        packId = intent.getStringExtra("EXTRA_SURVEYPACK_ID")
        // When the scroll type extra is absent, 0 is passed to toLayoutType.
        pagingType = SurveyDataManager.toLayoutType(intent.getIntExtra("EXTRA_SCROLL_TYPE", 0))
        sectionIdInProgress = intent.getStringExtra(
            "EXTRA_SURVEY_SECTION_ID_IN_PROGRESS"
        )
    }

    /**
     * Scrolls to the first invalid question if there is one; otherwise
     * submits non-interview packs, or shows the first answer list for
     * interview packs.
     */
    fun restoreProgress() {
        // The first invalid item's position in the data objects is scrolled to. A null or empty
        // list counts as all answers valid.
        val firstInvalidIndex = QuestionValidator.getInvalidItems()?.firstOrNull()?.index
        if (firstInvalidIndex != null) {
            view.onQuestionFocused(firstInvalidIndex)
            return
        }
        if (packType != "interview") {
            submitPack(SurveyDataManager.getCurrentTitle())
        } else {
            // Only the first value of the collected answers map is shown.
            val items = SurveyDataManager.collectAnswers().values.toList().firstOrNull()
            view.onResultsReady(items?.let { ArrayList(it) })
        }
    }

    /**
     * Loads the previous section and shows it on success; on failure an
     * error with a retry is shown.
     */
    fun fetchPackData() {
        // Missing ids are sent as empty strings rather than left out.
        // The pack is the one the screen was opened for.
        val packId = this.packId ?: ""
        val currentSectionId = SurveyDataManager.currentSection?.id ?: ""
        val param: Map<String, String?> = mapOf("packId" to packId, "currentSectionId" to currentSectionId)

        launch {
            SurveyDataManager.getPrevSection(param, null) { exception: Throwable? ->
                if (exception != null) {
                    (view as Activity).showError(exception, true) { fetchPackData() }
                } else {
                    ViewUtils.postCallback {
                        // The pack and sectionId are refreshed from the newly loaded section.
                        pack = SurveyDataManager.currentSection
                        sectionId = pack?.id
                        view.onSurveyLoaded()
                    }
                }
            }
        }
    }

    /**
     * Submits the answers of the current section. On success the section
     * state is reset and, when the completion is finished, the view
     * navigates to its next section; otherwise loading is hidden. On
     * failure an error with a retry is shown.
     */
    fun submitPack(nextSectionId: String?) {
        val params = HashMap<String, Any?>()
        packId?.let { params["packId"] = it }
        params["device"] = "aos"
        sectionId?.let { params["sectionId"] = it }
        params["answers"] = SurveyDataManager.collectAnswers()
        participantId?.let {
            params["participantId"] = it
            // campaignId is added only when a participant is set and a campaign is found for it.
            ThinkerDataManager.findCampaignById(it)?.id?.let { slug -> params["campaignId"] = slug }
        }

        nextSectionId?.let { params["nextSectionId"] = it }
        view.showLoading()

        launch {
            SurveyDataManager.completeSurveySection(params, null) { completion: KmmSurveyCompletion?, exception: Throwable? ->
                if (exception != null) {
                    // Loading is reset before the error is shown, so the retry can show it again.
                    view.hideLoading()
                    (view as Activity).showError(exception, true) { submitPack(nextSectionId) }
                } else {
                    ViewUtils.postCallback {
                        // After a successful submit, the per-section progress is cleared.
                        sectionId = SurveyDataManager.currentSection?.id
                        currentSectionId = null
                        progressIndex = null
                        if (completion != null) {
                            // A finished pack returns its completion; otherwise the next section
                            // has been loaded.
                            if (completion.isFinished) view.onSurveyCompleted(completion.objectId ?: "")
                            else view.onSurveyLoaded()
                        } else view.onError(Throwable("not completed"))
                    }
                }
            }
        }
    }
}
