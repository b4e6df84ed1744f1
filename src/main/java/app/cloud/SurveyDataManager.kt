package app.cloud

import types.ResponseType
import model.SectionLayout
import enums.AppType
import app.support.Logger
import app.support.UploadService
import io.lorralor.sharedmodule.Platform
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import model.KmmCloudResponse
import model.KmmQuestion
import model.KmmSectionAsset
import model.KmmSurveyCompletion
import model.KmmSurveyPack
import model.KmmSurveyQuestion
import model.KmmSurveySection

/**
 * Loads survey sections from the backend and keeps the current section, its
 * ordered questions/assets and the completion state for the survey UI.
 */
object SurveyDataManager {

    // region State

    internal var dataObjects: List<Any>? = null
    internal var dataLoaded = false
    internal var surveyConfig: KmmSurveyPack? = null
    internal var navigationEnabled = false
    internal var currentSection: KmmSurveySection? = null
    private var completion: KmmSurveyCompletion? = null
    private var sectionTimer: SurveyTimeDuration? = null

    /**
     * Start time is set when a section is entered; end time is stamped when
     * the section is completed. Used to report the section duration.
     */
    @Serializable
    @SerialName("io.lorralor.sharedmodule.manager.KmmSurveyDataManager.SurveyTimeDuration")
    data class SurveyTimeDuration(
        val sectionId: String? = null,
        val startTime: Long = -1L,
    ) {
        /**
         * Declared in the body rather than the constructor, so it is left out of equals, hashCode,
         * copy and toString of the data class.
         */
        var endTime: Long = 0L

        /**
         * Each call overwrites the end time, so a repeated completion measures up to the latest
         * call.
         */
        fun markEnd() {
            endTime = System.currentTimeMillis()
        }

        fun getElapsedSeconds(): Int {
            if (endTime > 0L) {
                val elapsed = endTime - startTime
                // Both timestamps come from System.currentTimeMillis, so the millisecond
                // difference is converted to whole seconds: start 10000 and end 12500 give 2. An
                // unset start (-1), an end that was never stamped (0) or a non-positive difference
                // all give 0.
                if (elapsed > 0L && startTime > 0L) return (elapsed / 1000L).toInt()
            }
            return 0
        }
    }

    // endregion

    // region State accessors

    fun getSurveyConfig(): KmmSurveyPack? = surveyConfig
    fun getDataLoaded(): Boolean = dataLoaded
    fun setDataLoaded(value: Boolean) { dataLoaded = value }
    fun getCurrentSection(): KmmSurveySection? = currentSection
    fun setCurrentSection(value: KmmSurveySection?) { currentSection = value }
    fun getDataObjects(): List<Any>? = dataObjects
    fun setDataObjects(value: List<Any>?) { dataObjects = value }
    fun getNavigationEnabled(): Boolean = navigationEnabled
    fun clearCompletion() { completion = null }
    fun containsDataObject(item: Any?): Boolean = dataObjects?.contains(item) == true

    // endregion

    // region JSON Serialization

    /**
     * JSON instance used to decode sections, questions, assets and completions.
     */
    private val json = Json {
        // Unknown keys are ignored so extra server fields do not fail decoding. isLenient accepts
        // relaxed JSON such as unquoted strings.
        ignoreUnknownKeys = true
        isLenient = true
    }

    // endregion

    // region Section Navigation

    /**
     * Start or restart the survey. The response may contain "section",
     * "questions", "assets" and "completion".
     */
    suspend fun getSurveySection(
        params: Map<String, Any?>?,
        packId: String?,
        callback: (Throwable?) -> Unit
    ) {
        try {
            val result = when (AppConfig.appType) {
                AppType.APP -> ParseCloud.callCloudFunction(
                    "getSurveySection", SurveyApi.filterNonNull(params), ResponseType.JSON_OBJECT
                )
                AppType.APP_TEST_PATCHER, AppType.APP_TEST_SDK -> {
                    val body = (params ?: emptyMap()) + mapOf("locale" to AppConfig.toyLocale)
                    suspendCoroutine<KmmCloudResponse> { continuation ->
                        ParseCloud.scope.launch {
                            // runCatching carries a thrown route error into the continuation. It
                            // is rethrown at suspendCoroutine and reaches the catch below.
                            continuation.resumeWith(runCatching {
                                ParseCloud.callRoute<KmmCloudResponse>("/getSurveySection", body)
                            })
                        }
                    }.result
                }
                else -> {
                    val body = (params ?: emptyMap()) + mapOf("locale" to AppConfig.toyLocale)
                    suspendCoroutine<JsonElement?> { continuation ->
                        ParseCloud.scope.launch {
                            continuation.resumeWith(runCatching {
                                ParseCloud.callRoute<JsonElement?>("/getSurveySection", body)
                            })
                        }
                    }
                }
            }

            // Any result that is not a JSON object, including null, ends in an error callback and
            // leaves state untouched.
            val response = result as? JsonObject
            if (response == null) {
                callback(Throwable("getSurveySection - no result"))
                return
            }

            // 1. Parse section
            val section = response["section"] as? JsonObject
            if (section != null) {
                parseCurrentSection(section)
                // The timer restarts whenever a section arrives, so the reported duration counts
                // from when this response was handled.
                sectionTimer = SurveyTimeDuration(currentSection?.id, System.currentTimeMillis())
            }

            // 2. Load questions + assets into dataObjects
            val questions = response["questions"] as? JsonArray
            // The section is parsed first because loadQuestionsAndAssets orders entries by the
            // current section's sequence and returns early without one.
            if (questions != null) {
                loadQuestionsAndAssets(questions, response["assets"] as? JsonArray)
            }

            // 3. Explicit completion
            val completionObj = response["completion"] as? JsonObject
            if (completionObj != null) {
                setCompletion(completionObj)
            }

            callback(null)
        } catch (t: Throwable) {
            SurveyApi.logError(t)
            callback(t)
        }
    }

    /**
     * Complete the current section. Reports the section duration, loads the
     * next section if one is returned and passes the completion state on.
     */
    suspend fun completeSurveySection(
        params: Map<String, Any?>?,
        packId: String?,
        callback: (KmmSurveyCompletion?, Throwable?) -> Unit
    ) {
        try {
            val enrichedParams = params?.toMutableMap() ?: mutableMapOf()
            sectionTimer?.let {
                it.markEnd()
                enrichedParams["sectionDuration"] = it.getElapsedSeconds()
            }

            // Read from the caller's params, not from the enriched copy.
            val participantId = params?.get("participantId") as? String
            // Every branch sends enrichedParams with sectionDuration. The route branches
            // build their body from enrichedParams plus locale.
            val result = when (AppConfig.appType) {
                AppType.APP -> ParseCloud.callCloudFunction(
                    "surveySectionCompletion", SurveyApi.filterNonNull(enrichedParams), ResponseType.JSON_OBJECT
                )
                AppType.APP_TEST_PATCHER, AppType.APP_TEST_SDK -> {
                    val body = ParseCloud.toJsonObject(
                        SurveyApi.filterNonNull(enrichedParams + mapOf("locale" to AppConfig.toyLocale))
                    )
                    suspendCoroutine<KmmCloudResponse> { continuation ->
                        ParseCloud.scope.launch {
                            continuation.resumeWith(runCatching {
                                ParseCloud.callRoute<KmmCloudResponse>("/surveySectionCompletion", body)
                            })
                        }
                    }.result
                }
                else -> {
                    val body = ParseCloud.toJsonObject(
                        SurveyApi.filterNonNull(enrichedParams + mapOf("locale" to AppConfig.toyLocale))
                    )
                    suspendCoroutine<JsonElement?> { continuation ->
                        ParseCloud.scope.launch {
                            continuation.resumeWith(runCatching {
                                ParseCloud.callRoute<JsonElement?>("/surveySectionCompletion", body)
                            })
                        }
                    }
                }
            }

            val response = result as? JsonObject
            if (response == null) {
                callback(null, Throwable("surveySectionCompletion - no result"))
                return
            }

            val section = response["section"]
            if (section != null) {
                parseCurrentSection(section)
                sectionTimer = SurveyTimeDuration(currentSection?.id, System.currentTimeMillis())
            }

            // Called even when "questions" is absent. With a current section, the list is then
            // rebuilt from assets alone.
            loadQuestionsAndAssets(response["questions"] as? JsonArray, response["assets"] as? JsonArray)

            val completionElement = response["completion"]
            if (completionElement != null) {
                // Decoded with ParseCloud.json rather than this object's json instance, so that
                // instance's decoding settings apply here.
                val surveyCompletion = ParseCloud.json.decodeFromJsonElement<KmmSurveyCompletion>(completionElement)
                completion = surveyCompletion
                // On this path the participant refresh runs only for the APP service type. The
                // path below runs it for any type.
                if (surveyCompletion.isFinished && AppConfig.appType == AppType.APP && participantId != null) {
                    try {
                        SurveyApi.fetchCampaignParticipant(participantId) { participant ->
                            ThinkerDataManager.putParticipant(participant)
                        }
                    } catch (ignored: Throwable) {
                        // A failed participant refresh does not fail the completion
                    }
                }
            }

            // The response itself may be the completion object
            if (response["className"] != null) {
                // A response carrying "className" is decoded as the completion itself and
                // overwrites any completion set just above.
                val surveyCompletion = ParseCloud.json.decodeFromJsonElement<KmmSurveyCompletion>(response)
                completion = surveyCompletion
                if (surveyCompletion.isFinished && participantId != null) {
                    try {
                        SurveyApi.fetchCampaignParticipant(participantId) { participant ->
                            ThinkerDataManager.putParticipant(participant)
                        }
                    } catch (ignored: Throwable) {
                        // A failed participant refresh does not fail the completion
                    }
                }
            }

            // completion is not cleared here. A response with neither form returns the completion
            // left by an earlier call unless clearCompletion ran.
            callback(completion, null)
        } catch (t: Throwable) {
            SurveyApi.logError(t)
            callback(null, t)
        }
    }

    /**
     * Go back to the previous section. The "goTo" key wraps the previous
     * section data.
     */
    suspend fun getPrevSection(
        params: Map<String, Any?>?,
        packId: String?,
        callback: (Throwable?) -> Unit
    ) {
        try {
            val result = when (AppConfig.appType) {
                AppType.APP -> ParseCloud.callCloudFunction(
                    "getPrevSection", SurveyApi.filterNonNull(params), ResponseType.JSON_OBJECT
                )
                AppType.APP_TEST_PATCHER, AppType.APP_TEST_SDK -> {
                    val body = (params ?: emptyMap()) + mapOf("locale" to AppConfig.toyLocale)
                    suspendCoroutine<KmmCloudResponse> { continuation ->
                        ParseCloud.scope.launch {
                            continuation.resumeWith(runCatching {
                                ParseCloud.callRoute<KmmCloudResponse>("/getPrevSection", body)
                            })
                        }
                    }.result
                }
                else -> {
                    val body = (params ?: emptyMap()) + mapOf("locale" to AppConfig.toyLocale)
                    suspendCoroutine<JsonElement?> { continuation ->
                        ParseCloud.scope.launch {
                            continuation.resumeWith(runCatching {
                                ParseCloud.callRoute<JsonElement?>("/getPrevSection", body)
                            })
                        }
                    }
                }
            }

            val response = result as? JsonObject
            if (response == null) {
                callback(Throwable("getPrevSection - no result"))
                return
            }

            // Only keys under "goTo" are read. A response without it reports success and leaves
            // section, list and completion unchanged.
            val goTo = response["goTo"] as? JsonObject
            if (goTo != null) {
                val section = goTo["section"] as? JsonObject
                if (section != null) {
                    parseCurrentSection(section)
                    sectionTimer = SurveyTimeDuration(currentSection?.id, System.currentTimeMillis())
                }
                val questions = goTo["questions"] as? JsonArray
                if (questions != null) {
                    loadQuestionsAndAssets(questions, goTo["assets"] as? JsonArray)
                }

                val completionObj = goTo["completion"] as? JsonObject
                if (completionObj != null) {
                    setCompletion(completionObj)
                }
            }

            callback(null)
        } catch (t: Throwable) {
            SurveyApi.logError(t)
            callback(t)
        }
    }

    // endregion

    // region Parsing

    /**
     * Parse a JSON section into a KmmSurveySection.
     */
    fun parseCurrentSection(rawSection: JsonElement) {
        // A new section marks the data as not loaded. Within this object, only setDataLoaded sets
        // it back to true.
        currentSection = json.decodeFromJsonElement<KmmSurveySection>(rawSection)
        dataLoaded = false
    }

    /**
     * Decode the "completion" payload of a response.
     */
    fun setCompletion(surveyCompletion: JsonElement) {
        completion = json.decodeFromJsonElement<KmmSurveyCompletion>(surveyCompletion)
    }

    /**
     * Decode questions and assets, then build [dataObjects] in the order of the
     * current section's sequence and number the entries.
     */
    fun loadQuestionsAndAssets(questions: JsonArray?, assets: JsonArray?) {
        dataLoaded = false

        // Every question and asset is decoded before the section check, so a malformed entry
        // throws even when no list gets built.
        val parsedQuestions = questions?.map { json.decodeFromJsonElement<KmmQuestion>(it) }
        val parsedAssets = assets?.map { json.decodeFromJsonElement<KmmSectionAsset>(it) }
        // The questions carry the pack they belong to; its allowPrev opens the previous section.
        parsedQuestions?.firstNotNullOfOrNull { it.surveyPack }?.let { surveyConfig = it; navigationEnabled = it.allowPrev }

        // Without a current section or sequence this returns early. dataObjects keeps its previous
        // contents while dataLoaded is already false.
        val section = currentSection ?: return
        val sequences = section.sequenceItems ?: return
        val orderedObjects = mutableListOf<Any>()

        // For one sequence item the order is single question, then group, then asset.
        for (seq in sequences) {
            val questionId = seq.sectionId
            if (questionId != null && parsedQuestions != null) {
                val match = parsedQuestions.firstOrNull { it.id == questionId }
                // Only required questions are listed; an optional one named by the sequence is
                // dropped.
                if (match != null && match.required) {
                    orderedObjects.add(KmmSurveyQuestion(match, null))
                }
            }

            // Several questions shown together as one entry
            val grouped = seq.items?.mapNotNull { id ->
                parsedQuestions?.firstOrNull { it.id == id && it.required }
            }?.ifEmpty { null }
            // A group with no required matches becomes null and adds nothing. A group counts as
            // one entry and one number below.
            if (grouped != null) {
                orderedObjects.add(KmmSurveyQuestion(null, grouped))
            }

            val assetId = seq.assetId
            if (assetId != null && parsedAssets != null) {
                val asset = parsedAssets.firstOrNull { it.id == assetId }
                if (asset != null) {
                    orderedObjects.add(asset)
                }
            }
        }

        dataObjects = orderedObjects.toList()
        Logger.log("!!!DATA OBJECTS UPDATED: " + (dataObjects?.size ?: 0))

        // Position in the list for every entry, running number for questions
        var number = 1
        // Objects are updated in place. index is the position in the whole list, while sortOrder
        // counts questions only. For [asset, question, group], the asset gets index 0, the
        // question gets index 1 and number 1, and the group gets index 2 and number 2.
        dataObjects = dataObjects?.mapIndexed { index, obj ->
            if (obj is KmmSurveyQuestion) {
                obj.index = index
                obj.sortOrder = number
                number++
            } else if (obj is KmmSectionAsset) {
                obj.indexInDataObjects = index
            }
            obj
        }
    }

    // endregion

    // region Navigation & Logic

    /**
     * Returns true when the current section is not the first one and
     * navigation is enabled.
     */
    fun canGoBack(): Boolean {
        // A missing sequence counts as 0, which never allows going back.
        return (currentSection?.sectionSequence ?: 0) > 1 && navigationEnabled
    }

    /**
     * Looks at the last required, non-info question: returns false if it has
     * neither answers nor an answer map, true otherwise.
     */
    fun hasMissingAnswers(): Boolean {
        // Only the last required non-info question decides; earlier ones are never checked. With
        // no such question, or no list, the result is true.
        dataObjects?.reversed()?.forEach { obj ->
            if (obj is KmmSurveyQuestion && obj.text != "info" && obj.required) {
                if (obj.answers.isNullOrEmpty() && obj.answerMap.isNullOrEmpty()) {
                    return false
                }
                return true
            }
        }
        return true
    }

    /**
     * Whether at least one question has answers.
     */
    fun hasAnyAnswers(): Boolean {
        val data = dataObjects ?: return false
        // An empty answers list still counts, since only null is excluded.
        return data.any { it is KmmSurveyQuestion && it.answers != null }
    }

    /**
     * Count question objects in dataObjects (excluding assets).
     */
    fun countQuestions(): Int {
        val data = dataObjects ?: return 0
        return data.count { it is KmmSurveyQuestion }
    }

    /**
     * Whether [obj] is the last entry of dataObjects. Sections never count.
     */
    fun isLastObject(obj: Any?): Boolean {
        if (obj == null) return false
        if (obj is KmmSurveySection) return false
        return dataObjects?.lastOrNull() == obj
    }

    // endregion

    // region Query Helpers

    /**
     * Find the question in dataObjects nearest to [obj].
     * Searches backward first, then forward.
     */
    fun findNearestQuestion(obj: Any): KmmSurveyQuestion? {
        if (obj is KmmSurveyQuestion) return obj
        val data = dataObjects ?: return null
        // If obj is not in the list, indexOf gives -1. The backward loop is then skipped and the
        // forward loop returns the first question in the list.
        val idx = data.indexOf(obj)

        // Search backward for nearest question
        for (j in idx - 1 downTo 0) {
            if (data[j] is KmmSurveyQuestion) return data[j] as KmmSurveyQuestion
        }
        // Search forward for nearest question
        for (j in idx + 1 until data.size) {
            if (data[j] is KmmSurveyQuestion) return data[j] as KmmSurveyQuestion
        }
        return null
    }

    /**
     * Locate the [KmmSurveyQuestion] with the given [questionId]: first by the
     * question's own id, then among its grouped questions.
     */
    fun findQuestionById(questionId: String?): KmmSurveyQuestion? {
        if (questionId == null) return null
        // Matches on name first. A match inside choices returns the entry that holds the choice,
        // not the choice.
        val direct = dataObjects?.firstOrNull { it is KmmSurveyQuestion && it.name == questionId }
        if (direct != null) return direct as KmmSurveyQuestion
        dataObjects?.forEach { obj ->
            if (obj is KmmSurveyQuestion) {
                obj.question?.choices?.forEach { choice ->
                    if (choice.text == questionId) return obj
                }
            }
        }
        return null
    }

    /**
     * Resolve the logic target for a question from its collected answers.
     *
     *   - **multipleChoice** with multiple selection -> the first rule's
     *     "and"/"or" condition decides between its two targets
     *   - **multipleChoice** with single selection, **range**, **smiley** ->
     *     the target of the rule containing the first answer
     */
    fun resolveAnswer(question: KmmSurveyQuestion?): String? {
        if (question == null) return null
        val qType = question.text
        // collectAnswers rebuilds the whole map on each call, so every question resolved costs a
        // pass over dataObjects.
        val answers = collectAnswers()[question.name]
        if (question.question?.logicRules != null && !answers.isNullOrEmpty()) {
            if (qType == "multipleChoice" && question.question.multipleChoiceRule?.allowMultipleSelection == true) {
                val rule = question.question.logicRules.ifEmpty { null }?.get(0) ?: return null
                val conditions = rule.conditions
                val operator = rule.operator
                val matchTarget = rule.matchTarget
                val elseTarget = rule.elseTarget
                val matched = mutableListOf<String>()
                conditions?.forEach { condition ->
                    if (answers.contains(condition)) matched.add(condition)
                }
                // With "and", every condition must be among the answers. Conditions [a, b] with
                // answers [a] give elseTarget, while answers [a, b] give matchTarget. Null
                // conditions count as size 0 and so yield matchTarget.
                if (operator == "and") {
                    if ((conditions?.size ?: 0) != matched.size) return elseTarget
                } else {
                    // Any operator other than "and" and "or" yields null. With "or", one matching
                    // condition is enough.
                    if (operator != "or") return null
                    if (matched.size <= 0) return elseTarget
                }
                return matchTarget
            }
            if (qType == "multipleChoice" && question.question.multipleChoiceRule?.allowMultipleSelection == false) {
                // Only the first answer is looked up, and the first rule listing it wins.
                question.question.logicRules.ifEmpty { null }?.forEach { rule ->
                    if (rule.answers?.contains(answers[0]) == true) return rule.target
                }
                return null
            }
            // Range and smiley use the same first-answer lookup; no matching rule gives null.
            if (qType == "range" || qType == "smiley") {
                question.question.logicRules.ifEmpty { null }?.forEach { rule ->
                    if (rule.answers?.contains(answers[0]) == true) return rule.target
                }
            }
        }
        return null
    }

    // endregion

    // region Flattened Collection Helpers

    /**
     * Remove every entry of [list] that is not one of the question's choices.
     */
    fun filterAnswerChoices(list: MutableList<String>?, question: KmmSurveyQuestion?): List<String> {
        // A null question or list returns a new empty list. Otherwise the caller's list is changed
        // in place and returned.
        if (question == null) return mutableListOf()
        if (list == null) return mutableListOf()

        // Iterating a copy lets entries be removed from list during the loop. Duplicates not among
        // the choices are each removed.
        val clonedList = list.toList()
        for (aList in clonedList) {
            val choices = question.question?.choices
            if (choices?.any { it.text == aList } == true) continue
            list.remove(aList)
        }
        return list
    }

    /**
     * Collect the answers of all questions into a map keyed by question id.
     * Grid questions contribute their answer map entries.
     */
    fun collectAnswers(): Map<String, List<Any>> {
        val map = mutableMapOf<String, List<Any>>()
        dataObjects?.forEach { obj ->
            if (obj !is KmmSurveyQuestion) return@forEach
            if (obj.answers == null && obj.answerMap == null) return@forEach
            // Grid answer keys go straight into the result and can overwrite another question's
            // entry with the same key. Later entries win.
            if (obj.text == "grid") {
                @Suppress("UNCHECKED_CAST")
                obj.answerMap?.forEach { (key, value) -> map[key as String] = value as List<Any> }
                return@forEach
            }
            val answers = obj.answers?.filterNotNull() ?: return@forEach
            // Blank strings are dropped. A question whose answers are all blank still gets an
            // empty list.
            val optAnswers = answers.filterNot { opt -> opt is String && opt.isBlank() }
            if (obj.question?.extractParenAnswers == true) {
                // name is the question's id (the last row's for a grid).
                map[obj.name!!] = optAnswers.map { raw ->
                    if (raw is String) extractParenText(raw) else raw
                }
                return@forEach
            }
            map[obj.name!!] = optAnswers
        }
        return map.toMap()
    }

    /**
     * Extract text between parentheses from an answer string.
     */
    fun extractParenText(answer: String): String {
        val first = answer.indexOf("(")
        val last = answer.indexOf(")")
        // Extract string inside the parentheses
        return if (first > -1 && last > -1 && first < last) {
            // Uses the first "(" and the first ")". "Yes (2)" gives "2", "a)b(c)" gives the whole
            // string, and "()" gives an empty string.
            answer.substring(first + 1, last)
        } else answer
    }

    /**
     * Reset a question's answer state, then update the cached object.
     */
    fun resetQuestion(question: KmmSurveyQuestion?) {
        question?.answers = null
        question?.answerMap = null
        question?.logic = null
        question?.options = emptyList<Any>()
        // Writes the cleared question back into every cached entry with the same name.
        resolveQuestion(question)
    }

    /**
     * Replace a question in the cached [dataObjects] list by matching its id.
     */
    fun resolveQuestion(question: KmmSurveyQuestion?) {
        if (question == null) return
        // A null name matches cached entries whose name is also null.
        dataObjects = dataObjects?.map { obj ->
            if (obj is KmmSurveyQuestion && obj.name == question.name) question else obj
        }
    }

    /**
     * Store the section in progress for a pack in the platform preferences.
     */
    fun markSectionInProgress(thinker: Any?, packId: String?, sectionId: String, sequence: Int) {
        if (packId == null) return
        // The pack's old entry is removed before the new one is written. sequence is stored as a
        // string.
        removeSectionInProgress(thinker, packId)
        val dict = mapOf(
            "packId" to packId,
            "sectionId" to sectionId,
            "sequence" to sequence.toString(),
        )
        Platform.setPreferenceMap(thinker, "MTK_SURVEY_SECTION_IN_PROGRESS", AppConfig.userId, dict)
    }

    /**
     * Remove a pack from the in-progress store, keeping another pack's entry.
     */
    fun removeSectionInProgress(thinker: Any?, packId: String?) {
        if (packId == null) return
        val dict = Platform.getPreferenceMap(thinker, "MTK_SURVEY_SECTION_IN_PROGRESS", AppConfig.userId)
        if (dict != null) {
            val updated = dict.toMutableMap()
            // The stored entry is the one written by markSectionInProgress; it goes when it names
            // this pack. An entry for another pack is kept.
            if (updated["packId"] == packId) updated.clear()
            // When the entry is removed, the preference is deleted rather than stored empty.
            // If nothing is stored, nothing happens.
            if (updated.isNotEmpty()) {
                Platform.setPreferenceMap(thinker, "MTK_SURVEY_SECTION_IN_PROGRESS", AppConfig.userId, updated)
                return
            }
            Platform.removePreference(thinker, "MTK_SURVEY_SECTION_IN_PROGRESS", AppConfig.userId)
        }
    }

    // endregion

    // region Layout & Misc

    /**
     * Convert a layout index into the matching [SectionLayout];
     * unknown values fall back to horizontal paging.
     */
    fun toLayoutType(value: Int?): SectionLayout = when (value) {
        // Matches on enum ordinals, so reordering SectionLayout changes which stored value maps
        // where. Null and unknown values give HORIZONTAL_PAGING.
        SectionLayout.VERTICAL_SCROLL.ordinal -> SectionLayout.VERTICAL_SCROLL
        SectionLayout.SINGLE.ordinal          -> SectionLayout.SINGLE
        else                                  -> SectionLayout.HORIZONTAL_PAGING
    }

    fun getQuestionTitle(question: KmmSurveyQuestion?): String {
        question?.subtitle?.let { return it }
        // A null placeholder or a null question yields the text "null" from Kotlin's nullable
        // toString.
        return question?.placeholder.toString()
    }

    // endregion

    /**
     * Upload an image or video answer to S3 and register the media metadata
     * on the server. Returns null when there is no question id.
     */
    @Throws(IOException::class)
    suspend fun uploadImageAnswer(
        questionId: String?,
        contentType: String?,
        filePath: String,
        dimension: List<Any>?,
        surveyMetadata: Map<String, Any>?,
        index: Int,
        extension: String? = "",
        progressCallback: (Long, Long) -> Unit = { _, _ -> }
    ): JsonObject? {
        if (questionId == null) return null

        // The file upload runs while the params are built, before the server call. Errors are not
        // caught here and reach the caller.
        val params = SurveyApi.filterNonNull(
            mapOf(
                "questionId" to questionId,
                "mediaType" to contentType,
                "s3Info" to UploadService.uploadFile(filePath, "surveyAnswer", onProgress = progressCallback),
                "size" to dimension,
                "EXIFData" to surveyMetadata,
                "sequence" to index
            )
        )

        val obj: JsonObject? = when (AppConfig.appType) {
            AppType.APP -> ParseCloud.callCloudFunction(
                "makeUserUploadS3Image", params, ResponseType.JSON_OBJECT
            ) as? JsonObject
            // .jsonObject throws if the returned text is not a JSON object.
            AppType.TOY_SDK -> ParseCloud.json.parseToJsonElement(
                RemoteApi.callFunction("makeUserUploadS3Image", params) as String
            ).jsonObject
            else -> ParseCloud.json.decodeFromString<RemoteApi.CloudResponse>(
                RemoteApi.callFunction("makeUserUploadS3Image", params) as String
            ).result
        }

        // Both outcomes are delivered after a hop to the main thread, so the caller resumes there.
        if (obj == null) {
            return suspendCoroutine { continuation ->
                Platform.runOnMainThread { continuation.resume(null) }
            }
        }
        return suspendCoroutine { continuation ->
            Platform.runOnMainThread { continuation.resume(obj) }
        }
    }

    /**
     * Upload a recording answer to S3, then register the recording
     * metadata on the server.
     */
    suspend fun uploadRecordingAnswer(
        questionId: String?,
        recordingType: String?,
        s3ProjId: String?,
        duration: Double,
        extension: String?,
        mp3Url: String?,
        exifData: String?,
        callback: ((Long, Long) -> Unit)?
    ): JsonObject? {
        try {
            // A null or empty mp3Url sends the fixed no-transcription text. Otherwise the value is
            // prefixed with "(Transcription) ".
            val body = SurveyApi.filterNonNull(
                mapOf(
                    "questionId" to questionId,
                    "type" to recordingType,
                    "duration" to duration,
                    "deviceType" to extension,
                    "transcription" to (mp3Url?.takeIf { it.isNotEmpty() }
                        ?.let { "(Transcription) $it" }
                        ?: "NO TRANSCRIPTION AVAILABLE"),
                    "s3Info" to UploadService.uploadFile(s3ProjId ?: "", "surveyAnswer", true)
                )
            )

            val result: JsonObject? = when (AppConfig.appType) {
                AppType.APP -> ParseCloud.callCloudFunction(
                    "makeRecordingS3Object", SurveyApi.filterNonNull(body), ResponseType.JSON_OBJECT
                ) as? JsonObject
                else -> (RemoteApi.callFunction("makeRecordingS3Object", body) as? String)?.let {
                    ParseCloud.json.decodeFromString<RemoteApi.CloudResponse>(it).result
                }
            }
            // A missing result is thrown here, then logged and rethrown below.
            val obj = result ?: throw Throwable("makeUserUploadImage - no result")

            return suspendCoroutine { continuation ->
                Platform.runOnMainThread { continuation.resume(obj) }
            }
        } catch (t: Throwable) {
            SurveyApi.logError(t)
            // Failures are logged and rethrown to the caller on the main thread.
            return suspendCoroutine { continuation ->
                Platform.runOnMainThread { continuation.resumeWithException(t) }
            }
        }
    }

    /**
     * Return the logic target of the last question, or the section's next
     * section id when no question resolves to one.
     */
    fun getCurrentTitle(): String? {
        var title: String? = null
        dataObjects?.forEach { obj ->
            if (obj !is KmmSurveyQuestion) return@forEach
            // Each question overwrites title, so only the last question's result counts, even when
            // it is null and an earlier question had a target.
            title = resolveAnswer(obj)
        }

        // A null target falls back to the section's nextSectionId; if both are null, null is
        // returned.
        if (title == null) {
            currentSection?.nextSectionId?.let { return it }
        }

        return title
    }
}
