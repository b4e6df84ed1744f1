package model

import q4.IsoDateParser

@kotlinx.serialization.Serializable
abstract class CalendarEvent(
    var title: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    var location: String? = null,
) {

	var endMillis: Long = 0

	var startMillis: Long = 0

	var type: String? = null

	init {
		// A null startDate or endDate leaves the matching millis field at its default 0.
		startDate?.let { startMillis = IsoDateParser.instance.parse(it).toMillis() }

		endDate?.let { endMillis = IsoDateParser.instance.parse(it).toMillis() }

		// Always the concrete subclass name, also after deserialization
		type = this::class.simpleName
	}

}
