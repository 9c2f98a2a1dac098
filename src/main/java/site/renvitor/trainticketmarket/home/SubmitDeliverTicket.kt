/*
 * Checks and submits the ticket delivery for the current request behind a non-cancelable progress
 * dialog. A new image is required unless the request needs edits and already has a photo. The
 * departure time must be a valid HH:mm, and for a trip dated today in Tehran time it must be later
 * than now. The upload runs on the IO dispatcher, and then the detail reloads.
 */
package site.renvitor.trainticketmarket.home

import android.widget.Toast
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.util.JalaliDays

internal suspend fun RequestDetailActivity.submitDeliverTicket() {
    val prog = android.app.ProgressDialog(this).apply {
        setMessage(getString(R.string.deliver_uploading))
        setCancelable(false)
        show()
    }
    btnDeliverDone?.isEnabled = false
    try {
        val uri = ticketUri
        // A request that needs edits and has a stored photo may be resubmitted without a new
        // image, which keeps the old one.
        val needsEditReplace = lastItem?.needs_edit == true && lastItem?.has_ticket_photo == true
        if (uri == null && !needsEditReplace) {
            Toast.makeText(this, getString(R.string.deliver_need_photo), Toast.LENGTH_LONG).show()
            return
        }

        // Non-numeric or blank input becomes null and fails the range check below.
        var depH = inputDepartureHour.text.toString().trim().toEnDigits().toIntOrNull()
        val depM = inputDepartureMinute.text.toString().trim().toEnDigits().toIntOrNull()
        // Hour 24 is accepted as midnight
        if (depH == 24) depH = 0
        val departureTime = if (
            depH != null &&
            depH in 0..23 &&
            depM != null &&
            depM in 0..59
        ) {
            // Locale.US keeps ASCII digits, e.g. hour 7 and minute 5 format as 07:05.
            String.format(Locale.US, "%02d:%02d", depH, depM)
        } else {
            Toast.makeText(this, getString(R.string.departure_time_required), Toast.LENGTH_LONG).show()
            return
        }

        val goDateStr = lastItem?.go_date ?: ""
        if (goDateStr.isNotBlank()) {
            try {
                val goJalali = JalaliDays.parseJalali(goDateStr)
                val goGregorian = JalaliDays.jalaliToGregorian(goJalali.first, goJalali.second, goJalali.third)
                // go_date is Jalali, so it is converted before being compared with today's
                // Gregorian date on the Tehran clock.
                val nowCal = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Tehran"))
                val todayY = nowCal.get(java.util.Calendar.YEAR)
                val todayM = nowCal.get(java.util.Calendar.MONTH) + 1
                val todayD = nowCal.get(java.util.Calendar.DAY_OF_MONTH)
                val isToday = goGregorian.first == todayY && goGregorian.second == todayM && goGregorian.third == todayD
                if (isToday) {
                    val nowMinutes = nowCal.get(java.util.Calendar.HOUR_OF_DAY) * 60 + nowCal.get(java.util.Calendar.MINUTE)
                    val depMinutes = depH * 60 + depM
                    // Equal minutes count as past, e.g. 14:30 entered at 14:30 is rejected.
                    if (depMinutes <= nowMinutes) {
                        Toast.makeText(this, getString(R.string.departure_time_past), Toast.LENGTH_LONG).show()
                        return
                    }
                }
            } catch (_: Exception) {}
        }

        withContext(Dispatchers.IO) {
            deliverTicketRequest(uri, departureTime)
        }
        txtDeliverMsg.text = getString(R.string.deliver_ok)
        Toast.makeText(this, getString(R.string.deliver_ok), Toast.LENGTH_LONG).show()
        loadDetail(true)
    } catch (e: Exception) {
        Toast.makeText(this, ApiErrors.message(e), Toast.LENGTH_LONG).show()
    } finally {
        try { prog.dismiss() } catch (_: Exception) {}
        // The button follows the hour field's state, so early returns and failures restore it
        // while a locked form keeps it off.
        if (inputDepartureHour.isEnabled) btnDeliverDone?.isEnabled = true
    }
}
