package date

import java.time.OffsetDateTime

/** Reads ISO-8601 date-times such as Parse's "2024-05-01T10:00:00.000Z". */
object IsoDateParser {
    class ParsedDate(private val millis: Long) {
        /** Milliseconds since the epoch. */
        fun toEpoch(): Long = millis
    }

    fun parse(iso: String): ParsedDate = ParsedDate(OffsetDateTime.parse(iso).toInstant().toEpochMilli())
}
