package com.callalin.platform.ui.web.interfaces

/** Receives the chosen or captured file's URI string, or null when nothing was chosen. */
fun interface NUIFileChooserListener {
    fun onReceiveResult(value: String?)
}
