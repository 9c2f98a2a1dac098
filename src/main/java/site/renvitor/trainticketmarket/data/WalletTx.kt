/*
 * Holds one wallet transaction as plain immutable values: amounts, lock change, texts, status,
 * tracking code, fee split and route, with no logic of its own.
 */
package site.renvitor.trainticketmarket.data

/**
 * Every property has a default, so the class can be built with no arguments. Id and the three
 * amount fields start at 0, and the rest start at null.
 */
data class WalletTx(
    val id: Int = 0,
    val amount: Int = 0,
    val locked_delta: Int = 0,
    val display_amount: Int = 0,
    val reason: String? = null,
    val title: String? = null,
    val note: String? = null,
    val summary: String? = null,
    val status: String? = null,
    val status_fa: String? = null,
    val unique_code: String? = null,
    val tracking_code_label: String? = null,
    val created_at: String? = null,
    val ticket_amount: Int? = null,
    val fee_amount: Int? = null,
    val seller_fee_part: Int? = null,
    val platform_fee_part: Int? = null,
    val total_amount: Int? = null,
    val origin: String? = null,
    val destination: String? = null,
)
