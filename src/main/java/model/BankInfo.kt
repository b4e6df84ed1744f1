/*
 * Holds a bank's name and logo on top of the CalendarEvent fields, with a custom
 * kotlinx.serialization serializer. The serializer describes ten elements: indices 0–6 are the
 * inherited fields and 7–9 are bankName, bankLogoImage and bankLogoUrl. deserialize reads the
 * elements into locals and records each one it meets as bit (1 shl index) in seen. It then hands
 * seen to the constructor, which keeps only the fields whose bit is set. serialize opens a
 * structure and lets encodeSelf write the inherited part through CalendarEvent.writeSelf and then
 * this class's three elements before closing it.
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

@Serializable(with = BankInfo.BankInfoSerializer::class)
class BankInfo: CalendarEvent {
    /**
     * All three fields are set only in the constructor; bankLogoUrl is a var but is not reassigned
     * after construction here.
     */
    private val bankName: String?
    private val bankLogoImage: LogoImage?
    private var bankLogoUrl: String?

    constructor(seen: Int, objectId: String?, createdAt: String?, updatedAt: String?, className: String?, epochUpdated: Long, epochCreated: Long, klassName: String?, bankName: String?, bankLogoImage: LogoImage?, bankLogoUrl: String?): super(seen, objectId, createdAt, updatedAt, className, epochUpdated, epochCreated, klassName) {
        // seen is the presence mask built in deserialize and is passed unchanged to super, whose
        // elements sit on bits 0x1–0x40; bits 0x80, 0x100 and 0x200 belong to bankName,
        // bankLogoImage and bankLogoUrl, and a clear bit turns the passed value into null. For
        // example, seen = 0x180 keeps bankName and bankLogoImage and nulls bankLogoUrl.
        if(seen and 0x80 == 0) {
            this.bankName = null
        } else {
            this.bankName = bankName
        }
        if(seen and 0x100 == 0) {
            this.bankLogoImage = null
        } else {
            this.bankLogoImage = bankLogoImage
        }
        if(seen and 0x200 == 0) {
            this.bankLogoUrl = null
        } else {
            this.bankLogoUrl = bankLogoUrl
        }
        // Runs after the bit checks, so bankLogoUrl always ends as bankLogoImage's imageUrl, or
        // null when there is no image, whatever was decoded for element 9; e.g. seen = 0x300 with
        // a null bankLogoImage still gives bankLogoUrl = null.
        this.bankLogoUrl = this.bankLogoImage?.imageUrl
    }

    companion object {
        /**
         * Writes into a structure the caller has already begun with the same descriptor and must
         * end afterwards; the inherited elements go first, then indices 7–9.
         */
        @JvmStatic
        fun encodeSelf(self: BankInfo, output: CompositeEncoder, serializerDesc: SerialDescriptor) {
            CalendarEvent.writeSelf(self, output, serializerDesc)
            // An element is written only when it is non-null or shouldEncodeElementDefault says
            // defaults are wanted, so with defaults off a null bankName emits no key and decodes
            // back with its bit clear.
            if (output.shouldEncodeElementDefault(serializerDesc, 7) || self.bankName != null) output.encodeNullableSerializableElement(serializerDesc, 7, String.serializer(), self.bankName)
            if (output.shouldEncodeElementDefault(serializerDesc, 8) || self.bankLogoImage != null) output.encodeNullableSerializableElement(serializerDesc, 8, LogoImage.serializer(), self.bankLogoImage)
            if (output.shouldEncodeElementDefault(serializerDesc, 9) || self.bankLogoUrl != null) output.encodeNullableSerializableElement(serializerDesc, 9, String.serializer(), self.bankLogoUrl)
        }
    }

    /**
     * Compares only bankName and bankLogoImage; bankLogoUrl and the inherited fields are not
     * looked at, and hashCode uses the same two fields so equal objects hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BankInfo) return false

        if (bankName != other.bankName) return false
        if (bankLogoImage != other.bankLogoImage) return false

        return true
    }

    override fun hashCode(): Int {
        // Null counts as 0, so an instance with both fields null hashes to 31 * 0 + 0 = 0.
        var result = bankName?.hashCode() ?: 0
        result = 31 * result + (bankLogoImage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "KmmBankInfo(bankName=$bankName, bankLogoImage=$bankLogoImage)"
    }

    object BankInfoSerializer : GeneratedSerializer<BankInfo> {
        /**
         * Element order fixes the index used in encodeSelf, deserialize and childSerializers:
         * position i here is index i and bit 1 shl i in seen. Every element is optional, so any
         * key may be missing from the input.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("io.lorralor.sharedmodule.model.KmmBankInfo") {
            element("objectId", String.serializer().nullable.descriptor, isOptional = true)
            element("createdAt", String.serializer().nullable.descriptor, isOptional = true)
            element("updatedAt", String.serializer().nullable.descriptor, isOptional = true)
            element("className", String.serializer().nullable.descriptor, isOptional = true)
            element("epochUpdated", Long.serializer().descriptor, isOptional = true)
            element("epochCreated", Long.serializer().descriptor, isOptional = true)
            element("klassName", String.serializer().nullable.descriptor, isOptional = true)
            element("bankName", String.serializer().nullable.descriptor, isOptional = true)
            element("bankLogoImage", LogoImage.serializer().nullable.descriptor, isOptional = true)
            element("bankLogoUrl", String.serializer().nullable.descriptor, isOptional = true)
        }

        override fun deserialize(decoder: Decoder): BankInfo {
            val decoder = decoder.beginStructure(descriptor)
            var objectId: String? = null
            var createdAt: String? = null
            var updatedAt: String? = null
            var className: String? = null
            // Long locals start at 0, not null; when absent they reach the constructor as 0 with
            // their bit clear.
            var epochUpdated: Long = 0
            var epochCreated: Long = 0
            var klassName: String? = null
            var bankName: String? = null
            var bankLogoImage: LogoImage? = null
            var bankLogoUrl: String? = null
            var seen = 0
            // Sequential mode reads all ten elements in index order without keys, so every bit
            // counts as set: 1023 is 0x3FF, bits 0 through 9.
            if(decoder.decodeSequentially()) {
                objectId = decoder.decodeNullableSerializableElement(descriptor, 0, String.serializer(), null)
                createdAt = decoder.decodeNullableSerializableElement(descriptor, 1, String.serializer(), null)
                updatedAt = decoder.decodeNullableSerializableElement(descriptor, 2, String.serializer(), null)
                className = decoder.decodeNullableSerializableElement(descriptor, 3, String.serializer(), null)
                epochUpdated = decoder.decodeLongElement(descriptor, 4)
                epochCreated = decoder.decodeLongElement(descriptor, 5)
                klassName = decoder.decodeNullableSerializableElement(descriptor, 6, String.serializer(), null)
                bankName = decoder.decodeNullableSerializableElement(descriptor, 7, String.serializer(), null)
                bankLogoImage = decoder.decodeNullableSerializableElement(descriptor, 8, LogoImage.serializer(), null)
                bankLogoUrl = decoder.decodeNullableSerializableElement(descriptor, 9, String.serializer(), null)
                seen = 1023
            } else {
                // Keyed mode takes indices in any order until DECODE_DONE; the current value is
                // passed as previousValue, so a repeated key replaces it and its bit simply stays
                // set. Example: only keys 5 and 7 give seen = 0x20 or 0x80 = 0xA0.
                loop@while(true) {
                    when(val index = decoder.decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> {
                            break@loop
                        }
                        0 -> {
                            objectId = decoder.decodeNullableSerializableElement(descriptor, 0, String.serializer(), objectId)
                            seen = seen.or(0x1)
                        }
                        1 -> {
                            createdAt = decoder.decodeNullableSerializableElement(descriptor, 1, String.serializer(), createdAt)
                            seen = seen.or(0x2)
                        }
                        2 -> {
                            updatedAt = decoder.decodeNullableSerializableElement(descriptor, 2, String.serializer(), updatedAt)
                            seen = seen.or(0x4)
                        }
                        3 -> {
                            className = decoder.decodeNullableSerializableElement(descriptor, 3, String.serializer(), className)
                            seen = seen.or(0x8)
                        }
                        4 -> {
                            epochUpdated = decoder.decodeLongElement(descriptor, 4)
                            seen = seen.or(0x10)
                        }
                        5 -> {
                            epochCreated = decoder.decodeLongElement(descriptor, 5)
                            seen = seen.or(0x20)
                        }
                        6 -> {
                            klassName = decoder.decodeNullableSerializableElement(descriptor, 6, String.serializer(), klassName)
                            seen = seen.or(0x40)
                        }
                        7 -> {
                            bankName = decoder.decodeNullableSerializableElement(descriptor, 7, String.serializer(), bankName)
                            seen = seen.or(0x80)
                        }
                        8 -> {
                            bankLogoImage = decoder.decodeNullableSerializableElement(descriptor, 8, LogoImage.serializer(), bankLogoImage)
                            seen = seen.or(0x100)
                        }
                        9 -> {
                            bankLogoUrl = decoder.decodeNullableSerializableElement(descriptor, 9, String.serializer(), bankLogoUrl)
                            seen = seen.or(0x200)
                        }
                        else -> {
                            // Any index outside 0–9 aborts the whole decode.
                            throw SerializationException("An unknown field for index $index")
                        }
                    }
                }
            }

            // The structure is closed before the object is built, on both branches.
            decoder.endStructure(descriptor)
            return BankInfo(seen, objectId, createdAt, updatedAt, className, epochUpdated, epochCreated, klassName, bankName, bankLogoImage, bankLogoUrl)
        }

        override fun serialize(encoder: Encoder, value: BankInfo) {
            // encodeSelf needs an open CompositeEncoder, so begin and end wrap it here.
            val output = encoder.beginStructure(descriptor)
            BankInfo.encodeSelf(value, output, descriptor)
            output.endStructure(descriptor)
        }

        /**
         * Must hold one serializer per descriptor element, in the same index order and with the
         * same nullability.
         */
        override fun childSerializers(): Array<KSerializer<*>> {
            return arrayOf(String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, Long.serializer(), Long.serializer(), String.serializer().nullable, String.serializer().nullable, LogoImage.serializer().nullable, String.serializer().nullable)
        }
    }
}
