/*
 * Carries the parameters of a store purchase and creates them through a Builder, because the
 * constructor is internal. Builder.build fills in values the caller cannot set: userId and
 * systemType are fixed, and a missing csMeta or servicePayload becomes a Base64-encoded empty JSON
 * object. toString prints every property but masks the metadata fields.
 */
package com.callalin.platform.ui.store.model

import com.callalin.core_ktx.core.extensions.base64EncodeStr
import org.json.JSONObject

data class NUIPurchaseParams internal constructor(
    val userId: String
    , val products: List<NUIPurchaseProduct>
    , val systemType: NUIStoreSystemType
    , val csMeta: String
    , val servicePayload: String
    , val presentFlag: String?
    , val presentMeta: String?
    , val quantityDialogFlag: Boolean
    , val inflowPath: String?
    , val cartId: String?
) {
    /**
     * Only products is required; every other value may be omitted, and quantityDialogFlag then
     * defaults to true.
     */
    class Builder(
        private val products: List<NUIPurchaseProduct>,
        private val csMeta: String? = null,
        private val servicePayload: String? = null,
        private val presentFlag: String? = null,
        private val presentMeta: String? = null,
        private val quantityDialogFlag: Boolean = true,
        private val inflowPath: String? = null,
        private val cartId: String? = null
    ) {
        fun build(): NUIPurchaseParams {
            // Because of the fallbacks here, csMeta and servicePayload are never null in a built
            // instance.
            return NUIPurchaseParams(
                userId = "",
                products = products,
                systemType = NUIStoreSystemType.Universal,
                csMeta = csMeta ?: JSONObject(mapOf<String, Any>()).base64EncodeStr(),
                servicePayload = servicePayload ?: JSONObject(mapOf<String, Any>()).base64EncodeStr(),
                presentFlag = presentFlag,
                presentMeta = presentMeta,
                quantityDialogFlag = quantityDialogFlag,
                inflowPath = inflowPath,
                cartId = cartId
            )
        }
    }

    // Sensitive values are masked as "hidden" in the string form.
    override fun toString(): String {
        // The order of this list sets the order of the fields in the printed string.
        return listOf(
            NUIPurchaseParams::userId,
            NUIPurchaseParams::products,
            NUIPurchaseParams::systemType,
            NUIPurchaseParams::csMeta,
            NUIPurchaseParams::servicePayload,
            NUIPurchaseParams::presentFlag,
            NUIPurchaseParams::presentMeta,
            NUIPurchaseParams::quantityDialogFlag,
            NUIPurchaseParams::inflowPath,
            NUIPurchaseParams::cartId
        ).map {
            // Masking happens only when the value is non-null, so a null presentMeta still prints
            // as presentMeta=null, while csMeta and servicePayload always print as hidden.
            val value = if (it.get(this) != null && it in listOf(
                    NUIPurchaseParams::csMeta,
                    NUIPurchaseParams::presentMeta,
                    NUIPurchaseParams::servicePayload
                )
            ) {
                "hidden"
            } else {
                it.get(this)
            }
            // The field name is taken from the property reference, so renaming a property also
            // changes its label in the output.
            Pair(it.name, value)
        }.joinToString(prefix = "${NUIPurchaseParams::class.simpleName}(", postfix = ")", separator = ", ") { p -> "${p.first}=${p.second}" }
    }
}
