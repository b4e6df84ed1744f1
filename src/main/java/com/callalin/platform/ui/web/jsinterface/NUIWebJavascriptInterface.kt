package com.callalin.platform.ui.web.jsinterface

/** An object handed to a page's JavaScript under [name]; its @JavascriptInterface methods are callable from the page. */
interface NUIWebJavascriptInterface {
    val name: String
}
