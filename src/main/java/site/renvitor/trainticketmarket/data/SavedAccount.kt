package site.renvitor.trainticketmarket.data

/** A signed-in account kept for multi-account switching. */
data class SavedAccount(
    val userId: Int,
    val role: String,
    val phone: String,
    val fullName: String,
    val token: String,
    val locale: String = "fa"
)
