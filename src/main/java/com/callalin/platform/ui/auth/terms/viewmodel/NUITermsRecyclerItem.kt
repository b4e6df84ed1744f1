/*
 * Wraps one term as a list item that tracks its agreement state, enabled state and displayed text,
 * and lets a child term follow its parent. Setting checked writes the agreement value back into
 * the term data and then notifies checked-change listeners in deque order. An item registered as a
 * listener on its parent unchecks and disables itself when the parent is unchecked. For GDPR
 * terms, the title's #{...} placeholders are replaced at construction and links are attached over
 * them. The description then switches between a linked and a plain version whenever enabled
 * changes, and property-change listeners are told.
 */
package com.callalin.platform.ui.auth.terms.viewmodel

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.callalin.core.session.model.NXToyTerm
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.CopyOnWriteArraySet

/**
 * As a data class, equality and hash code come only from the three constructor values, so they
 * change when the enabled state changes.
 */
data class NUITermsRecyclerItem(
    private val termsData: NXToyTerm,
    private val titlePrefix: String,
    private var _enabled: Boolean,
) : NUITermsCheckedChangeListener {

    var checked: Boolean = false
        set(isChecked) {
            // Repeating the same value neither touches the term data nor notifies anyone.
            if (field == isChecked) {
                return
            }
            // The term's agreement flag uses 1 for agreed and 2 for not agreed.
            termsData.isAgree = when (isChecked) {
                true -> 1
                false -> 2
            }
            // The field is stored before notifying, so listeners that read checked see the new
            // value.
            field = isChecked
            notifyCheckedChangeEvent()
        }
    /**
     * With an empty prefix, trim drops the leading space, leaving just the term title.
     */
    private var title: String = "$titlePrefix ${termsData.title}".trim()
    private var linkInfoList = mutableListOf<LinkInfo>()
    val id = termsData.termID
    val parentTermsID = termsData.pTermsID
    val optional: Int = termsData.optional
    val enabled: Boolean
        get() = _enabled
    val types = termsData.type
    private var _description: CharSequence = ""
    val description: CharSequence
        get() = _description

    var termsItemClickListener: NUITermsItemClickListener? = null

    /**
     * These are lazy, so they are built on first use, after initRichTitle has set the final title
     * and link list; the disabled version carries no spans, so its links are not clickable.
     */
    private val richContentEnableStatusDescription: CharSequence by lazy { createSpannableTitle(true) }
    private val richContentDisableStatusDescription: CharSequence by lazy { createSpannableTitle(false) }

    private val checkBoxChangeListeners: ConcurrentLinkedDeque<NUITermsCheckedChangeListener> by lazy {
        ConcurrentLinkedDeque<NUITermsCheckedChangeListener>()
    }
    private val propertyChangeListeners: MutableSet<NUITermsPropertyChangeListener> by lazy {
        CopyOnWriteArraySet<NUITermsPropertyChangeListener>()
    }

    private fun createClickableSpan(clickAction: (View) -> Unit): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(view: View) {
                clickAction.invoke(view)
            }

            override fun updateDrawState(textPaint: TextPaint) {
                textPaint.apply {
                    isUnderlineText = true
                    // If the color string cannot be parsed, the link falls back to plain blue.
                    color = runCatching {
                        Color.parseColor("#0A74FF")
                    }.getOrDefault(Color.BLUE)
                }
            }
        }
    }

    init {
        when (termsData.exposureType) {
            // 제목 텍스트를 그대로 표시
            NXToyTerm.ExposureType.NORMAL -> {
                _description = title
            }

            // 링크가 포함된 리치 텍스트로 표시
            NXToyTerm.ExposureType.GDPR -> {
                initRichTitle()
                // Property listeners are still empty during init, so this only sets the
                // description.
                updateRichContent()
            }
        }
    }

    private data class LinkInfo(
        val startIndex: Int,
        val replacedText: String,
        val link: String,
    )

    interface NUITermsItemClickListener {
        fun onClickSpannableText(link: String) {}

        fun onClickTerms(termsID: Int) {}
    }

    interface NUITermsPropertyChangeListener {
        fun onPropertyChanged(
            item: NUITermsRecyclerItem,
            property: PropertyType,
        )
    }

    enum class PropertyType {
        ENABLED,
        DESCRIPTION,
    }


    private fun createSpannableTitle(isEnabledStyle: Boolean): SpannableString {
        return SpannableString(title).apply {
            if (isEnabledStyle) {
                linkInfoList.forEach { info ->
                    val startIndex = info.startIndex
                    // The span covers exactly the inserted replacement text, for example start 4
                    // and "Terms" gives 4 to 9.
                    val endIndex = info.startIndex + info.replacedText.length
                    this.setSpan(
                        createClickableSpan { _ -> termsItemClickListener?.onClickSpannableText(info.link) },
                        startIndex,
                        endIndex,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
    }

    private fun initRichTitle() {
        // 타겟 문자열을 #{target} 형태로 감싸고, 제목 안에서의 위치 순으로 정렬한 뒤 치환하며 링크 위치를 기록
        termsData.titleReplacements.orEmpty().map { it.copy() }.map {
            it.apply { target = "#{$target}" }
        }.sortedBy { title.indexOf(it.target) }.forEach {
            // The index is taken from the already-updated title. For "See #{a} and #{b}" with a
            // replaced by "Terms", #{b} is found at 14 instead of 13.
            val startIndex = title.indexOf(it.target)
            if (startIndex == -1) {
                return@forEach
            }
            // replace swaps every occurrence, but only the first occurrence's position is recorded
            // as a link.
            title = title.replace(it.target, it.replacement)
            linkInfoList.add(LinkInfo(startIndex, it.replacement, it.link))
        }
    }

    private fun notifyCheckedChangeEvent() {
        checkBoxChangeListeners.forEach {
            it.onCheckedChanged(this, this.checked)
        }
    }

    private fun notifyPropertyChangeEvent(type: PropertyType) {
        propertyChangeListeners.forEach {
            it.onPropertyChanged(this, type)
        }
    }

    private fun setEnabled(value: Boolean) {
        if (_enabled != value) {
            _enabled = value
            notifyPropertyChangeEvent(PropertyType.ENABLED)
            // Only GDPR terms have two description versions to swap between.
            if (termsData.exposureType == NXToyTerm.ExposureType.GDPR) {
                updateRichContent()
            }
        }
    }

    private fun updateRichContent() {
        _description = if (_enabled) {
            richContentEnableStatusDescription
        } else {
            richContentDisableStatusDescription
        }
        // DESCRIPTION is always reported after ENABLED when both change.
        notifyPropertyChangeEvent(PropertyType.DESCRIPTION)
    }

    fun addCheckedChangeListener(
        listener: NUITermsCheckedChangeListener,
        priority: NUITermsCheckedChangeListener.Priority,
    ) {
        when (priority) {
            NUITermsCheckedChangeListener.Priority.LOW -> {
                checkBoxChangeListeners.addLast(listener)
            }

            NUITermsCheckedChangeListener.Priority.HIGH -> {
                // HIGH listeners go to the head, so they run before all earlier ones, while LOW
                // listeners run after them; the deque allows the same listener to be added twice.
                checkBoxChangeListeners.addFirst(listener)
            }
        }
    }

    fun addPropertyChangeListener(listener: NUITermsPropertyChangeListener) {
        propertyChangeListeners.add(listener)
    }

    /**
     * 전달된 아이템이 이 아이템의 부모라면 부모의 체크 상태에 따라 자신의 활성 상태를 변경
     */
    override fun onCheckedChanged(item: NUITermsRecyclerItem, isChecked: Boolean) {
        // The child unchecks itself before disabling, which in turn notifies its own listeners, so
        // the unchecking cascades down further levels. A checked parent only re-enables the child
        // and leaves it unchecked.
        if (parentTermsID == item.id) {
            if (isChecked.not()) {
                // 부모의 체크가 풀렸으면 자식도 체크 해제
                checked = isChecked
            }
            setEnabled(isChecked)
        }
    }

    fun onCleared() {
        // Drops every listener this item holds, so later changes notify no one.
        checkBoxChangeListeners.clear()
        propertyChangeListeners.clear()
        termsItemClickListener = null
    }

    fun removeCheckedChangeListener(listener: NUITermsCheckedChangeListener) {
        // Only the first matching entry is removed if the listener was added more than once.
        checkBoxChangeListeners.remove(listener)
    }

    fun removePropertyChangeListener(listener: NUITermsPropertyChangeListener) {
        propertyChangeListeners.remove(listener)
    }
}
