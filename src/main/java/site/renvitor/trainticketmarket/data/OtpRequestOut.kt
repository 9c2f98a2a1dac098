/*
 * Every field can be omitted, with ok defaulting to false and the others to null.
 */
package site.renvitor.trainticketmarket.data

data class OtpRequestOut(
    val ok: Boolean = false,
    val message: String? = null,
    val retry_after: Int? = null,
    val phone: String? = null,
)
