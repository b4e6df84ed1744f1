/*
 * Decides whether survey questions taken from SurveyDataManager.dataObjects count as answered and
 * valid, dispatching on the question's text field to type-specific rules. isValid holds the rules.
 * hasAnswer decides whether an optional question is judged at all. getInvalidItems and
 * countValidItems keep only the KmmSurveyQuestion entries of that shared list and run isValid over
 * them.
 */
package app.cloud

import app.support.FormatUtils
import model.KmmSurveyQuestion

object QuestionValidator {
    /**
     * Check if a question has meaningful answers based on question type.
     */
    private fun hasAnswer(question: KmmSurveyQuestion?): Boolean {
        if (question == null) return false
        if (question.gridQuestions != null) return question.answerMap != null
        val answers = question.answers ?: return false
        // Blank strings and numbers not above zero are dropped, and anything else is kept, so ["",
        // 0, 3] leaves [3] and counts as answered.
        return answers.filterNot {
            if (it is String) it.isBlank() else it is Number && !(it.toFloat() > 0f)
        }.isNotEmpty()
    }

    /**
     * Sets SurveyDataManager.dataLoaded before collecting the questions that fail isValid; it
     * returns null when dataObjects is null.
     */
    fun getInvalidItems(): List<KmmSurveyQuestion>? {
        SurveyDataManager.dataLoaded = true
        return SurveyDataManager.dataObjects?.mapNotNull { it as? KmmSurveyQuestion }
            ?.filter { !isValid(it) }
    }

    /**
     * Count valid items; optional questions count only when they have an answer.
     */
    fun countValidItems(): Int {
        // isValid accepts unanswered optional questions, so this filter checks hasAnswer first to
        // leave them out of the count.
        return SurveyDataManager.dataObjects?.mapNotNull { it as? KmmSurveyQuestion }
            ?.filter { q -> if (q.required) isValid(q) else if (hasAnswer(q)) isValid(q) else false }
            ?.size ?: 0
    }

    fun isValid(question: KmmSurveyQuestion?): Boolean {
        if (question == null) return false

        // Optional questions with no answer are always valid
        if (!question.required && !hasAnswer(question)) return true

        // Grid question validation
        val gridQuestions = question.gridQuestions
        if (gridQuestions != null) {
            val answerMap = question.answerMap ?: return false
            // Every grid row needs an entry holding a non-empty list, so three grid rows with only
            // two map entries fail here.
            if (answerMap.size != gridQuestions.size) return false
            for (entry in answerMap.entries) {
                if ((entry.value as List<*>).isEmpty()) return false
            }
            return true
        }
        val kQuestion = question.question ?: return false
        // An empty answer list is handled like a missing one, and it passes only for "info"
        // questions.
        val answers = question.answers?.ifEmpty { null } ?: return question.text == "info"
        return when (question.text) {
            "openEnd" -> {
                // Email validation
                if (kQuestion.openEndRule?.keyboardType == "email") {
                    for (item in answers) {
                        val str = item as? String ?: continue
                        if (str.isNotBlank() && !FormatUtils.isValidEmail(str)) return false
                    }
                }
                // Answers that are not integer strings are skipped, so with numericMin 5, "3"
                // fails while "abc" passes this check.
                kQuestion.openEndRule?.numericMin?.toInt()?.let { minVal ->
                    for (item in answers) {
                        val str = (item as String).ifBlank { null } ?: continue
                        val intVal = str.toIntOrNull()
                        if (intVal != null && intVal < minVal) return false
                    }
                }
                kQuestion.openEndRule?.numericMax?.toInt()?.let { maxVal ->
                    for (item in answers) {
                        val str = (item as String).ifBlank { null } ?: continue
                        val intVal = str.toIntOrNull()
                        if (intVal != null && intVal > maxVal) return false
                    }
                }
                // When open-end choices exist, duplicates are compared on what
                // SurveyDataManager.extractParenText returns for each answer, not on the raw
                // strings.
                if (kQuestion.openEndRule?.allowDuplicate == false) {
                    val fillValues =
                        answers.filterNot { it is String && it.isBlank() }
                    if (kQuestion.hasOpenEndChoices()) {
                        val valuesToCheck = fillValues.map { SurveyDataManager.extractParenText(it as String) }
                        if (valuesToCheck.size != valuesToCheck.toSet().size) return false
                    } else {
                        if (fillValues.size != fillValues.toSet().size) return false
                    }
                }
                // minShortFormCount is checked before shortFormCount, and each returns at once.
                // The any-non-blank check below runs only when neither is set.
                kQuestion.openEndRule?.minShortFormCount?.toInt()?.let { min ->
                    val nonEmpty = answers.filter { !(it as String).isBlank() }
                    return nonEmpty.size >= min
                }
                kQuestion.openEndRule?.shortFormCount?.toInt()?.let { count ->
                    val nonEmpty = answers.filter { !(it as String).isBlank() }
                    return nonEmpty.size >= count
                }
                answers.any { !(it as String).isBlank() }
            }

            "fillBlank" -> {
                var sum = 0f
                for (item in answers) {
                    val valueMap = item as Map<*, *>
                    // Only Float and Int values are summed; other value types and maps without
                    // "value" add nothing.
                    val value = valueMap["value"] ?: continue
                    when (value) {
                        is Float -> sum += value
                        is Int -> sum += value.toFloat()
                    }
                }
                // The sum must exactly equal a positive total, so 40 and 60 against 100 passes. A
                // missing total, or one of zero or less, accepts any sum.
                kQuestion.fillBlankRule?.totalNumber?.toFloat()?.let { target ->
                    if (target > 0f) return sum == target
                }
                true
            }

            "multipleChoice" -> {
                // Picking the none-of-the-above value makes the question valid regardless of the
                // "at least" count.
                kQuestion.multipleChoiceRule?.noneOfAbove?.let {
                    if (answers.contains(it)) return true
                }
                kQuestion.multipleChoiceRule?.selectionRule?.get("at least")?.let { atLeast ->
                    return answers.size >= atLeast.toInt()
                }
                answers.isNotEmpty()
            }

            "rankOrder" -> {
                // Partial ranking without a partialRankMin always fails; otherwise every choice
                // must be ranked, and null choices require zero answers.
                if (kQuestion.rankOrderRule?.allowPartialRank == true) {
                    kQuestion.rankOrderRule?.partialRankMin?.toInt()?.let { min ->
                        return answers.size >= min
                    }
                    return false
                }
                answers.size >= (kQuestion.choices?.size ?: 0)
            }

            else -> answers.isNotEmpty()
        }
    }
}
