/*
 * Serializable choice option with plain and localized text and image data; every property has a
 * default, so decoded input may omit any key.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmChoice")
data class KmmChoice(
    var text: String? = null,
    val image: String? = null,
    val imageUrl: String? = null,
    val localizedImageUrl: LocalizedStrings? = null,
    val imageSize: List<Int>? = null,
    val forceInclude: Boolean = false,
    val localizedText: LocalizedStrings? = null
)
