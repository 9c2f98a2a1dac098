/*
 * Carries a fee breakdown: per-passenger rates, fee totals, the overall amount and flags for two
 * hurry levels.
 */
package site.renvitor.trainticketmarket.data

/**
 * Every field has a default, with pax starting at one.
 */
data class FeePreview(
    val pax: Int = 1,
    val fee_per_passenger: Int = 0,
    val priority_fee_per_passenger: Int = 0,
    val hurry_fee_per_passenger: Int = 0,
    val very_hurry_fee_per_passenger: Int = 0,
    val platform_fee: Int = 0,
    val priority_fee: Int = 0,
    val hurry_fee: Int = 0,
    val very_hurry_fee: Int = 0,
    val total_fees: Int = 0,
    val total_amount: Int = 0,
    val is_hurry: Boolean = false,
    val is_very_hurry: Boolean = false,
)
