/*
 * Sort-key selector that maps a quote to its price as a nullable Comparable.
 */
package site.renvitor.trainticketmarket.data

object BuildQuotesPriceKey : Function1<RajaQuote, Comparable<*>?> {
    override fun invoke(quote: RajaQuote): Comparable<*>? {
        return quote.price
    }
}
