/*
 * Posts a passenger's rejection of the submitted ticket, sending the reason as a text part along
 * with the activity's auth and request id, then reports the outcome in a toast.
 */
package site.renvitor.trainticketmarket.home

import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

/** Passenger action: reject the submitted ticket with the given reason, then reload the request. */
internal suspend fun RequestDetailActivity.requestDetailRejectTicket(
    reason: String,
    rejectConfirmRow: LinearLayout
) {
    try {
        ApiClient.api.passengerRejectTicket(auth(), requestId, ApiClient.textPart(reason))
        Toast.makeText(this@requestDetailRejectTicket, getString(R.string.reject_ok), Toast.LENGTH_LONG)
            .show()
        // Reached only after the call succeeds; on any exception the confirm row stays visible and
        // the detail is not reloaded.
        rejectConfirmRow.visibility = View.GONE
        loadDetail()
    } catch (e: Exception) {
        Toast.makeText(
            this@requestDetailRejectTicket,
            ApiErrors.message(e),
            Toast.LENGTH_LONG
        ).show()
    }
}
