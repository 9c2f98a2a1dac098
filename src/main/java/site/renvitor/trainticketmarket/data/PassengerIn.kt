/*
 * Requires only a first and last name; every other field defaults to empty except passenger_type,
 * which defaults to adult.
 */
package site.renvitor.trainticketmarket.data

data class PassengerIn(val first_name: String, val last_name: String, val national_id: String = "",
  val passport_no: String = "", val birth_date: String = "", val gender: String = "",
  val passenger_type: String = "adult", val phone: String = "")
