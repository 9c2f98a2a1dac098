/*
 * Holds the fields for creating a ticket request: route and dates, passenger counts, cabin choice,
 * time and price bounds, urgency flags and the passenger list.
 */
package site.renvitor.trainticketmarket.data

/**
 * Only origin, destination, go_date and passengers must be given; the nullable price bounds
 * default to null rather than zero.
 */
data class CreateRequestBody(
    val origin: String,
    val destination: String,
    val go_date: String,
    val return_date: String = "",
    val round_trip: Boolean = false,
    val adults: Int = 1,
    val children: Int = 0,
    val infants: Int = 0,
    val cabin_type: String = "4نفره",
    val gender_cabin: String = "family",
    val full_cabin: Boolean = false,
    val preferred_time_from: String = "",
    val preferred_time_to: String = "",
    val train_number_hint: String = "",
    val max_price_per_person: Int? = null,
    val min_price_per_person: Int? = null,
    val ticket_amount: Int = 0,
    val notes: String = "",
    val is_priority: Boolean = false,
    val is_hurry: Boolean = false,
    val is_very_hurry: Boolean = false,
    val passengers: List<PassengerIn>
)
