/*
 * Serializable survey question model that holds text, localized text, choices, per-type rules,
 * branching logic and media attachments. At construction, the init block optionally copies the
 * choices into a shuffled list and caches their non-null texts in choiceTextArray.
 * shouldUseLocalizedText reads global state from SurveyDataManager and ThinkerDataManager to
 * decide whether localized text applies. getOpenEndChoiceLabels flattens the open-end autocomplete
 * options into display labels. equals, hashCode and toString are written by hand and cover every
 * constructor property except logicRules and extractParenAnswers.
 */
package model

import app.cloud.SurveyDataManager
import app.cloud.ThinkerDataManager
import kotlinx.serialization.Serializable

/**
 * Every constructor property has a default, so input missing a key falls back to null, true or
 * false. shuffledChoices and choiceTextArray are var because init fills them after construction.
 */
@Serializable
class KmmQuestion(
    val section: KmmSurveySection? = null,
    val required: Boolean = true,
    var questionType: String? = null,

    val text: String? = null,
    private val localizedText: LocalizedStrings? = null,
    val rowText: String? = null,
    private val localizedRowText: LocalizedStrings? = null,

    val choices: List<KmmChoice>? = null,
    var shuffledChoices: List<KmmChoice>? = null,

    internal val surveyPack: KmmSurveyPack? = null,
    val multipleChoiceRule: KmmRule? = null,
    val rangeRule: KmmRule? = null,
    val rankOrderRule: KmmRule? = null,
    val openEndRule: KmmRule? = null,
    val gridRule: KmmRule? = null,
    val recordingRule: KmmRule? = null,
    val fillBlankRule: KmmRule? = null,

    private val createAt: String? = null,
    private val dependency: KmmDependency? = null,
    val branchLogic: List<KmmBranchLogic>? = null,

    val customQuestionNumber: String? = null,
    val attachedImageURL: String? = null,
    val attachedImageSize: List<Int>? = null,
    val attachedVideoURL: String? = null,
    val attachedVideoThumbnailURL: String? = null,

    var choiceTextArray: List<String>? = null,
    val sectionBranchLogic: List<SectionSequence>? = null,
    private val internalUse: Boolean = false,
    val logicRules: List<KmmLogicRule>? = null,
    /** Answers like "Yes (2)" are sent as the text in parentheses. */
    val extractParenAnswers: Boolean = false

) : CalendarEvent() {

    /**
     * Runs after all constructor properties are assigned. Shuffling happens only when a rule
     * exists and its shuffleOrder is exactly true, so a null rule or a null flag leaves
     * shuffledChoices as given.
     */
    init {
        // shuffle choices
        if(rankOrderRule?.shuffleOrder == true || multipleChoiceRule?.shuffleOrder == true) {
            this.choices?.let {
                // shuffled() returns a new list in random order, so choices keeps its original
                // order next to the shuffled copy.
                this.shuffledChoices = this.choices.shuffled()
            }
        }
        // set choice texts
        this.choices?.let {
            // mapNotNull drops choices whose text is null, so positions here need not match
            // positions in choices: texts "A", null, "C" give ["A", "C"].
            choiceTextArray = this.choices.mapNotNull { it.text }
        }
    }

    /**
     * Returns true in every case except one. For a "profile" pack with a non-null locale list and
     * the platform enabled, the result depends on whether localizedText has the current locale,
     * and a null localizedText gives false.
     */
    fun shouldUseLocalizedText(): Boolean {
        // A null surveyConfig makes packType null, which is not "profile", so this branch returns
        // true.
        if(SurveyDataManager.surveyConfig?.packType != "profile") {
            return true
        } else {
            if (SurveyDataManager.surveyConfig?.localizedLocales != null && ThinkerDataManager.isPlatformEnabled()) {
                return localizedText?.hasCurrentLocale() == true
            }
        }
        // Reached for a profile pack with no locale list or with the platform disabled.
        return true
    }

    fun hasOpenEndChoices(): Boolean {
        // A missing rule, autocomplete option or options list gives false, as does an empty list.
        return openEndRule?.autoCompleteOpt?.options?.isNotEmpty() ?: false
    }

    /**
     * Builds one label per related string of each option. If the related string differs from the
     * option key, the key is appended in parentheses. For key "2" with related ["Yes", "2"], the
     * labels are "Yes (2)" and "2". The first form matches the answer shape that
     * extractParenAnswers describes. Returns an empty list when there are no options.
     */
    fun getOpenEndChoiceLabels(): MutableList<String> {
        val localized = mutableListOf<String>()
        openEndRule?.autoCompleteOpt?.let { autoCompleteOpt ->
            autoCompleteOpt.options?.forEach { choice ->
                choice.related.forEach {
                    if( it != choice.key)
                        localized.add("${it} (${choice.key})")
                    else
                        localized.add(it)
                }
            }
        }
        return localized
    }

    /**
     * Compares properties in declaration order, stopping at the first difference. shuffledChoices
     * is included, so two questions built from the same data with shuffling on can compare unequal
     * because their random orders differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmQuestion) return false
        if (section != other.section) return false
        if (required != other.required) return false
        if (questionType != other.questionType) return false
        if (text != other.text) return false
        if (localizedText != other.localizedText) return false
        if (rowText != other.rowText) return false
        if (localizedRowText != other.localizedRowText) return false
        if (choices != other.choices) return false
        if (shuffledChoices != other.shuffledChoices) return false
        if (surveyPack != other.surveyPack) return false
        if (multipleChoiceRule != other.multipleChoiceRule) return false
        if (rangeRule != other.rangeRule) return false
        if (rankOrderRule != other.rankOrderRule) return false
        if (openEndRule != other.openEndRule) return false
        if (gridRule != other.gridRule) return false
        if (recordingRule != other.recordingRule) return false
        if (fillBlankRule != other.fillBlankRule) return false
        if (createAt != other.createAt) return false
        if (dependency != other.dependency) return false
        if (branchLogic != other.branchLogic) return false
        if (customQuestionNumber != other.customQuestionNumber) return false
        if (attachedImageURL != other.attachedImageURL) return false
        if (attachedImageSize != other.attachedImageSize) return false
        if (attachedVideoURL != other.attachedVideoURL) return false
        if (attachedVideoThumbnailURL != other.attachedVideoThumbnailURL) return false
        if (choiceTextArray != other.choiceTextArray) return false
        if (sectionBranchLogic != other.sectionBranchLogic) return false
        if (internalUse != other.internalUse) return false

        return true
    }

    /**
     * Hashes the same properties that equals compares, so equal questions get equal hashes. Null
     * contributes 0, and each step multiplies the running value by 31 before adding the next
     * property's hash.
     */
    override fun hashCode(): Int {
        var result = section?.hashCode() ?: 0
        result = 31 * result + required.hashCode()
        result = 31 * result + (questionType?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (localizedText?.hashCode() ?: 0)
        result = 31 * result + (rowText?.hashCode() ?: 0)
        result = 31 * result + (localizedRowText?.hashCode() ?: 0)
        result = 31 * result + (choices?.hashCode() ?: 0)
        result = 31 * result + (shuffledChoices?.hashCode() ?: 0)
        result = 31 * result + (surveyPack?.hashCode() ?: 0)
        result = 31 * result + (multipleChoiceRule?.hashCode() ?: 0)
        result = 31 * result + (rangeRule?.hashCode() ?: 0)
        result = 31 * result + (rankOrderRule?.hashCode() ?: 0)
        result = 31 * result + (openEndRule?.hashCode() ?: 0)
        result = 31 * result + (gridRule?.hashCode() ?: 0)
        result = 31 * result + (recordingRule?.hashCode() ?: 0)
        result = 31 * result + (fillBlankRule?.hashCode() ?: 0)
        result = 31 * result + (createAt?.hashCode() ?: 0)
        result = 31 * result + (dependency?.hashCode() ?: 0)
        result = 31 * result + (branchLogic?.hashCode() ?: 0)
        result = 31 * result + (customQuestionNumber?.hashCode() ?: 0)
        result = 31 * result + (attachedImageURL?.hashCode() ?: 0)
        result = 31 * result + (attachedImageSize?.hashCode() ?: 0)
        result = 31 * result + (attachedVideoURL?.hashCode() ?: 0)
        result = 31 * result + (attachedVideoThumbnailURL?.hashCode() ?: 0)
        result = 31 * result + (choiceTextArray?.hashCode() ?: 0)
        result = 31 * result + (sectionBranchLogic?.hashCode() ?: 0)
        result = 31 * result + internalUse.hashCode()
        return result
    }

    /**
     * Lists the same properties that equals compares, in the same order, and leaves out logicRules
     * and extractParenAnswers.
     */
    override fun toString(): String {
        return "KmmQuestion(section=$section, required=$required, questionType=$questionType, text=$text, " +
                "localizedText=$localizedText, rowText=$rowText, localizedRowText=$localizedRowText, " +
                "choices=$choices, shuffledChoices=$shuffledChoices, surveyPack=$surveyPack, " +
                "multipleChoiceRule=$multipleChoiceRule, rangeRule=$rangeRule, rankOrderRule=$rankOrderRule, " +
                "openEndRule=$openEndRule, gridRule=$gridRule, recordingRule=$recordingRule, fillBlankRule=$fillBlankRule, " +
                "createAt=$createAt, dependency=$dependency, branchLogic=$branchLogic, " +
                "customQuestionNumber=$customQuestionNumber, attachedImageURL=$attachedImageURL, " +
                "attachedImageSize=$attachedImageSize, attachedVideoURL=$attachedVideoURL, " +
                "attachedVideoThumbnailURL=$attachedVideoThumbnailURL, choiceTextArray=$choiceTextArray, " +
                "sectionBranchLogic=$sectionBranchLogic, internalUse=$internalUse)"
    }
}
