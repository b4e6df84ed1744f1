/*
 * Defines a survey pack record, a subtype of CalendarEvent, together with a hand-written
 * kotlinx.serialization serializer for it. Decoding goes through Serializer.deserialize, which
 * reads up to 33 indexed elements into locals seeded with the constructor defaults and then calls
 * the constructor positionally. Encoding goes through Serializer.serialize, which opens a
 * structure and hands off to the companion's writeSelf. The element index is the shared contract:
 * the descriptor, childSerializers, both decode paths and writeSelf must all use the same index
 * for each property, with 0 to 6 belonging to the values passed to CalendarEvent. Value equality,
 * hashing and toString cover only the properties declared in this class.
 */
package model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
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
 * Points the plugin at the hand-written Serializer object instead of generating one, so any change
 * to the constructor parameters has to be repeated in the descriptor, childSerializers,
 * deserialize and writeSelf. The first seven parameters are only forwarded to CalendarEvent; the
 * rest are stored here, mostly private, and several carry non-null defaults that the serializer
 * mirrors.
 */
@Serializable(with = KmmSurveyPack.Serializer::class)
class KmmSurveyPack(
    objectId: String?,
    createdAt: String?,
    updatedAt: String?,
    className: String?,
    epochUpdated: Long,
    epochCreated: Long,
    klassName: String?,
    @SerialName("title")
    private val title2: String? = null,
    private val desc: String? = null,
    internal val packType: String? = null,
    private val toParticipants: List<String>? = null,
    private val availableForAll: Boolean = true,
    private val startAvailable: ParseDate? = null,
    @SerialName("endDate")
    private val endDate2: ParseDate? = null,
    private val campaign: KmmCampaign? = null,
    private val blockRedo: Boolean = false,
    private val isLive: Boolean = false,
    private val estTime: Int = 0,
    private val questionCount: Int = 0,
    private val sectionCount: Int = 0,
    private val unlockBySessionTime: Boolean = false,
    private val isDeleted: Boolean= false,

    private val localizedTitle: LocalizedStrings? = null,
    private val localizedDescription: LocalizedStrings? = null,
    private val profilePackType: String? = null,
    private val platform: String? = null,
    private val defaultLocale: String? = null,
    internal val localizedLocales: List<String>? = null,
    private val surveyScrollType: String? = "horizontalPaging",
    internal val triggerRule: TriggerRule? = null,

    private val isRequired: Boolean = true,
    private val ignoreSurveySequence: Boolean = false,

    internal val allowPrev: Boolean = false
) : CalendarEvent(objectId, createdAt, updatedAt, className, epochUpdated, epochCreated, klassName) {
    // Exposes the internal packType through a public function; it returns the stored value
    // unchanged, possibly null.
    fun getPackType() = packType
    // Public read of the internal locale list; null when the input had no localizedLocales element
    // or sent null for it.
    fun getLocalizedLocales() = localizedLocales

    // Public read of the internal trigger rule, null when none was decoded or passed.
    fun getTriggerRule() = triggerRule

    // Compares the 26 properties declared in this class one by one and returns at the first
    // difference. The values passed on to CalendarEvent, such as objectId or epochCreated, take no
    // part, so two packs that differ only in those compare equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A subclass instance also passes this check, since it tests with is rather than comparing
        // exact classes.
        if (other !is KmmSurveyPack) return false

        if (this.title2 != other.title2) return false
        if (this.desc != other.desc) return false
        if (this.packType != other.packType) return false
        if (this.toParticipants != other.toParticipants) return false
        if (this.availableForAll != other.availableForAll) return false
        // ParseDate here, and KmmCampaign, LocalizedStrings and TriggerRule below, are compared
        // with their own equals, so the result depends on how those types define equality.
        if (this.startAvailable != other.startAvailable) return false
        if (this.endDate2 != other.endDate2) return false
        if (this.campaign != other.campaign) return false
        if (this.blockRedo != other.blockRedo) return false
        if (this.isLive != other.isLive) return false
        if (this.estTime != other.estTime) return false
        if (this.questionCount != other.questionCount) return false
        if (this.sectionCount != other.sectionCount) return false
        if (this.unlockBySessionTime != other.unlockBySessionTime) return false
        if (this.isDeleted != other.isDeleted) return false
        if (this.localizedTitle != other.localizedTitle) return false
        if (this.localizedDescription != other.localizedDescription) return false
        if (this.profilePackType != other.profilePackType) return false
        if (this.platform != other.platform) return false
        if (this.defaultLocale != other.defaultLocale) return false
        // List equality is element by element in order, so the same locales listed in a different
        // order make the packs unequal.
        if (this.localizedLocales != other.localizedLocales) return false
        if (this.surveyScrollType != other.surveyScrollType) return false
        if (this.triggerRule != other.triggerRule) return false
        if (this.isRequired != other.isRequired) return false
        if (this.ignoreSurveySequence != other.ignoreSurveySequence) return false
        if (this.allowPrev != other.allowPrev) return false

        return true
    }

    // Folds the same 26 properties that equals checks, in the same order, with the multiply-by-31
    // pattern, so packs that compare equal get equal hashes.
    override fun hashCode(): Int {
        // hashCode on a nullable value is the Kotlin extension that yields 0 for null, so a null
        // title contributes 0 rather than throwing.
        var result = title2.hashCode()
        result = 31 * result + desc.hashCode()
        result = 31 * result + packType.hashCode()
        result = 31 * result + toParticipants.hashCode()
        result = 31 * result + availableForAll.hashCode()
        result = 31 * result + startAvailable.hashCode()
        result = 31 * result + endDate2.hashCode()
        result = 31 * result + campaign.hashCode()
        result = 31 * result + blockRedo.hashCode()
        result = 31 * result + isLive.hashCode()
        // Int fields are added as their own value, since an Int hashes to itself; for example
        // estTime 5 adds 5 after the multiply.
        result = 31 * result + estTime
        result = 31 * result + questionCount
        result = 31 * result + sectionCount
        result = 31 * result + unlockBySessionTime.hashCode()
        result = 31 * result + isDeleted.hashCode()
        result = 31 * result + localizedTitle.hashCode()
        result = 31 * result + localizedDescription.hashCode()
        result = 31 * result + profilePackType.hashCode()
        result = 31 * result + platform.hashCode()
        result = 31 * result + defaultLocale.hashCode()
        result = 31 * result + localizedLocales.hashCode()
        result = 31 * result + surveyScrollType.hashCode()
        result = 31 * result + triggerRule.hashCode()
        result = 31 * result + isRequired.hashCode()
        result = 31 * result + ignoreSurveySequence.hashCode()
        result = 31 * result + allowPrev.hashCode()
        return result
    }

    // Prints the private title2 and endDate2 under the labels title and endDate, and leaves out
    // every value passed to CalendarEvent.
    override fun toString(): String {
        return "KmmSurveyPack(title=$title2, desc=$desc, packType=$packType, toParticipants=$toParticipants, availableForAll=$availableForAll, startAvailable=$startAvailable, endDate=$endDate2, campaign=$campaign, blockRedo=$blockRedo, isLive=$isLive, estTime=$estTime, questionCount=$questionCount, sectionCount=$sectionCount, unlockBySessionTime=$unlockBySessionTime, isDeleted=$isDeleted, localizedTitle=$localizedTitle, localizedDescription=$localizedDescription, profilePackType=$profilePackType, platform=$platform, defaultLocale=$defaultLocale, localizedLocales=$localizedLocales, surveyScrollType=$surveyScrollType, triggerRule=$triggerRule, isRequired=$isRequired, ignoreSurveySequence=$ignoreSurveySequence, allowPrev=$allowPrev)"
    }


    // The object implements GeneratedSerializer, an internal kotlinx API, hence the opt-in; that
    // interface lets formats ask for childSerializers. Apart from the lazy holders it keeps no
    // state, so one instance serves every call.
    @OptIn(InternalSerializationApi::class)
    object Serializer : GeneratedSerializer<KmmSurveyPack> {
            // Serializers of the list elements, created on first use and indexed by element position
            val lazySerializers = arrayOfNulls<Lazy<KSerializer<List<String>>>>(33).also { arr ->
                arr[10] = lazy(LazyThreadSafetyMode.PUBLICATION) { toParticipantsSerializer() }
                // Only slots 10 and 27, the toParticipants and localizedLocales elements, are
                // filled; every other slot stays null, so a !! lookup at any other index would
                // throw. PUBLICATION mode lets concurrent first calls each build a serializer but
                // publishes a single result. Each holder wraps a serializer for the whole list,
                // not for its elements.
                arr[27] = lazy(LazyThreadSafetyMode.PUBLICATION) { localizedLocalesSerializer() }
            }

            /**
             * Builds a serializer for a whole list of non-null strings; callers add the nullable
             * wrapping where the element itself may be null.
             */
            private fun toParticipantsSerializer(): KSerializer<List<String>> {
                return ListSerializer(String.serializer())
            }

            /**
             * Same construction as toParticipantsSerializer, kept as its own factory so each lazy
             * slot has a separate initializer.
             */
            private fun localizedLocalesSerializer(): KSerializer<List<String>> {
                return ListSerializer(String.serializer())
            }
        /**
         * The order of the element calls fixes the indices used everywhere else: the n-th call is
         * index n, from objectId at 0 to allowPrev at 32. The serial name is a fixed string rather
         * than derived from this class, so moving or renaming the class leaves it unchanged. Every
         * element is marked optional, so a format may omit any key and decoding falls back to the
         * seeds in deserialize.
         */
        override val descriptor: SerialDescriptor =
                buildClassSerialDescriptor("io.lorralor.sharedmodule.model.KmmSurveyPack") {
                    // Indices 0 to 6 describe the values passed to CalendarEvent; their encoding
                    // happens in CalendarEvent.writeSelf, while this class decodes them itself in
                    // deserialize.
                    element("objectId", String.serializer().nullable.descriptor, isOptional = true)
                    element("createdAt", String.serializer().nullable.descriptor, isOptional = true)
                    element("updatedAt", String.serializer().nullable.descriptor, isOptional = true)
                    element("className", String.serializer().nullable.descriptor, isOptional = true)
                    // The two epoch values are plain Long, not nullable, so an explicit null in
                    // the input cannot be decoded into them.
                    element("epochUpdated", Long.serializer().descriptor, isOptional = true)
                    element("epochCreated", Long.serializer().descriptor, isOptional = true)
                    element("klassName", String.serializer().nullable.descriptor, isOptional = true)
                    // Index 7 is keyed title but feeds the title2 property; formats that write
                    // keys use this name, not the property name.
                    element("title", String.serializer().nullable.descriptor, isOptional = true)
                    element("desc", String.serializer().nullable.descriptor, isOptional = true)
                    element("packType", String.serializer().nullable.descriptor, isOptional = true)
                    element("toParticipants", ListSerializer(String.serializer()).nullable.descriptor, isOptional = true)
                    element("availableForAll", Boolean.serializer().descriptor, isOptional = true)
                    element("startAvailable", ParseDate.serializer().nullable.descriptor, isOptional = true)
                    // Index 13 is keyed endDate and feeds endDate2, the same renaming as title.
                    element("endDate", ParseDate.serializer().nullable.descriptor, isOptional = true)
                    element("campaign", KmmCampaign.serializer().nullable.descriptor, isOptional = true)
                    element("blockRedo", Boolean.serializer().descriptor, isOptional = true)
                    element("isLive", Boolean.serializer().descriptor, isOptional = true)
                    element("estTime", Int.serializer().descriptor, isOptional = true)
                    element("questionCount", Int.serializer().descriptor, isOptional = true)
                    element("sectionCount", Int.serializer().descriptor, isOptional = true)
                    element("unlockBySessionTime", Boolean.serializer().descriptor, isOptional = true)
                    element("isDeleted", Boolean.serializer().descriptor, isOptional = true)
                    element("localizedTitle", LocalizedStrings.serializer().nullable.descriptor, isOptional = true)
                    element("localizedDescription", LocalizedStrings.serializer().nullable.descriptor, isOptional = true)
                    element("profilePackType", String.serializer().nullable.descriptor, isOptional = true)
                    element("platform", String.serializer().nullable.descriptor, isOptional = true)
                    element("defaultLocale", String.serializer().nullable.descriptor, isOptional = true)
                    // Index 27 matches slot 27 of lazySerializers; inserting an element before it
                    // would require shifting that slot and the hard-coded indices in deserialize
                    // and writeSelf as well.
                    element("localizedLocales", ListSerializer(String.serializer()).nullable.descriptor, isOptional = true)
                    element("surveyScrollType", String.serializer().nullable.descriptor, isOptional = true)
                    element("triggerRule", TriggerRule.serializer().nullable.descriptor, isOptional = true)
                    element("isRequired", Boolean.serializer().descriptor, isOptional = true)
                    element("ignoreSurveySequence", Boolean.serializer().descriptor, isOptional = true)
                    element("allowPrev", Boolean.serializer().descriptor, isOptional = true)
                }

        /**
         * Returns one serializer per descriptor element in the same order, nullable wherever the
         * property is nullable. Reading the lazy values at 10 and 27 forces those list serializers
         * to be built on the first call.
         */
        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                Long.serializer(),
                Long.serializer(),
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                lazySerializers[10]!!.value.nullable,
                Boolean.serializer(),
                ParseDate.serializer().nullable,
                ParseDate.serializer().nullable,
                KmmCampaign.serializer().nullable,
                Boolean.serializer(),
                Boolean.serializer(),
                Int.serializer(),
                Int.serializer(),
                Int.serializer(),
                Boolean.serializer(),
                Boolean.serializer(),
                LocalizedStrings.serializer().nullable,
                LocalizedStrings.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                String.serializer().nullable,
                lazySerializers[27]!!.value.nullable,
                String.serializer().nullable,
                TriggerRule.serializer().nullable,
                Boolean.serializer(),
                Boolean.serializer(),
                Boolean.serializer()
        )

        /**
         * KmmSurveyPack has no type parameters, so there are no argument serializers to report.
         */
        override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

        /**
         * Reads a structure into 33 locals and calls the constructor only after endStructure, so
         * an exception thrown part way through decoding produces no pack at all.
         */
        override fun deserialize(decoder: Decoder): KmmSurveyPack {
            // Reads the descriptor property once into a local so every decode call below uses the
            // same instance.
            val descriptor = descriptor
            val compositeDecoder = decoder.beginStructure(descriptor)
            var objectId: String? = null
            var createdAt: String? = null
            var updatedAt: String? = null
            var className: String? = null
            // The epochs start at 0 because the constructor gives them no default, so an input
            // without epochUpdated or epochCreated yields 0.
            var epochUpdated: Long = 0
            var epochCreated: Long = 0
            var klassName: String? = null
            var title: String? = null
            var desc: String? = null
            var packType: String? = null
            var toParticipants: List<String>? = null
            // Starts at true to match the constructor default, so input that omits availableForAll
            // still yields true; isRequired below is seeded the same way.
            var availableForAll: Boolean = true
            var startAvailable: ParseDate? = null
            var endDate: ParseDate? = null
            var campaign: KmmCampaign? = null
            var blockRedo: Boolean = false
            var isLive: Boolean = false
            var estTime: Int = 0
            var questionCount: Int = 0
            var sectionCount: Int = 0
            var unlockBySessionTime: Boolean = false
            var isDeleted: Boolean = false
            var localizedTitle: LocalizedStrings? = null
            var localizedDescription: LocalizedStrings? = null
            var profilePackType: String? = null
            var platform: String? = null
            var defaultLocale: String? = null
            var localizedLocales: List<String>? = null
            // Seeded with the constructor default, so the indexed loop keeps horizontalPaging when
            // key 28 never appears.
            var surveyScrollType: String? = "horizontalPaging"
            var triggerRule: TriggerRule? = null
            var isRequired: Boolean = true
            var ignoreSurveySequence: Boolean = false
            var allowPrev: Boolean = false
            // decodeSequentially is true only for decoders that promise every element in
            // descriptor order. Those take the straight-line branch, while formats such as JSON,
            // which may omit or reorder keys, take the index loop.
            val seq = compositeDecoder.decodeSequentially()
            if (seq) {
                // On the sequential branch each element is read exactly once, so the previous
                // value passed is simply null.
                objectId = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, String.serializer(), null)
                createdAt = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, String.serializer(), null)
                updatedAt = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, String.serializer(), null)
                className = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, String.serializer(), null)
                // Primitive elements use the typed decode calls, which take no previous value.
                epochUpdated = compositeDecoder.decodeLongElement(descriptor, 4)
                epochCreated = compositeDecoder.decodeLongElement(descriptor, 5)
                klassName = compositeDecoder.decodeNullableSerializableElement(descriptor, 6, String.serializer(), null)
                title = compositeDecoder.decodeNullableSerializableElement(descriptor, 7, String.serializer(), null)
                desc = compositeDecoder.decodeNullableSerializableElement(descriptor, 8, String.serializer(), null)
                packType = compositeDecoder.decodeNullableSerializableElement(descriptor, 9, String.serializer(), null)
                // The !! cannot throw here because slot 10 is filled when lazySerializers is
                // created.
                toParticipants = compositeDecoder.decodeNullableSerializableElement(descriptor, 10, lazySerializers[10]!!.value, null)
                availableForAll = compositeDecoder.decodeBooleanElement(descriptor, 11)
                startAvailable = compositeDecoder.decodeNullableSerializableElement(descriptor, 12, ParseDate.serializer(), null)
                endDate = compositeDecoder.decodeNullableSerializableElement(descriptor, 13, ParseDate.serializer(), null)
                campaign = compositeDecoder.decodeNullableSerializableElement(descriptor, 14, KmmCampaign.serializer(), null)
                blockRedo = compositeDecoder.decodeBooleanElement(descriptor, 15)
                isLive = compositeDecoder.decodeBooleanElement(descriptor, 16)
                estTime = compositeDecoder.decodeIntElement(descriptor, 17)
                questionCount = compositeDecoder.decodeIntElement(descriptor, 18)
                sectionCount = compositeDecoder.decodeIntElement(descriptor, 19)
                unlockBySessionTime = compositeDecoder.decodeBooleanElement(descriptor, 20)
                isDeleted = compositeDecoder.decodeBooleanElement(descriptor, 21)
                localizedTitle = compositeDecoder.decodeNullableSerializableElement(descriptor, 22, LocalizedStrings.serializer(), null)
                localizedDescription = compositeDecoder.decodeNullableSerializableElement(descriptor, 23, LocalizedStrings.serializer(), null)
                profilePackType = compositeDecoder.decodeNullableSerializableElement(descriptor, 24, String.serializer(), null)
                platform = compositeDecoder.decodeNullableSerializableElement(descriptor, 25, String.serializer(), null)
                defaultLocale = compositeDecoder.decodeNullableSerializableElement(descriptor, 26, String.serializer(), null)
                localizedLocales = compositeDecoder.decodeNullableSerializableElement(descriptor, 27, lazySerializers[27]!!.value, null)
                // A sequential decode reads surveyScrollType unconditionally, so the
                // horizontalPaging seed is replaced by whatever the input holds, null included.
                surveyScrollType = compositeDecoder.decodeNullableSerializableElement(descriptor, 28, String.serializer(), null)
                triggerRule = compositeDecoder.decodeNullableSerializableElement(descriptor, 29, TriggerRule.serializer(), null)
                isRequired = compositeDecoder.decodeBooleanElement(descriptor, 30)
                ignoreSurveySequence = compositeDecoder.decodeBooleanElement(descriptor, 31)
                allowPrev = compositeDecoder.decodeBooleanElement(descriptor, 32)
            } else {
                // Asks the decoder for the next present element index and dispatches on it until
                // DECODE_DONE. Example: for a JSON object holding title A and isLive true, the
                // decoder yields 7, then 16, then DECODE_DONE, so title becomes A and isLive
                // becomes true, while every other local keeps its seed, surveyScrollType included.
                var loop = true
                while (loop) {
                    val element = compositeDecoder.decodeElementIndex(descriptor)
                    when (element) {
                        CompositeDecoder.DECODE_DONE -> loop = false
                        // Passing the current local as the previous value lets a decoder that
                        // supports merging combine a repeated element with the value already read;
                        // the result is reassigned either way.
                        0 -> objectId = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, String.serializer(), objectId)
                        1 -> createdAt = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, String.serializer(), createdAt)
                        2 -> updatedAt = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, String.serializer(), updatedAt)
                        3 -> className = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, String.serializer(), className)
                        4 -> epochUpdated = compositeDecoder.decodeLongElement(descriptor, 4)
                        5 -> epochCreated = compositeDecoder.decodeLongElement(descriptor, 5)
                        6 -> klassName = compositeDecoder.decodeNullableSerializableElement(descriptor, 6, String.serializer(), klassName)
                        7 -> title = compositeDecoder.decodeNullableSerializableElement(descriptor, 7, String.serializer(), title)
                        8 -> desc = compositeDecoder.decodeNullableSerializableElement(descriptor, 8, String.serializer(), desc)
                        9 -> packType = compositeDecoder.decodeNullableSerializableElement(descriptor, 9, String.serializer(), packType)
                        10 -> toParticipants = compositeDecoder.decodeNullableSerializableElement(descriptor, 10, lazySerializers[10]!!.value, toParticipants)
                        11 -> availableForAll = compositeDecoder.decodeBooleanElement(descriptor, 11)
                        12 -> startAvailable = compositeDecoder.decodeNullableSerializableElement(descriptor, 12, ParseDate.serializer(), startAvailable)
                        13 -> endDate = compositeDecoder.decodeNullableSerializableElement(descriptor, 13, ParseDate.serializer(), endDate)
                        14 -> campaign = compositeDecoder.decodeNullableSerializableElement(descriptor, 14, KmmCampaign.serializer(), campaign)
                        15 -> blockRedo = compositeDecoder.decodeBooleanElement(descriptor, 15)
                        16 -> isLive = compositeDecoder.decodeBooleanElement(descriptor, 16)
                        17 -> estTime = compositeDecoder.decodeIntElement(descriptor, 17)
                        18 -> questionCount = compositeDecoder.decodeIntElement(descriptor, 18)
                        19 -> sectionCount = compositeDecoder.decodeIntElement(descriptor, 19)
                        20 -> unlockBySessionTime = compositeDecoder.decodeBooleanElement(descriptor, 20)
                        21 -> isDeleted = compositeDecoder.decodeBooleanElement(descriptor, 21)
                        22 -> localizedTitle = compositeDecoder.decodeNullableSerializableElement(descriptor, 22, LocalizedStrings.serializer(), localizedTitle)
                        23 -> localizedDescription = compositeDecoder.decodeNullableSerializableElement(descriptor, 23, LocalizedStrings.serializer(), localizedDescription)
                        24 -> profilePackType = compositeDecoder.decodeNullableSerializableElement(descriptor, 24, String.serializer(), profilePackType)
                        25 -> platform = compositeDecoder.decodeNullableSerializableElement(descriptor, 25, String.serializer(), platform)
                        26 -> defaultLocale = compositeDecoder.decodeNullableSerializableElement(descriptor, 26, String.serializer(), defaultLocale)
                        27 -> localizedLocales = compositeDecoder.decodeNullableSerializableElement(descriptor, 27, lazySerializers[27]!!.value, localizedLocales)
                        28 -> surveyScrollType = compositeDecoder.decodeNullableSerializableElement(descriptor, 28, String.serializer(), surveyScrollType)
                        29 -> triggerRule = compositeDecoder.decodeNullableSerializableElement(descriptor, 29, TriggerRule.serializer(), triggerRule)
                        30 -> isRequired = compositeDecoder.decodeBooleanElement(descriptor, 30)
                        31 -> ignoreSurveySequence = compositeDecoder.decodeBooleanElement(descriptor, 31)
                        // Index 32 is the last valid one; any larger index, or any other value the
                        // decoder returns, reaches the else branch and throws
                        // SerializationException.
                        32 -> allowPrev = compositeDecoder.decodeBooleanElement(descriptor, 32)
                        else -> throw SerializationException("An unknown field for index $element")
                    }
                }
            }
            // endStructure must pair with the earlier beginStructure, and the pack is built only
            // after it returns.
            compositeDecoder.endStructure(descriptor)
            // Arguments are passed by position, so their order must match the constructor exactly;
            // the local title lands in title2 and endDate in endDate2 only because of where they
            // stand.
            return KmmSurveyPack(objectId, createdAt, updatedAt, className, epochUpdated, epochCreated, klassName, title, desc, packType, toParticipants, availableForAll, startAvailable, endDate, campaign, blockRedo, isLive, estTime, questionCount, sectionCount, unlockBySessionTime, isDeleted, localizedTitle, localizedDescription, profilePackType, platform, defaultLocale, localizedLocales, surveyScrollType, triggerRule, isRequired, ignoreSurveySequence, allowPrev)
        }

        /**
         * The structure is opened and closed here, while the element writes live in writeSelf,
         * which receives the already opened encoder.
         */
        override fun serialize(encoder: Encoder, value: KmmSurveyPack) {
            val descriptor = descriptor
            val compositeEncoder = encoder.beginStructure(descriptor)
            // The call must sit between beginStructure and endStructure, because writeSelf writes
            // elements into the open structure.
            writeSelf(value, compositeEncoder, descriptor)
            compositeEncoder.endStructure(descriptor)
        }
    }

    // Holds writeSelf inside the class body, which lets it read the private properties of self.
    companion object {

        /**
         * Writes elements 7 through 32 after the superclass part. Each element is emitted when the
         * encoder asks for defaults or when the value differs from its constructor default.
         * Example: with a Json instance that leaves encodeDefaults off, a pack that only sets
         * isLive true and questionCount 12 gets just those two elements from this method.
         */
        @JvmStatic
        internal fun writeSelf(self: KmmSurveyPack, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            // The superclass call comes first so its elements precede 7 to 32 in the output; a
            // sequential decoder reads them in exactly that order.
            CalendarEvent.writeSelf(self, output, serialDesc)
            // A null title equals its default, so it is skipped unless the encoder asks for
            // defaults.
            if (output.shouldEncodeElementDefault(serialDesc, 7) || self.title2 != null) output.encodeNullableSerializableElement(serialDesc, 7, String.serializer(), self.title2)
            if (output.shouldEncodeElementDefault(serialDesc, 8) || self.desc != null) output.encodeNullableSerializableElement(serialDesc, 8, String.serializer(), self.desc)
            if (output.shouldEncodeElementDefault(serialDesc, 9) || self.packType != null) output.encodeNullableSerializableElement(serialDesc, 9, String.serializer(), self.packType)
            if (output.shouldEncodeElementDefault(serialDesc, 10) || self.toParticipants != null) output.encodeNullableSerializableElement(serialDesc, 10, Serializer.lazySerializers[10]!!.value, self.toParticipants)
            // availableForAll defaults to true, so only false is written when defaults are
            // skipped; isRequired at index 30 follows the same rule.
            if (output.shouldEncodeElementDefault(serialDesc, 11) || self.availableForAll != true) output.encodeBooleanElement(serialDesc, 11, self.availableForAll)
            if (output.shouldEncodeElementDefault(serialDesc, 12) || self.startAvailable != null) output.encodeNullableSerializableElement(serialDesc, 12, ParseDate.serializer(), self.startAvailable)
            if (output.shouldEncodeElementDefault(serialDesc, 13) || self.endDate2 != null) output.encodeNullableSerializableElement(serialDesc, 13, ParseDate.serializer(), self.endDate2)
            if (output.shouldEncodeElementDefault(serialDesc, 14) || self.campaign != null) output.encodeNullableSerializableElement(serialDesc, 14, KmmCampaign.serializer(), self.campaign)
            if (output.shouldEncodeElementDefault(serialDesc, 15) || self.blockRedo != false) output.encodeBooleanElement(serialDesc, 15, self.blockRedo)
            if (output.shouldEncodeElementDefault(serialDesc, 16) || self.isLive != false) output.encodeBooleanElement(serialDesc, 16, self.isLive)
            // Zero is the default for the three Int fields, so estTime 0 is skipped while estTime
            // 1 is written.
            if (output.shouldEncodeElementDefault(serialDesc, 17) || self.estTime != 0) output.encodeIntElement(serialDesc, 17, self.estTime)
            if (output.shouldEncodeElementDefault(serialDesc, 18) || self.questionCount != 0) output.encodeIntElement(serialDesc, 18, self.questionCount)
            if (output.shouldEncodeElementDefault(serialDesc, 19) || self.sectionCount != 0) output.encodeIntElement(serialDesc, 19, self.sectionCount)
            if (output.shouldEncodeElementDefault(serialDesc, 20) || self.unlockBySessionTime != false) output.encodeBooleanElement(serialDesc, 20, self.unlockBySessionTime)
            if (output.shouldEncodeElementDefault(serialDesc, 21) || self.isDeleted != false) output.encodeBooleanElement(serialDesc, 21, self.isDeleted)
            if (output.shouldEncodeElementDefault(serialDesc, 22) || self.localizedTitle!= null) output.encodeNullableSerializableElement(serialDesc, 22, LocalizedStrings.serializer(), self.localizedTitle)
            if (output.shouldEncodeElementDefault(serialDesc, 23) || self.localizedDescription != null) output.encodeNullableSerializableElement(serialDesc, 23, LocalizedStrings.serializer(), self.localizedDescription)
            if (output.shouldEncodeElementDefault(serialDesc, 24) || self.profilePackType != null) output.encodeNullableSerializableElement(serialDesc, 24, String.serializer(), self.profilePackType)
            if (output.shouldEncodeElementDefault(serialDesc, 25) || self.platform != null) output.encodeNullableSerializableElement(serialDesc, 25, String.serializer(), self.platform)
            if (output.shouldEncodeElementDefault(serialDesc, 26) || self.defaultLocale != null) output.encodeNullableSerializableElement(serialDesc, 26, String.serializer(), self.defaultLocale)
            if (output.shouldEncodeElementDefault(serialDesc, 27) || self.localizedLocales != null) output.encodeNullableSerializableElement(serialDesc, 27, Serializer.lazySerializers[27]!!.value, self.localizedLocales)
            // Here null differs from the default horizontalPaging, so a null surveyScrollType is
            // written as an explicit null; if it were omitted, decoding would restore
            // horizontalPaging instead of null.
            if (output.shouldEncodeElementDefault(serialDesc, 28) || self.surveyScrollType != "horizontalPaging") output.encodeNullableSerializableElement(serialDesc, 28, String.serializer(), self.surveyScrollType)
            if (output.shouldEncodeElementDefault(serialDesc, 29) || self.triggerRule != null) output.encodeNullableSerializableElement(serialDesc, 29, TriggerRule.serializer(), self.triggerRule)
            if (output.shouldEncodeElementDefault(serialDesc, 30) || self.isRequired != true) output.encodeBooleanElement(serialDesc, 30, self.isRequired)
            if (output.shouldEncodeElementDefault(serialDesc, 31) || self.ignoreSurveySequence != false) output.encodeBooleanElement(serialDesc, 31, self.ignoreSurveySequence)
            // Index 32 is the last element, matching the descriptor's 33 entries.
            if (output.shouldEncodeElementDefault(serialDesc, 32) || self.allowPrev != false) output.encodeBooleanElement(serialDesc, 32, self.allowPrev)
        }
    }


}
