/*
 * One contest standings row; each field defaults to zero, null or false.
 */
package site.renvitor.trainticketmarket.data

data class ContestLeaderOut(
    val rank: Int = 0,
    val name: String? = null,
    val points: Int = 0,
    val prize: Int = 0,
    val is_me: Boolean = false,
)
