/*
 * Holds an optional duration and URL string, with a custom kotlinx.serialization serializer.
 * deserialize reads both nullable elements, sets bit 0x1 for duration and 0x2 for url as they
 * arrive, and builds the object through the seen constructor, which nulls any value whose bit is
 * clear. serialize wraps encodeSelf in beginStructure and endStructure. Public getters expose both
 * fields, and equality and hashing use both.
 */
@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)

package model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * The public primary constructor stores values as given; deserialize uses the seen constructor
 * instead.
 */
@Serializable(with = LocalRecording.LocalRecordingSerializer::class)
class LocalRecording(private val duration: Int?, private val url: String?) {

    // Fields whose bit is not set in seen are left null.
    constructor(seen: Int, duration: Int?, url: String?) : this(if (seen and 0x1 == 0) null else duration, if (seen and 0x2 == 0) null else url)

    companion object {
        // Expects an open structure; each field is written only when it is non-null or the format
        // wants defaults, so a null duration normally emits no key.
        @JvmStatic
        fun encodeSelf(self: LocalRecording, output: CompositeEncoder, serializerDesc: SerialDescriptor) {
            if (output.shouldEncodeElementDefault(serializerDesc, 0) || self.duration != null) output.encodeNullableSerializableElement(serializerDesc, 0, Int.serializer(), self.duration)
            if (output.shouldEncodeElementDefault(serializerDesc, 1) || self.url != null) output.encodeNullableSerializableElement(serializerDesc, 1, String.serializer(), self.url)
        }
    }

    /**
     * Both accessors may return null, e.g. when the key was absent or null in the decoded input.
     */
    fun getDuration() = duration
    fun getUrl() = url

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalRecording) return false

        if (duration != other.duration) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        // Null counts as 0; duration 5 with url null gives 31 * 5 + 0 = 155.
        var result = duration?.hashCode() ?: 0
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "KmmLocalRecording(duration=$duration, url=$url)"
    }

    object LocalRecordingSerializer : GeneratedSerializer<LocalRecording> {
        /**
         * Index 0 is duration and index 1 is url, matching the bits in seen and the order in
         * childSerializers.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("io.lorralor.sharedmodule.model.KmmLocalRecording") {
            element("duration", Int.serializer().nullable.descriptor, isOptional = true)
            element("url", String.serializer().nullable.descriptor, isOptional = true)
        }

        override fun deserialize(decoder: Decoder): LocalRecording {
            val decoder = decoder.beginStructure(descriptor)
            var duration: Int? = null
            var url: String? = null
            val seen: Int
            // Sequential mode reads both elements in order, so seen = 3 marks both as present.
            if(decoder.decodeSequentially()) {
                duration = decoder.decodeNullableSerializableElement(descriptor, 0, Int.serializer(), null)
                url = decoder.decodeNullableSerializableElement(descriptor,1, String.serializer(), null)
                seen = 3
            } else {
                var done = false
                // it gathers bits as keys arrive; input holding only duration gives it = 0x1, so
                // url ends null.
                var it = 0
                while (!done) {
                    when(val index = decoder.decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> {
                            done = true
                        }
                        0 -> {
                            // The current value is passed as previousValue; a repeated key
                            // overwrites it and the bit stays set.
                            val prev = duration
                            duration = decoder.decodeNullableSerializableElement(descriptor, 0, Int.serializer(), prev)
                            it = it or 0x1
                        }
                        1 -> {
                            val prev = url
                            url = decoder.decodeNullableSerializableElement(descriptor, 1, String.serializer(), prev)
                            it = it or 0x2
                        }
                        else -> {
                            // An index other than 0 or 1 stops decoding with
                            // SerializationException.
                            throw SerializationException("An unknown field for index $index")
                        }
                    }
                }
                seen = it
            }
            // The structure is closed before the object is built, on both branches.
            decoder.endStructure(descriptor)
            return LocalRecording(seen, duration, url)
        }

        override fun serialize(encoder: Encoder, value: LocalRecording) {
            val output = encoder.beginStructure(descriptor)
            LocalRecording.encodeSelf(value, output, descriptor)
            output.endStructure(descriptor)
        }

        /**
         * Must list one serializer per element in the same index order as the descriptor.
         */
        override fun childSerializers(): Array<KSerializer<*>> {
            return arrayOf(Int.serializer().nullable, String.serializer().nullable)
        }
    }
}
