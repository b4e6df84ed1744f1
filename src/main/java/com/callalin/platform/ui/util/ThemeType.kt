/*
 * Private value type pairing a ColorMode with two boolean theme flags.
 */
package com.callalin.platform.ui.util

private data class ThemeType(
    val mode: ColorMode,
    val isSystemInDarkTheme: Boolean,
    val isTheme: Boolean,
)
