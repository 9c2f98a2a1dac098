/*
 * Immutable pair of subject and body strings, both required.
 */
package site.renvitor.trainticketmarket.data

data class SupportTicketBody(
    val subject: String,
    val body: String,
)
