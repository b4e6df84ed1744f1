/*
 * Builds an error record holding a code (200 by default) and a message, plus user, participant and
 * campaign context that is filled in from the current session when the object is built, and an
 * optional function name with a JSON form of shortened call parameters. A hand-written kotlinx
 * serializer writes and reads all ten fields by index and leaves out fields still at their
 * defaults. The descriptor, childSerializers, writeSelf and deserialize must keep the same index
 * order. Equality, hashing and the string form use only code and error. The opt-in is needed
 * because the serializer implements the internal GeneratedSerializer interface.
 */
@file:OptIn(InternalSerializationApi::class)

package model

import app.cloud.AppConfig
import app.cloud.ParseCloud
import app.cloud.ParticipantStore
import app.cloud.ThinkerDataManager
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor

/**
 * Tied to the custom serializer below, so adding or reordering a constructor property means
 * updating the descriptor, childSerializers, writeSelf and deserialize together.
 */
@Serializable(with = _ParseError.ParseErrorSerializer::class)
class _ParseError(
    val code:Int = 200,
    val error:String? = null,
    private var userId:String? = null,
    private var screenName:String? = null,
    private var participantId:String? = null,
    private var participantName:String? = null,
    private var campaignId:String? = null,
    private var campaignName:String? = null,
    private var params:String? = null,
    private var functionName:String? = null
) {
    /**
     * Runs after the constructor arguments are stored, so userId, screenName, participantId and
     * participantName always take the current session values, null included, even when a caller or
     * the deserializer passed others.
     */
    init {
        this.userId = AppConfig.user?.title
        this.screenName = AppConfig.user?.screenName
        this.participantId = AppConfig.user?.title
        this.participantName = ParticipantStore.current()?.screenName

        // A set test campaign wins over the lookup; if none is set and no campaign is found for
        // participantId, campaignId and campaignName keep the values passed to the constructor.
        val testCampaignId = AppConfig.testCampaignId
        if (testCampaignId != null) {
            this.campaignId = testCampaignId
            this.campaignName = ParticipantStore.current()?.campaign?.getDisplayName()
        } else {
            // participantId was just set to the user's title, so the campaign is looked up by that
            // title.
            val campaign = ThinkerDataManager.findCampaignById(this.participantId)
            if (campaign != null) {
                this.campaignId = campaign.id
                this.campaignName = campaign.getDisplayName()
            }
        }
    }

    /**
     * Overwrites any earlier functionName and params; a null map gives a null map to toJsonObject,
     * and a null result leaves params null.
     */
    fun setFunctionAndParams(functionName:String?, params:Map<String, Any?>?) {
        this.functionName = functionName

        // Only String values are shortened; slice(0..30) keeps 31 characters, so a 40-character
        // string becomes its first 31 characters followed by "... [truncated]", while a
        // 30-character string is kept whole.
        val truncatedParams = params?.mapValues { (_, value) ->
            if (value is String && value.length > 30) value.slice(0..30) + "... [truncated]" else value
        }
        this.params = ParseCloud.toJsonObject(truncatedParams)?.toString()
    }

    /**
     * Context fields are ignored, so two errors with the same code and message are equal even if
     * they came from different users or campaigns.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is _ParseError) return false
        return (
            code == other.code &&
            error == other.error
        )
    }

    /**
     * Uses the same two fields as equals so equal objects hash alike; for example, code 141 with a
     * null error gives 31 * 141 = 4371.
     */
    override fun hashCode(): Int {
        var result = 31 * code
        result += error?.hashCode() ?: 0
        return result
    }

    /**
     * Private context fields are left out, so they never show up where this object is logged as a
     * string.
     */
    override fun toString(): String {
        return "_ParseError(code=$code, error=$error)"
    }

    companion object {
        @JvmStatic
        fun writeSelf(self: _ParseError, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            // Each element is written only if the format asks for defaults or the value differs
            // from its default (200 for code, null for the rest); with defaults off, code 200 and
            // a null error produce no output for those two elements.
            if (output.shouldEncodeElementDefault(serialDesc, 0) || self.code != 200) output.encodeIntElement(serialDesc, 0, self.code)
            if (output.shouldEncodeElementDefault(serialDesc, 1) || self.error != null) output.encodeNullableSerializableElement(serialDesc, 1, String.serializer(), self.error)
            if (output.shouldEncodeElementDefault(serialDesc, 2) || self.userId != null) output.encodeNullableSerializableElement(serialDesc, 2, String.serializer(), self.userId)
            if (output.shouldEncodeElementDefault(serialDesc, 3) || self.screenName != null) output.encodeNullableSerializableElement(serialDesc, 3, String.serializer(), self.screenName)
            if (output.shouldEncodeElementDefault(serialDesc, 4) || self.participantId != null) output.encodeNullableSerializableElement(serialDesc, 4, String.serializer(), self.participantId)
            if (output.shouldEncodeElementDefault(serialDesc, 5) || self.participantName != null) output.encodeNullableSerializableElement(serialDesc, 5, String.serializer(), self.participantName)
            if (output.shouldEncodeElementDefault(serialDesc, 6) || self.campaignId != null) output.encodeNullableSerializableElement(serialDesc, 6, String.serializer(), self.campaignId)
            if (output.shouldEncodeElementDefault(serialDesc, 7) || self.campaignName != null) output.encodeNullableSerializableElement(serialDesc, 7, String.serializer(), self.campaignName)
            if (output.shouldEncodeElementDefault(serialDesc, 8) || self.params != null) output.encodeNullableSerializableElement(serialDesc, 8, String.serializer(), self.params)
            if (output.shouldEncodeElementDefault(serialDesc, 9) || self.functionName != null) output.encodeNullableSerializableElement(serialDesc, 9, String.serializer(), self.functionName)
        }
    }

    internal object ParseErrorSerializer : GeneratedSerializer<_ParseError> {
        /**
         * Element indices here (code 0, then the nine strings 1 to 9 in list order) are the ones
         * writeSelf and deserialize use; every element is optional, so input may omit any of them.
         */
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("io.lorralor.sharedmodule.model._ParseError") {
                element("code", Int.serializer().descriptor, isOptional = true)
                for (name in listOf("error", "userId", "screenName", "participantId", "participantName", "campaignId", "campaignName", "params", "functionName"))
                    element(name, String.serializer().nullable.descriptor, isOptional = true)
            }

        /**
         * Must list one serializer per descriptor element in the same index order.
         */
        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
            Int.serializer(),
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable
        )

        override fun deserialize(decoder: Decoder): _ParseError {
            val dec = decoder.beginStructure(descriptor)
            // code falls back to 200 when it is absent from the input
            var code: Int = 200; var error: String? = null; var userId: String? = null; var screenName: String? = null
            var participantId: String? = null; var participantName: String? = null; var campaignId: String? = null
            var campaignName: String? = null; var params: String? = null; var functionName: String? = null
            // Formats that promise every element in order take this path and read all ten in turn
            // without looking up indices.
            if (dec.decodeSequentially()) {
                code = dec.decodeIntElement(descriptor, 0)
                error = dec.decodeNullableSerializableElement(descriptor, 1, String.serializer(), null)
                userId = dec.decodeNullableSerializableElement(descriptor, 2, String.serializer(), null)
                screenName = dec.decodeNullableSerializableElement(descriptor, 3, String.serializer(), null)
                participantId = dec.decodeNullableSerializableElement(descriptor, 4, String.serializer(), null)
                participantName = dec.decodeNullableSerializableElement(descriptor, 5, String.serializer(), null)
                campaignId = dec.decodeNullableSerializableElement(descriptor, 6, String.serializer(), null)
                campaignName = dec.decodeNullableSerializableElement(descriptor, 7, String.serializer(), null)
                params = dec.decodeNullableSerializableElement(descriptor, 8, String.serializer(), null)
                functionName = dec.decodeNullableSerializableElement(descriptor, 9, String.serializer(), null)
            } else {
                // Otherwise elements come in any order; -1 ends the loop, and each nullable read
                // gets the value seen so far as its previous value.
                while (true) {
                    when (val index = dec.decodeElementIndex(descriptor)) {
                        0 -> code = dec.decodeIntElement(descriptor, 0)
                        1 -> error = dec.decodeNullableSerializableElement(descriptor, 1, String.serializer(), error)
                        2 -> userId = dec.decodeNullableSerializableElement(descriptor, 2, String.serializer(), userId)
                        3 -> screenName = dec.decodeNullableSerializableElement(descriptor, 3, String.serializer(), screenName)
                        4 -> participantId = dec.decodeNullableSerializableElement(descriptor, 4, String.serializer(), participantId)
                        5 -> participantName = dec.decodeNullableSerializableElement(descriptor, 5, String.serializer(), participantName)
                        6 -> campaignId = dec.decodeNullableSerializableElement(descriptor, 6, String.serializer(), campaignId)
                        7 -> campaignName = dec.decodeNullableSerializableElement(descriptor, 7, String.serializer(), campaignName)
                        8 -> params = dec.decodeNullableSerializableElement(descriptor, 8, String.serializer(), params)
                        9 -> functionName = dec.decodeNullableSerializableElement(descriptor, 9, String.serializer(), functionName)
                        -1 -> break
                        else -> throw SerializationException("An unknown field for index $index")
                    }
                }
            }
            // The structure is closed before the object is built, so a format that checks for
            // leftover input does so first.
            dec.endStructure(descriptor)
            // The constructor's init block then runs, so the decoded session fields are replaced
            // as described there; only code, error, params and functionName are always kept as
            // decoded.
            return _ParseError(code, error, userId, screenName, participantId, participantName, campaignId, campaignName, params, functionName)
        }

        /**
         * Writing goes through writeSelf between beginStructure and endStructure, so the
         * skip-defaults rule there also applies here.
         */
        override fun serialize(encoder: Encoder, value: _ParseError) {
            val output = encoder.beginStructure(descriptor)
            Companion.writeSelf(value, output, descriptor)
            output.endStructure(descriptor)
        }
    }
}
