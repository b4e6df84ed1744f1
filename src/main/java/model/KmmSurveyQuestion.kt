/*
 * Wraps either a single question or a list of grid rows as one calendar event, taking its id,
 * timestamps and class name from the single question or else the first grid row. The init block
 * first copies display fields from the single question. It then overwrites them from the grid rows
 * when that list is non-empty, so grid values win when both are given. Fields such as answers,
 * options and index stay at their defaults until set after construction.
 */
package model

data class KmmSurveyQuestion(
    val question: KmmQuestion?, val gridQuestions: List<KmmQuestion>?,
) : CalendarEvent(
    question?.objectId ?: gridQuestions?.firstOrNull()?.objectId,
    question?.createdAt ?: gridQuestions?.firstOrNull()?.createdAt,
    question?.updatedAt ?: gridQuestions?.firstOrNull()?.updatedAt,
    question?.className ?: gridQuestions?.firstOrNull()?.className
) {
    var logic: LocalRecording? = null
    var sortOrder: Int? = null
    var choiceCount: Int? = null
    var answers: List<*>? = null
    var answerMap: Map<*, *>? = null
    /**
     * Stays true when neither a question nor a non-empty grid list is supplied.
     */
    var required = true
    var options: List<*> = emptyList<Any>()
    var text: String? = null
    var subQuestions: List<KmmBranchLogic>? = null
    var parentText: String? = null
    var subtitle: String? = null
    var placeholder: String? = null
    var dependencies: List<Int>? = null
    var description: String? = null
    var rule: KmmRule? = null
    var name: String? = null
    /** Position in SurveyDataManager's data objects. */
    var index: Int? = null

    init {
        question?.let {
            text = question.questionType
            required = question.required
            name = question.title
            subQuestions = question.branchLogic
            parentText = question.section?.title
            subtitle = question.customQuestionNumber
            placeholder = question.attachedImageURL
            dependencies = question.attachedImageSize
            description = question.attachedVideoURL
        }

        // Grid questions take their shared values from the first row; sub-questions and name from the last
        gridQuestions?.takeIf { it.isNotEmpty() }?.let {
            text = it.first().questionType
            required = it.first().required
            // Null if the first grid row has no section.
            parentText = it.first().section?.title
            subtitle = it.first().customQuestionNumber
            // Only grid rows set rule, so a single question leaves it null.
            rule = it.first().gridRule
            subQuestions = it.last().branchLogic
            name = it.last().title
            placeholder = it.first().attachedImageURL
            dependencies = it.first().attachedImageSize
            description = it.first().attachedVideoURL
        }
    }
}
