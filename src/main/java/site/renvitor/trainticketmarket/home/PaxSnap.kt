/*
 * Immutable passenger record holding names, national code, foreigner flag, gender id and birth.
 */
package site.renvitor.trainticketmarket.home

data class PaxSnap(val first: String, val last: String, val national: String, val foreigner: Boolean, val genderId: Int, val birth: String)
