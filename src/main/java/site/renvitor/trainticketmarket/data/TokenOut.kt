/*
 * Immutable record of access token, role, locale and user id, all required with no defaults.
 */
package site.renvitor.trainticketmarket.data

data class TokenOut(
    val access_token: String,
    val role: String,
    val locale: String,
    val user_id: Int,
)
