/*
 * Bundles an ok flag, optional error text, quotes, currency and source, all defaulted.
 */
package site.renvitor.trainticketmarket.data

data class RajaQuotesOut(
    val ok: Boolean = false,
    val error: String? = null,
    val quotes: List<RajaQuote> = emptyList(),
    val currency: String? = null,
    val source: String? = null
)
