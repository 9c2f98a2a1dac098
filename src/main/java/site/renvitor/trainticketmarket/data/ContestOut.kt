package site.renvitor.trainticketmarket.data

/**
 * Lists default to empty, and status is the only String property with a non-null default, "active".
 */
data class ContestOut(
    val enabled: Boolean = false,
    val title: String? = null,
    val month: String? = null,
    val status: String? = "active",
    val prizes: List<Int> = emptyList(),
    val leaders: List<ContestLeaderOut> = emptyList(),
    val winners: List<ContestLeaderOut> = emptyList(),
    val previous: ContestPreviousOut? = null,
    val my_points: Int = 0,
    val my_prev_points: Int = 0,
    val my_prev_rank: Int = 0,
)
