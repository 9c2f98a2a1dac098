/*
 * Orders quote pairs by the ascending price of their first element, ignoring the second element
 * entirely.
 */
package site.renvitor.trainticketmarket.home

import java.util.Comparator

import site.renvitor.trainticketmarket.data.RajaQuote

/** Cheapest quote first. */
internal class RequestDetailQuoteComparator2<T> : Comparator<Pair<RajaQuote, *>> {
    override fun compare(a: Pair<RajaQuote, *>, b: Pair<RajaQuote, *>): Int =
        compareValues(a.first.price, b.first.price)
}
