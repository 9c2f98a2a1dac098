/*
 * Holds one fare quote for a cabin; every property has a default, so an instance can be built with
 * no arguments.
 */
package site.renvitor.trainticketmarket.data

data class RajaQuote(
    val cabin_key: String? = null,
    val label: String? = null,
    val price: Int = 0,
    val price_unit: String? = null,
    val currency: String? = null,
    val sample_train: String? = null,
    val departure_time: String? = null,
    val company: String? = null,
    val cabin_type: String? = null,
    val is_flex_max: Boolean = false
)
