/*
 * Holds payment settings as one immutable value, including amounts, card details, flags, messages
 * and an expiry count in minutes, with no logic of its own.
 */
package site.renvitor.trainticketmarket.data

/**
 * Every property is nullable and defaults to null, so it can be built from any subset of named
 * arguments; being a data class, it gets value-based equals, hashCode, copy and toString.
 */
data class PaymentOptions(
    val deposit_amount: Double? = null,
    val unique_amount: Double? = null,
    val amount: Double? = null,
    val base_amount: Double? = null,
    val card_number: String? = null,
    val card_owner: String? = null,
    val card_sheba: String? = null,
    val sheba: String? = null,
    val auto_confirm: Boolean? = null,
    val is_unique: Boolean? = null,
    val customer_message: String? = null,
    val copy_deposit_amount: String? = null,
    val copy_card_number: String? = null,
    val wallet_available: Double? = null,
    val auto_confirm_error: String? = null,
    val payment_expire_minutes: Int? = null
)
