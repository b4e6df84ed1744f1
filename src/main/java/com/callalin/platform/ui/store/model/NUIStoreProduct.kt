package com.callalin.platform.ui.store.model

/** A product as the host sees it: the store's validity with the server catalogue's text and price. */
class NUIStoreProduct(
    val id: String,
    val type: NUIProductType,
    val valid: Boolean,
    val localizedTitle: String = "",
    val localizedDescription: String = "",
    val localizedPrice: String = "",
    val priceAmountMicros: Long = 0,
    val priceCurrencyCode: String = "",
    val subscriptionPeriod: Period? = null,
    val subscriptionIntroductory: Map<NUIPaymentMode, Discount>? = null,
) {
    enum class PeriodUnit { Day, Week, Month, Year }

    class Period(val numberOfPeriods: Int, val unit: PeriodUnit) {
        companion object {
            /** Reads an ISO-8601 period such as "P1M" or "P7D"; null when empty or unreadable. */
            fun parse(iso: String): Period? {
                val match = Regex("^P(\\d+)([DWMY])$").matchEntire(iso) ?: return null
                val unit = when (match.groupValues[2]) {
                    "D" -> PeriodUnit.Day
                    "W" -> PeriodUnit.Week
                    "M" -> PeriodUnit.Month
                    else -> PeriodUnit.Year
                }
                return Period(match.groupValues[1].toInt(), unit)
            }
        }
    }

    class Price(val localizedPrice: String, val priceAmountMicros: Long, val priceCurrencyCode: String)

    class Discount(val period: Period, val cycles: Int, val price: Price?)
}
