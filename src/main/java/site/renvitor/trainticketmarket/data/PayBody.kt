/*
 * Every field is optional: method defaults to card_to_card, and the others default to empty
 * strings.
 */
package site.renvitor.trainticketmarket.data

data class PayBody(val method: String = "card_to_card", val transfer_ref: String = "", val receipt_note: String = "")
