/*
 * Immutable ranking entry: its numbers default to zero, is_me to false, and both names to null.
 */
package site.renvitor.trainticketmarket.data

data class TopSellerOut(
    val rank: Int = 0,
    val user_id: Int = 0,
    val name: String? = null,
    val agency_name: String? = null,
    val points: Int = 0,
    val is_me: Boolean = false,
)
