/*
 * Holds a withdrawal amount and a card id, which defaults to 0.
 */
package site.renvitor.trainticketmarket.data

data class WithdrawBody(
    val amount: Int,
    val card_id: Int = 0,
)
