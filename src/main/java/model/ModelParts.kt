package model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** Small Parse sub-objects that the models hold; only the fields named by their callers. */
@Serializable
class LogoImage(val imageUrl: String? = null)

@Serializable
class PhoneAuth(val phoneNumber: String? = null, val verified: Boolean = false)

@Serializable
class Signature(val imageUrl: String? = null, val signedAt: ParseDate? = null)

@Serializable
class InviteInformation(val title: String? = null, val desc: String? = null)

@Serializable
class RequiredSessionInfo(val sessionTime: Int = 0)

@Serializable
class Transcription(val text: String? = null, val start: Double = 0.0, val end: Double = 0.0)

/** Per-language lists, as LocalizedStrings holds per-language strings. */
@Serializable
class LocalizedText(
    val en: List<String>? = null,
    val ko: List<String>? = null,
    val ja: List<String>? = null,
    val zh: List<String>? = null,
    val es: List<String>? = null,
)

@Serializable
class SpellCheckItem(val word: String? = null, val suggestions: List<String>? = null)

/** An image or video attached to a forum post or comment. */
@Serializable
class KmmMedia(
    val id: String? = null,
    val url: String? = null,
    val thumbnailUrl: String? = null,
    val type: String? = null,
    val videoUrl: String? = null,
)

/** Result of completing a survey section: whether the pack is finished, else where to go. */
@Serializable
class KmmSurveyCompletion(
    val isFinished: Boolean = false,
    val nextSectionId: String? = null,
    val className: String? = null,
    val objectId: String? = null,
)

/** A route reply that wraps its payload in "result". */
@Serializable
class KmmCloudResponse(val result: JsonElement? = null)

@Serializable
enum class SectionLayout { HORIZONTAL_PAGING, VERTICAL_SCROLL, SINGLE }

/**
 * A question's branch: with multiple selection, [conditions] joined by [operator] ("and"/"or")
 * lead to [matchTarget] or [elseTarget]; otherwise an answer in [answers] leads to [target].
 */
@Serializable
class KmmLogicRule(
    val conditions: List<String>? = null,
    val operator: String? = null,
    val matchTarget: String? = null,
    val elseTarget: String? = null,
    val answers: List<String>? = null,
    val target: String? = null,
)
