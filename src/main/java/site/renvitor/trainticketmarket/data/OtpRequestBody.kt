/*
 * Only phone is required, while purpose, role and locale default to "login", "passenger" and "fa".
 */
package site.renvitor.trainticketmarket.data

data class OtpRequestBody(
    val phone: String,
    val purpose: String = "login",
    val role: String = "passenger",
    val full_name: String = "",
    val email: String = "",
    val locale: String = "fa",
)
