/*
 * Shared base for analytics providers that holds their initialization flag and turns loosely typed
 * purchase values into Double.
 */
package com.callalin.platform.ui.analytics.eventkeys.providers

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKey

internal abstract class NUIEventKeysProvider : NUIEventKey {
    protected var isInitialized = false

    /**
     * For example, "12.5" gives 12.5 and 3 gives 3.0. An unparsable string gives 0.0 and is
     * logged, while null and other types give 0.0 silently.
     */
    protected fun getDoublePurchaseValue(value: Any?): Double {
        return try {
            when (value) {
                is String -> value.toDouble()
                is Number -> value.toDouble()
                else -> 0.0
            }
        } catch (e: NumberFormatException) {
            ToyLog.dd("[EventKeys] Fail to convert purchase price to double. $value")
            0.0
        }
    }
}
