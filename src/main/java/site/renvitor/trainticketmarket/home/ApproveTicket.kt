/*
 * Sends the passenger's approval for the current request, confirms it with a toast and reloads the
 * detail view.
 */
package site.renvitor.trainticketmarket.home

import android.widget.Button
import android.widget.Toast
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

internal suspend fun RequestDetailActivity.approvePassengerTicket(btnApproveTicket: Button) {
    try {
        ApiClient.api.passengerApproveTicket(auth(), requestId)
        Toast.makeText(this, getString(R.string.approve_ok), Toast.LENGTH_LONG).show()
        loadDetail()
    } catch (e: Exception) {
        // Re-enabled only on failure, so the approval can be retried.
        btnApproveTicket.isEnabled = true
        Toast.makeText(this, ApiErrors.message(e), Toast.LENGTH_LONG).show()
    }
}
