package com.callalin.platform.ui.auth

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

fun allViews(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList()

fun collectTexts(root: View): List<String> = allViews(root).filterIsInstance<TextView>().map { it.text.toString() }

fun clickButton(root: View, label: String) =
    allViews(root).filterIsInstance<Button>().first { it.text.toString() == label }.performClick()

fun findWebView(root: View): WebView? = allViews(root).filterIsInstance<WebView>().firstOrNull()

fun findEditText(root: View): EditText? = allViews(root).filterIsInstance<EditText>().firstOrNull()
