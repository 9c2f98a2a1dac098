/*
 * Sort-key selector returning a quote's raw cabin_key, so cabins order by key itself.
 */
package site.renvitor.trainticketmarket.data

object FetchCabinKey : Function1<RajaQuote, Comparable<*>?> {
    override fun invoke(quote: RajaQuote): Comparable<*>? {
        return quote.cabin_key
    }
}
