/*
 * Builds the localized instruction text shown under a survey question, choosing it by the question
 * type held in `text`. Types needing only a fixed message set a resource key, which is resolved
 * once through `StringResolver.getStringById` at the end. Types whose hint carries numbers from
 * the question's rules build the finished string with `getFormattedString` and return early,
 * skipping that final lookup. Unrecognized types give an empty string. A separate check reads
 * `SurveyDataManager.currentSection` and reports whether that section has any displayable title,
 * description or media.
 */
package app.support

import app.cloud.SurveyDataManager
import model.KmmSurveyQuestion

object AnswerHints {
    fun getAnswerHint(context: Any?, question: KmmSurveyQuestion?): String {
        // The `!!` makes a null question throw a `NullPointerException` before any branch runs.
        // Each branch either yields a resource key for the lookup at the bottom or returns
        // finished text itself.
        val hintRes = when (question!!.text) {
            "multipleChoice" -> {
                val hint = question.question?.multipleChoiceRule
                if (hint != null && hint.allowMultipleSelection) {
                    val selectionRule = hint.selectionRule
                    print(selectionRule)
                    var minCount = 0
                    var maxCount = 0
                    if (selectionRule != null) {
                        // Bounds come from the rule map's "at least" and "up to" entries, and a
                        // missing entry counts as 0. The `as Int?` cast throws
                        // `ClassCastException` if an entry holds a value of some other type.
                        minCount = selectionRule["at least"] as Int? ?: 0
                        maxCount = selectionRule["up to"] as Int? ?: 0
                    }
                    // Both bounds must be positive to show a count. For example, 2 and 2 gives the
                    // exact-number message with "2", and 1 and 3 gives the at-least/up-to message
                    // with "1" and "3". If either bound is 0, the generic "select all that apply"
                    // text is used.
                    val res = if (minCount > 0 && maxCount > 0) {
                        if (minCount == maxCount) {
                            StringResolver.getFormattedString(
                                context,
                                "android_msg_select_exact_num_answers",
                                listOf(minCount.toString())
                            )
                        } else {
                            StringResolver.getFormattedString(
                                context,
                                "android_msg_select_atleast_upto_answers",
                                listOf(minCount.toString(), maxCount.toString())
                            )
                        }
                    } else {
                        StringResolver.getStringById(context, "common_msg_select_all_that_apply")
                    }
                    print(res)
                    // Returns here because `res` is already resolved text, not a key, and must not
                    // go through the final lookup.
                    return res
                } else {
                    "common_text_select_one_answer"
                }
            }
            "imageUpload" -> "common_msg_upload_from_device"
            "rankOrder", "imageRankOrder" -> {
                // Without a rank rule, or with either bound null, the branch falls through to the
                // plain "tap in order" key.
                val rule = question.question?.rankOrderRule
                if (rule != null) {
                    val maxrank = rule.partialRankMax
                    val minrank = rule.partialRankMin
                    if (maxrank != null && minrank != null) {
                        // Different bounds, for example min 2 and max 4, give a range message with
                        // "2" and "4".
                        if (maxrank != minrank) {
                            return StringResolver.getFormattedString(
                                context,
                                "android_msg_rank_atleast_upto",
                                listOf(minrank.toString(), maxrank.toString())
                            )
                        }
                        // Equal bounds, for example 3 and 3, give the exact-count message using
                        // the single value.
                        return StringResolver.getFormattedString(
                            context,
                            "android_msg_rank_exact_num",
                            listOf(maxrank.toString())
                        )
                    }
                }
                "common_msg_tap_in_order"
            }
            "smiley", "likert" -> "common_msg_tap_to_select"
            "range" -> "common_msg_move_head_to_rate"
            "video" -> {
                // A recording length is shown truncated to a whole number, so 45.7 becomes "45".
                // With no rule or no length, "30" is used instead.
                val rule = question.question?.recordingRule
                if (rule != null) {
                    val length = rule.length
                    if (length != null) {
                        return StringResolver.getFormattedString(
                            context,
                            "common_msg_video_record_response",
                            listOf(length.toInt().toString())
                        )
                    }
                }
                return StringResolver.getFormattedString(
                    context,
                    "common_msg_video_record_response",
                    listOf("30")
                )
            }
            "voice" -> {
                // Mirrors the video branch but uses the audio message key, with the same
                // truncation and the same "30" fallback.
                val rule = question.question?.recordingRule
                if (rule != null) {
                    val length = rule.length
                    if (length != null) {
                        return StringResolver.getFormattedString(
                            context,
                            "common_msg_audio_record_response",
                            listOf(length.toInt().toString())
                        )
                    }
                }
                return StringResolver.getFormattedString(
                    context,
                    "common_msg_audio_record_response",
                    listOf("30")
                )
            }
            "openEnd" -> {
                val rule = question.question?.openEndRule
                // Count-based hints apply only to short-form rules. Every other open-ended
                // question gets the generic "type your answer" key.
                if (rule != null && rule.isShortForm) {
                    val min = rule.minShortFormCount ?: 0
                    val max = rule.maxShortFormCount ?: 0
                    val min_count = rule.numericMin
                    val max_count = rule.numericMax
                    val keyboardType = rule.keyboardType
                    var res = ""

                    // The single-answer case (min and max both 1) checks numeric bounds first,
                    // then the email keyboard, then falls back to the plain single-line message.
                    res += if (min == 1 && max == 1) {
                        if (max_count != null && min_count != null) {
                            StringResolver.getFormattedString(
                                context,
                                "android_msg_single_line_answer_number_between",
                                listOf(min_count.toString(), max_count.toString())
                            )
                        } else if (keyboardType == "email") {
                            StringResolver.getStringById(context, "common_msg_enter_valid_email")
                        } else {
                            StringResolver.getStringById(context, "common_msg_single_line_answer")
                        }
                    } else {
                        // With more than one answer, numeric bounds take precedence. Otherwise, a
                        // minimum above 1 is shown as a count, unless the keyboard is email, in
                        // which case the email hint wins.
                        if (max_count != null && min_count != null) {
                            StringResolver.getFormattedString(
                                context,
                                "android_msg_single_line_answers_numbers_between",
                                listOf(min_count.toString(), max_count.toString())
                            )
                        } else if (min > 1) {
                            if (keyboardType == "email") {
                                StringResolver.getStringById(context, "common_msg_enter_valid_email")
                            } else {
                                StringResolver.getFormattedString(
                                    context,
                                    "android_msg_enter_at_least_answers",
                                    listOf(min.toString())
                                )
                            }
                        } else {
                            if (keyboardType == "email") {
                                StringResolver.getStringById(context, "common_msg_enter_valid_email")
                            } else {
                                StringResolver.getFormattedString(
                                    context,
                                    "android_msg_enter_at_least_answer",
                                    listOf(1.toString())
                                )
                            }
                        }
                    }

                    // The no-duplicates notice is added on its own line only when duplicates are
                    // disallowed and more than one answer is allowed.
                    if (!rule.allowDuplicate && max > 1) {
                        res += "\n" + StringResolver.getStringById(
                            context,
                            "common_msg_no_duplicate_allowed"
                        )
                    }
                    return res
                } else {
                    "common_msg_type_your_answer"
                }
            }
            "grid" -> {
                // Grid questions read `question.rule`, not the nested `question.question` rules
                // used by the other types.
                val rule = question.rule
                if (rule != null && rule.allowMultipleSelection) {
                    "common_msg_select_all_per_row"
                } else {
                    "common_msg_select_1_per_row"
                }
            }
            "fillBlank" -> {
                val answerType = question.question?.fillBlankRule?.answerType
                if (answerType == "decimal") {
                    // Decimal answers keep the fraction, so a total of 100 shows as "100.0". Other
                    // answer types go through `toInt`, showing "100". A missing total shows as 0
                    // in either form.
                    val sum = question.question?.fillBlankRule?.totalNumber?.toDouble() ?: 0.0
                    return StringResolver.getFormattedString(
                        context,
                        "common_aos_msg_constant_sum",
                        listOf(sum.toString())
                    )
                }
                val sum = question.question?.fillBlankRule?.totalNumber?.toInt() ?: 0
                return StringResolver.getFormattedString(
                    context,
                    "common_aos_msg_constant_sum",
                    listOf(sum.toString())
                )
            }
            else -> return ""
        }

        // Only reached by branches that produced a resource key rather than returning text
        // directly.
        return StringResolver.getStringById(context, hintRes)
    }

    fun hasPendingUpload(): Boolean {
        val section = SurveyDataManager.currentSection
        // With no current section the result is false. The literal string "null" is treated the
        // same as an empty title or description.
        return if(section == null) false
        else {
            val hasTitle = !section.titleAlias.isNullOrEmpty() && section.titleAlias != "null"
            val hasDesc = !section.desc.isNullOrEmpty() && section.desc != "null"
            val hasMedia = section.attachedImageURL != null || section.attachedVideoURL != null
            hasTitle || hasDesc || hasMedia
        }
    }
}
