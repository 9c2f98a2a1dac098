package site.renvitor.trainticketmarket.data

/**
 * Unlisted cabins get rank 9, so order map values must stay below 9.
 */
internal class BuildQuotesCabinOrderKey(
    private val order: Map<String, Int>
) : Function1<RajaQuote, Comparable<*>?> {
    override fun invoke(quote: RajaQuote): Comparable<*>? {
        // Cabins missing from the order map sort last
        return order[quote.cabin_key] ?: 9
    }
}
