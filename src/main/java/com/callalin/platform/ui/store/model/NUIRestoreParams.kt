package com.callalin.platform.ui.store.model

import com.callalin.core_ktx.core.extensions.base64EncodeStr
import org.json.JSONObject

/**
 * Data structure for restore parameter information.
 *
 * @property userId Unique user ID
 * @property systemType Platform system type
 * @property csMeta Tracking meta data used for customer service related work.
 * @property servicePayload Meta data used for requesting additional information needed for the service.
 * @property showProgressIndicator Whether to display the progress indicator
 */
@ConsistentCopyVisibility
data class NUIRestoreParams internal constructor(
    val userId: String,
    val systemType: NUIStoreSystemType,
    val csMeta: String,
    val servicePayload: String,
    val showProgressIndicator: Boolean
) {
    /**
     * Replaces the generated data-class toString, so csMeta and servicePayload never show their
     * values, e.g. "NUIRestoreParams(userId=, ..., csMeta=hidden, servicePayload=hidden,
     * showProgressIndicator=false)".
     */
    override fun toString(): String {
        // Adding a constructor property also needs an entry here, or it will not be printed; the
        // list order sets the output order.
        val properties = listOf(
            NUIRestoreParams::userId,
            NUIRestoreParams::systemType,
            NUIRestoreParams::csMeta,
            NUIRestoreParams::servicePayload,
            NUIRestoreParams::showProgressIndicator
        )
        // Masking matches property references by equality, so any further field to hide must be
        // added to this condition.
        return properties.map {
            // csMeta and servicePayload are masked in the output
            val value: Any? = if (it == NUIRestoreParams::csMeta || it == NUIRestoreParams::servicePayload) {
                "hidden"
            } else {
                it.get(this)
            }

            it.name to value
        }.joinToString(prefix = "${NUIRestoreParams::class.simpleName}(", postfix = ")", separator = ", ") { (name, value) ->
            "$name=$value"
        }
    }

    /**
     * A class to simplify the creation of instances of `NUIRestoreParams`
     */
    class Builder(
        private val csMeta: String? = null,
        private val servicePayload: String? = null,
        private val showProgressIndicator: Boolean = false
    ) {
        /**
         * Builds and returns a new [NUIRestoreParams] instance based on the parameters set by the Builder.
         *
         * If [csMeta] or [servicePayload] are not provided, they will be initialized to empty JSON objects and encoded to Base64.
         *
         * @return A new instance of [NUIRestoreParams] containing the configured parameters.
         */
        fun build(): NUIRestoreParams =
            NUIRestoreParams(
                userId = "",
                systemType = NUIStoreSystemType.Universal,
                csMeta = csMeta ?: JSONObject(emptyMap<String, Any>()).base64EncodeStr(),
                servicePayload = servicePayload ?: JSONObject(emptyMap<String, Any>()).base64EncodeStr(),
                showProgressIndicator = showProgressIndicator
            )
    }
}
