/*
 * Holds two optional strings, ios and android, with a custom kotlinx.serialization serializer.
 * deserialize reads both nullable elements into locals, collects a presence mask (0x1 for ios, 0x2
 * for android) and builds the object through the seen constructor, which drops any value whose bit
 * is clear. serialize wraps encodeSelf in beginStructure and endStructure. Equality and hashing
 * use both fields.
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
 * The primary constructor is private, so code outside this class creates instances through the
 * seen constructor.
 */
@Serializable(with = InstallationFileUrl.InstallationFileUrlSerializer::class)
class InstallationFileUrl private constructor(private val ios: String?, private val android: String?) {

    // Fields whose bit is not set in seen are left null.
    constructor(seen: Int, ios: String?, android: String?) : this(if (seen and 0x1 == 0) null else ios, if (seen and 0x2 == 0) null else android)

    companion object {
        // Expects an already begun structure; a null field is skipped unless
        // shouldEncodeElementDefault asks for it, so an object with both fields null can encode as
        // an empty structure.
        @JvmStatic
        fun encodeSelf(self: InstallationFileUrl, output: CompositeEncoder, serializerDesc: SerialDescriptor) {
            if (output.shouldEncodeElementDefault(serializerDesc, 0) || self.ios != null) output.encodeNullableSerializableElement(serializerDesc, 0, String.serializer(), self.ios)
            if (output.shouldEncodeElementDefault(serializerDesc, 1) || self.android != null) output.encodeNullableSerializableElement(serializerDesc, 1, String.serializer(), self.android)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InstallationFileUrl) return false

        if (ios != other.ios) return false
        if (android != other.android) return false

        return true
    }

    override fun hashCode(): Int {
        // Null counts as 0; with ios null and android set the result is just android's hash.
        var result = ios?.hashCode() ?: 0
        result = 31 * result + (android?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "_InstallationFileURL(ios=$ios, android=$android)"
    }

    object InstallationFileUrlSerializer : GeneratedSerializer<InstallationFileUrl> {
        /**
         * Index 0 is ios and index 1 is android; these indices match the bits in seen and the
         * order in childSerializers.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("io.lorralor.sharedmodule.model._InstallationFileURL") {
            element("ios", String.serializer().nullable.descriptor, isOptional = true)
            element("android", String.serializer().nullable.descriptor, isOptional = true)
        }

        override fun deserialize(decoder: Decoder): InstallationFileUrl {
            val decoder = decoder.beginStructure(descriptor)
            var ios: String? = null
            var android: String? = null
            // Assigned exactly once, on whichever branch runs.
            val seen: Int
            // Sequential mode reads both elements in order, so seen = 3 marks both as present.
            if(decoder.decodeSequentially()) {
                ios = decoder.decodeNullableSerializableElement(descriptor, 0, String.serializer(), null)
                android = decoder.decodeNullableSerializableElement(descriptor,1, String.serializer(), null)
                seen = 3
            } else {
                var done = false
                // it gathers bits as keys arrive; input holding only android gives it = 0x2, so
                // ios ends null.
                var it = 0
                while (!done) {
                    when(val index = decoder.decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> {
                            done = true
                        }
                        0 -> {
                            // The current value goes in as previousValue; a repeated key
                            // overwrites it and the bit stays set.
                            val prev = ios
                            ios = decoder.decodeNullableSerializableElement(descriptor, 0, String.serializer(), prev)
                            it = it or 0x1
                        }
                        1 -> {
                            val prev = android
                            android = decoder.decodeNullableSerializableElement(descriptor, 1, String.serializer(), prev)
                            it = it or 0x2
                        }
                        else -> {
                            // An index other than 0 or 1 fails the decode with
                            // SerializationException.
                            throw SerializationException("An unknown field for index $index")
                        }
                    }
                }
                seen = it
            }
            // The structure is closed before the object is built.
            decoder.endStructure(descriptor)
            return InstallationFileUrl(seen, ios, android)
        }

        override fun serialize(encoder: Encoder, value: InstallationFileUrl) {
            val output = encoder.beginStructure(descriptor)
            InstallationFileUrl.encodeSelf(value, output, descriptor)
            output.endStructure(descriptor)
        }

        /**
         * Must list one serializer per element in descriptor index order.
         */
        override fun childSerializers(): Array<KSerializer<*>> {
            return arrayOf(String.serializer().nullable, String.serializer().nullable)
        }
    }
}
