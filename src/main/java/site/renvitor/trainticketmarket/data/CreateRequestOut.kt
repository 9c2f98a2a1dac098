/*
 * Pairs an optional created request with optional payment options, both defaulting to null.
 */
package site.renvitor.trainticketmarket.data

data class CreateRequestOut(
    val request: MarketItem? = null,
    val payment_options: PaymentOptions? = null
)
