/*
 * Nested in ContestOut.previous; month and title default to null, prizes and winners to empty
 * lists.
 */
package site.renvitor.trainticketmarket.data

data class ContestPreviousOut(
    val month: String? = null,
    val title: String? = null,
    val prizes: List<Int> = emptyList(),
    val winners: List<ContestLeaderOut> = emptyList(),
)
