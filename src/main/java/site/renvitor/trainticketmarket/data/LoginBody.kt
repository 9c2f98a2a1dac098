/*
 * Holds a phone number and password passed together for login.
 */
package site.renvitor.trainticketmarket.data

data class LoginBody(val phone: String, val password: String)
