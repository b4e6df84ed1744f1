package com.callalin.platform.ui.board

/** How a promotion page's link opens (linkType of openLink); NONE for a missing or unknown type. */
enum class EventBuilderLinkType(val value: Int) {
    NONE(0),
    URL_WEBVIEW(1),
    URL_BROWSER(2),
    META(3),
    META_PURCHASED(4);

    companion object {
        fun from(value: Int): EventBuilderLinkType = entries.firstOrNull { it.value == value } ?: NONE
    }
}
