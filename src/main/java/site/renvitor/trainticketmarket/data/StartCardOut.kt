/*
 * Immutable value type whose every field has a default, so an instance built with no arguments
 * reports ok as false and leaves each amount, card, message and flag field null.
 */
package site.renvitor.trainticketmarket.data

data class StartCardOut(
    val ok: Boolean = false,
    val deposit_amount: Double? = null,
    val unique_amount: Double? = null,
    val amount: Double? = null,
    val base_amount: Double? = null,
    val card_number: String? = null,
    val card_owner: String? = null,
    val holder_name: String? = null,
    val copy_deposit_amount: String? = null,
    val copy_card_number: String? = null,
    val customer_message: String? = null,
    val auto_approved: Boolean? = null,
    val confirmed: Boolean? = null,
    val is_unique: Boolean? = null,
    val status_fa: String? = null,
)
