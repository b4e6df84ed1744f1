package model

import date.IsoDateParser
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * The common Parse object: elements 0-6 of every model. createdAt/updatedAt are the ISO dates,
 * epochCreated/epochUpdated their milliseconds, klassName the concrete subclass name.
 */
@kotlinx.serialization.Serializable
abstract class CalendarEvent(
    val objectId: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    var className: String? = null,
    var epochUpdated: Long = 0,
    var epochCreated: Long = 0,
    var klassName: String? = null,
) {
    /**
     * For hand-written serializers: a field whose bit in [seen] is clear keeps its default.
     */
    constructor(seen: Int, objectId: String?, createdAt: String?, updatedAt: String?, className: String?, epochUpdated: Long, epochCreated: Long, klassName: String?) : this(
        if (seen and 0x1 != 0) objectId else null,
        if (seen and 0x2 != 0) createdAt else null,
        if (seen and 0x4 != 0) updatedAt else null,
        if (seen and 0x8 != 0) className else null,
        if (seen and 0x10 != 0) epochUpdated else 0,
        if (seen and 0x20 != 0) epochCreated else 0,
        if (seen and 0x40 != 0) klassName else null,
    )

    /** The object id under the names the screens read it by. */
    val id: String? get() = objectId
    open val title: String? get() = objectId

	init {
		// A null createdAt or updatedAt leaves the matching epoch field as given.
		createdAt?.let { epochCreated = IsoDateParser.parse(it).toEpoch() }

		updatedAt?.let { epochUpdated = IsoDateParser.parse(it).toEpoch() }

		// Always the concrete subclass name, also after deserialization
		klassName = this::class.simpleName
	}

    companion object {
        /** Writes elements 0-6 (the fields above) between beginStructure and endStructure. */
        @JvmStatic
        fun writeSelf(self: CalendarEvent, output: CompositeEncoder, desc: SerialDescriptor) {
            val strings = listOf(0 to self.objectId, 1 to self.createdAt, 2 to self.updatedAt, 3 to self.className)
            for ((i, v) in strings) {
                if (output.shouldEncodeElementDefault(desc, i) || v != null) output.encodeNullableSerializableElement(desc, i, String.serializer().nullable, v)
            }
            if (output.shouldEncodeElementDefault(desc, 4) || self.epochUpdated != 0L) output.encodeLongElement(desc, 4, self.epochUpdated)
            if (output.shouldEncodeElementDefault(desc, 5) || self.epochCreated != 0L) output.encodeLongElement(desc, 5, self.epochCreated)
            if (output.shouldEncodeElementDefault(desc, 6) || self.klassName != null) output.encodeNullableSerializableElement(desc, 6, String.serializer().nullable, self.klassName)
        }
    }
}
