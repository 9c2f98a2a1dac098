/*
 * Bundles wallet amounts, platform card details, the user's cards and several record lists into
 * one immutable value.
 */
package site.renvitor.trainticketmarket.data

/**
 * Every property has a default, so WalletHome() yields zero amounts, null card fields and empty
 * lists; available is stored as given, not computed from balance or locked.
 */
data class WalletHome(
    val balance: Int = 0,
    val locked: Int = 0,
    val available: Int = 0,
    val guarantee_locked: Int = 0,
    val unreleased: Int = 0,
    val withdraw_min_amount: Int = 0,
    val seller_points: Int = 0,
    val platform_card_number: String? = null,
    val platform_card_owner: String? = null,
    val platform_card_sheba: String? = null,
    val cards: List<WalletCard> = emptyList(),
    val deposits: List<Map<String, Any>> = emptyList(),
    val withdraws: List<Map<String, Any>> = emptyList(),
    val transactions: List<WalletTx> = emptyList(),
    val profile: Map<String, Any>? = null,
)
