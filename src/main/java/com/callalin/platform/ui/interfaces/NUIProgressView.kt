package com.callalin.platform.ui.interfaces

import android.view.View

/**
 * A screen with a busy overlay: [progressView] is shown while work runs and hidden after it.
 */
interface NUIProgressView<T : View> {
    val progressView: T

    fun showProgress() {
        progressView.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressView.visibility = View.GONE
    }

    fun isShowingProgress(): Boolean = progressView.visibility == View.VISIBLE
}
