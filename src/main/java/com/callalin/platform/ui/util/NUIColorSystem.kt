package com.callalin.platform.ui.util

/** The colour scheme the SDK screens follow. */
enum class NUIColorSystem {
    LIGHT,
    DARK
}
