/*
 * Holds a serializable branching rule made of an optional next question, an optional answer list,
 * an optional condition flag and a private mutable reserved count that defaults to 10. Equality,
 * hashing and the text form cover all four fields, so two rules are equal only when every field
 * matches.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmBranchLogic")
class KmmBranchLogic(
    private val nextQuestion: String? = null,
    private val answers: List<String>? = null,
    private val condition: Boolean? = null,
    private var reserved: Int = 10,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmBranchLogic) return false
        if (nextQuestion != other.nextQuestion) return false
        // List equality goes element by element and depends on order, so the same answers in
        // another order make two rules unequal.
        if (answers != other.answers) return false
        if (condition != other.condition) return false
        if (reserved != other.reserved) return false
        return true
    }

    override fun hashCode(): Int {
        var result = nextQuestion?.hashCode() ?: 0
        result = 31 * result + (answers?.hashCode() ?: 0)
        result = 31 * result + (condition?.hashCode() ?: 0)
        result = 31 * result + reserved
        return result
    }

    override fun toString(): String {
        return "KmmBranchLogic(nextQuestion=$nextQuestion, answers=$answers, condition=$condition, reserved=$reserved)"
    }

}
