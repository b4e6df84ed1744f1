/*
 * Serializable list of autocomplete choices plus whether other input is accepted; by default the
 * list is empty and other input is refused.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable
import model._AutocompleteOptionsContent as AutocompleteOptionsContent

@Serializable
data class _AutocompleteOptions(
    val options: List<AutocompleteOptionsContent> = emptyList(),
    val allowOther: Boolean = false,
)
