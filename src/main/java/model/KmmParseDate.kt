package model

import date.IsoDateParser
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmParseDate")
data class KmmParseDate(val iso: String? = null) {
    /**
     * Stays 0 when iso is null and no epoch value was decoded.
     */
    var epoch: Long = 0

    // The ISO string, when present, overrides any decoded epoch value.
    init {
        iso?.let {
            val epochFromIso = IsoDateParser.parse(it).toEpoch()
            epoch = epochFromIso
        }
    }

    companion object
}
