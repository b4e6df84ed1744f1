package com.callalin.platform.ui.util

/** The colour mode a theme asks for. */
enum class ColorMode {
    LIGHT,
    DARK,
    SYSTEM
}
