package com.callalin.platform.ui.auth.account.view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.graphics.Typeface
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import kr.co.callalin.npaccount.auth.result.model.NXPUserServiceInfo

/**
 * Asks the user to confirm the account deletion: title, header and warning, the mobile and PC
 * games the user plays, and a question with its highlighted word in bold. Either button closes it.
 */
class NXPAccountDeletionAlertDialog private constructor(activity: Activity) : Dialog(activity) {
    private var title = ""
    private var header = ""
    private var headerWarning = ""
    private var updateInterval = ""
    private var playingGames = ""
    private var question = ""
    private var highlighted = ""
    private var mobileList: List<NXPUserServiceInfo> = emptyList()
    private var pcList: List<NXPUserServiceInfo> = emptyList()
    private var positive: Pair<String, View.OnClickListener>? = null
    private var negative: Pair<String, View.OnClickListener>? = null

    fun setTitleText(text: String) { title = text }
    fun setHeaderText(text: String) { header = text }
    fun setHeaderWarningText(text: String) { headerWarning = text }
    fun setUpdateIntervalText(text: String) { updateInterval = text }
    fun setCurrentPlayingGamesText(text: String) { playingGames = text }
    fun setFooterText(questionText: String, highlightedText: String) { question = questionText; highlighted = highlightedText }
    fun setMobilePlayList(list: List<NXPUserServiceInfo>) { mobileList = list }
    fun setPcPlayList(list: List<NXPUserServiceInfo>) { pcList = list }
    fun setPositiveButton(text: String, listener: View.OnClickListener) { positive = text to listener }
    fun setNegativeButton(text: String, listener: View.OnClickListener) { negative = text to listener }

    fun showDialog(activity: Activity, tag: String) {
        if (!activity.isFinishing) show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(40, 40, 40, 40) }
        fun text(value: CharSequence) {
            if (value.isNotEmpty()) root.addView(TextView(context).apply { this.text = value })
        }
        text(title)
        text(header)
        text(headerWarning)
        text(updateInterval)
        text(playingGames)
        mobileList.forEach { text("• " + it.title.orEmpty()) }
        pcList.forEach { text("• " + it.title.orEmpty()) }
        val footer = SpannableString(question)
        val start = question.indexOf(highlighted)
        if (highlighted.isNotEmpty() && start >= 0) {
            footer.setSpan(StyleSpan(Typeface.BOLD), start, start + highlighted.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text(footer)
        listOfNotNull(negative, positive).forEach { (label, listener) ->
            root.addView(Button(context).apply {
                text = label
                setOnClickListener { dismiss(); listener.onClick(it) }
            })
        }
        setContentView(ScrollView(context).apply { addView(root) })
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity): NXPAccountDeletionAlertDialog = NXPAccountDeletionAlertDialog(activity)
    }
}
