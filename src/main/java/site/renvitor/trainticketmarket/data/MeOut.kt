/*
 * Describes a user profile, where id, phone, role and locale must be given and the rest default to
 * empty text or zero points.
 */
package site.renvitor.trainticketmarket.data

data class MeOut(
    val user_id: Int,
    val phone: String,
    val role: String,
    val locale: String,
    val full_name: String = "",
    val email: String = "",
    val agency_name: String = "",
    val agency_code: String = "",
    val kyc_status: String = "",
    val seller_points: Int = 0,
)
