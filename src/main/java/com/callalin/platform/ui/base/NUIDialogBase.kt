package com.callalin.platform.ui.base

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.callalin.platform.ui.R

/**
 * Base of the SDK's full-window dialogs. A subclass builds its content in [createView]; the theme
 * is the one put under "android:theme" in the arguments (see [getToyDefaultTheme]). The back key
 * goes to [onBackPressed], which closes the dialog unless a subclass does more.
 */
@Suppress("DEPRECATION")
abstract class NUIDialogBase : DialogFragment() {

    private var appContext: Context? = null

    /** The application context of the activity the dialog is attached to. */
    val applicationContext: Context
        get() = appContext ?: activity.applicationContext

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?): View

    /** Called once the dialog's view exists and the activity is created. */
    open fun activityCreated() {}

    open fun onBackPressed() {
        dismiss()
    }

    /** Shows the dialog over [activity] under [tag]; does nothing when the activity is going away. */
    open fun showDialog(activity: Activity, tag: String?) {
        if (activity.isFinishing || activity.isDestroyed) return
        show(activity.fragmentManager, tag)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context.applicationContext
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val theme = arguments?.getInt(KEY_THEME, 0) ?: 0
        setStyle(STYLE_NO_TITLE, if (theme != 0) theme else R.style.NUIToyDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity, theme) {
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() {
                this@NUIDialogBase.onBackPressed()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createView(inflater, container)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activityCreated()
    }

    companion object {
        private const val KEY_THEME = "android:theme"

        /**
         * The dialog theme that matches [activity]: over a full-screen activity the dialog keeps
         * the status bar hidden.
         */
        @JvmStatic
        fun getToyDefaultTheme(activity: Activity): Int {
            val flags = activity.window?.attributes?.flags ?: 0
            return if (flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0) {
                R.style.NUIToyDialogTheme_FullScreen
            } else {
                R.style.NUIToyDialogTheme
            }
        }
    }
}
