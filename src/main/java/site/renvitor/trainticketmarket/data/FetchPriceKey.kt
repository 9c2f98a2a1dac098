/*
 * Selector that yields a quote's price, the same key BuildQuotesPriceKey returns.
 */
package site.renvitor.trainticketmarket.data

object FetchPriceKey : Function1<RajaQuote, Comparable<*>?> {
    override fun invoke(quote: RajaQuote): Comparable<*>? {
        return quote.price
    }
}
