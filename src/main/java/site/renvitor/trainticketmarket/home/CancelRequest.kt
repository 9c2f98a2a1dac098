/*
 * Cancels the screen's current request on the server, then confirms with a toast and closes the
 * screen; any failure only shows the error.
 */
package site.renvitor.trainticketmarket.home

import android.widget.Toast
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

internal suspend fun PaymentGatewayActivity.cancelRequest(): Unit =
    try {
        ApiClient.api.cancelMyRequest("Bearer ${session.token}", requestId)
        Toast.makeText(this, getString(R.string.cancel_ok), Toast.LENGTH_LONG).show()
        // Reached only if the cancel call returned without throwing.
        finish()
    } catch (e: Exception) {
        Toast.makeText(this, ApiErrors.message(e), Toast.LENGTH_LONG).show()
    }
