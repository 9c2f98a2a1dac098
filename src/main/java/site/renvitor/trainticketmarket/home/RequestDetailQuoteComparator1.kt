/*
 * Orders quote pairs by the ascending price of their first element; the second element never
 * affects the order.
 */
package site.renvitor.trainticketmarket.home

import java.util.Comparator

import site.renvitor.trainticketmarket.data.RajaQuote

/** Cheapest quote first. */
internal class RequestDetailQuoteComparator1<T> : Comparator<Pair<RajaQuote, *>> {
    /**
     * Only the price of each pair's first element is compared, so the second element plays no part
     * in the order.
     */
    override fun compare(a: Pair<RajaQuote, *>, b: Pair<RajaQuote, *>): Int =
        compareValues(a.first.price, b.first.price)
}
