/*
 * Serializable autocomplete entry of a key and related strings, both empty when absent from input.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._AutocompleteOptionsContent")
data class _AutocompleteOptionsContent(
    val key: String = "",
    val related: List<String> = emptyList()
)
