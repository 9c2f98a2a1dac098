/*
 * Immutable card record: id, number, owner name and status are required, while the other fields
 * default to null or false.
 */
package site.renvitor.trainticketmarket.data

data class WalletCard(
    val id: Int,
    val card_number: String,
    val card_owner_name: String,
    val status: String,
    val status_fa: String? = null,
    val admin_note: String? = null,
    val has_id_photo: Boolean = false,
)
