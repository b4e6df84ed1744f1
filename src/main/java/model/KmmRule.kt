/*
 * Holds one immutable, serializable set of rule settings, mostly flags, bounds, label lists and
 * text options, where each plain text list or string sits beside a localized counterpart of a
 * separately declared type. Nothing here reconciles those pairs or checks that a minimum stays
 * below its maximum, so any such rule lives in the code that reads this class.
 */
package model

import kotlinx.serialization.Serializable

/**
 * Every parameter has a default, so kotlinx.serialization treats every key as optional. Absent
 * booleans decode as false, nullable fields as null, and both text limits as 0. The nested
 * property types must also be serializable for this class to compile.
 */
@Serializable
data class KmmRule(
    val allowMultipleSelection: Boolean = false,
    val allowLastTextEntry: Boolean = false,
    val shuffleOrder: Boolean = false,
    val partialRankMin: Int? = null,
    val partialRankMax: Int? = null,
    val allowPartialRank: Boolean = false,
    val selectionRule: Map<String,Int>? = null,
    val keyboardType: String? = null,
    val isShortForm: Boolean = false,
    val shortFormCount: Int? = null,
    val allowDuplicate: Boolean = false,
    val autoCompleteOpt: AutocompleteOptions? = null,
    val minShortFormCount: Int? = null,
    val maxShortFormCount: Int? = null,
    val numericMax: Int? = null,
    val numericMin: Int? = null,
    val scale: Int? = null,
    val length: Int? = null,
    val isZeroScale: Boolean = false,
    val hideNumber: Boolean = false,
    val wheelType: Boolean = false,
    val allowEmptyAnswer: Boolean = false,
    val totalNumber : String? = null,
    val labels: List<String>? = null,
    val localizedLabels: LocalizedText? = null,
    val prefixes: List<String>? = null,
    val localizedPrefixes: LocalizedText? = null,
    val suffixes: List<String>? = null,
    val localizedSuffixes: LocalizedText? = null,
    val locale: String? = null,
    val userInputPlaceHolder: String? = null,
    val localizedUserInputPlaceHolder: LocalizedStrings? = null,
    val noneOfAbove: String? = null,
    val localizedNoneOfAbove: LocalizedStrings? = null,
    val answerType: String? = null,
    val spellCheck: List<SpellCheckItem>? = null,
    val textLimit: Int = 0,
    val othersTextLimit : Int = 0
)
