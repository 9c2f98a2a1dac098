/*
 * Immutable station record where id and name are required, the optional fields default to null,
 * and popular defaults to false.
 */
package site.renvitor.trainticketmarket.data

data class StationOut(
    val id: Int,
    val code: Int? = null,
    val name: String,
    val name_fa: String? = null,
    val popular: Boolean = false,
)
