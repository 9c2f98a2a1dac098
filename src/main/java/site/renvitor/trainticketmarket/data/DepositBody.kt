/*
 * Describes a deposit; only amount is required, and the other fields have defaults.
 */
package site.renvitor.trainticketmarket.data

data class DepositBody(
    val amount: Int,
    val card_id: Int = 0,
    val transfer_ref: String = "",
    val receipt_note: String = ""
)
