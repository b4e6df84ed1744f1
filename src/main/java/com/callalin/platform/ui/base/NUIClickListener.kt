package com.callalin.platform.ui.base

import android.os.SystemClock
import android.view.View

/**
 * A click listener that swallows repeated taps: a click that comes within [intervalMillis] of the
 * last one it handled is dropped, so a double tap opens one dialog or sends one request.
 */
abstract class NUIClickListener @JvmOverloads constructor(
    private val intervalMillis: Long = DEFAULT_INTERVAL_MILLIS
) : View.OnClickListener {

    private var lastClickTime = -1L

    final override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime >= 0 && now - lastClickTime < intervalMillis) return
        lastClickTime = now
        onSwallowClick(view)
    }

    protected abstract fun onSwallowClick(view: View)

    companion object {
        const val DEFAULT_INTERVAL_MILLIS = 500L
    }
}

/** Sets [block] as this view's click listener, with repeated taps swallowed as [NUIClickListener] does. */
fun View.setOnSwallowClickListener(block: (View) -> Unit) {
    setOnClickListener(object : NUIClickListener() {
        override fun onSwallowClick(view: View) = block(view)
    })
}
