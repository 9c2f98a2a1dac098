/*
 * Pairs a phone with a code; purpose, role and locale default to set values, and the name and
 * email default to empty.
 */
package site.renvitor.trainticketmarket.data

data class OtpVerifyBody(val phone: String, val code: String, val purpose: String = "login",
  val role: String = "passenger", val full_name: String = "", val email: String = "", val locale: String = "fa")
