/*
 * Holds a serializable description of one section: its id, an ordered list of item strings, a
 * condition with sTrue and sFalse values, and an asset id. All six properties default to null, and
 * equality and hashing use all six of them.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmSectionSequence")
class SectionSequence(val sectionId: String? = null,
                      val items: List<String>? = null,
                      val condition: String? = null,
                      val sTrue: String? = null,
                      val sFalse: String? = null,
                      val assetId: String? = null) {

    /**
     * Returns the items list itself, so callers get null when no items were given.
     */
    fun getItemList(): List<String>? {
        return items
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SectionSequence) return false

        if (sectionId != other.sectionId) return false
        if (items != other.items) return false
        if (condition != other.condition) return false
        if (sTrue != other.sTrue) return false
        if (sFalse != other.sFalse) return false
        if (assetId != other.assetId) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields hash to 0, so an instance with every field null hashes to 0.
        var result = sectionId.hashCode()
        result = 31 * result + items.hashCode()
        result = 31 * result + condition.hashCode()
        result = 31 * result + sTrue.hashCode()
        result = 31 * result + sFalse.hashCode()
        result = 31 * result + assetId.hashCode()
        return result
    }

    override fun toString(): String {
        return "KmmSectionSequence(sectionId=$sectionId, items=$items, condition=$condition, sTrue=$sTrue, sFalse=$sFalse)"
    }
}
