/*
 * Holds an attached file as a serializable path plus an optional size list, compared by value over
 * both fields.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.ForumAttachedFile")
class ForumAttachedFile(
	val path: String,
	val size: List<Int>? = null
) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is ForumAttachedFile) return false

		if (path != other.path) return false
		if (size != other.size) return false

		return true
	}

	override fun hashCode(): Int {
		var result = path.hashCode()
		// A null size list hashes to 0 through Kotlin's nullable hashCode, which matches equals
		// treating two null lists as equal.
		result = 31 * result + size.hashCode()
		return result
	}

	override fun toString(): String {
		return "ForumAttachedFile(path=$path, size=$size)"
	}
}
