/*
 * Wraps a Kotlin function as a LiveData Observer that passes each changed value to it.
 */
package com.callalin.platform.ui.obd

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a Kotlin function to an [Observer].
 */
internal class NUIObdObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
	override fun getFunctionDelegate(): Function<*> = function

	/**
	 * Two adapters are equal when they wrap an equal function, so a new adapter around the same
	 * function counts as the same observer.
	 */
	override fun equals(other: Any?) = if (other is Observer<*> && other is FunctionAdapter) {
		getFunctionDelegate() == other.getFunctionDelegate()
	} else {
		false
	}

	/**
	 * Hashes the same delegate that equals compares, so equal adapters get equal hash codes.
	 */
	override fun hashCode() = getFunctionDelegate().hashCode()
	override fun onChanged(value: Any?) {
		function.invoke(value)
	}
}
