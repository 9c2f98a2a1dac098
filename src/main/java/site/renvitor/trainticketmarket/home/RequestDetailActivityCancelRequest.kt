/*
 * Cancels the user's own request on the server. On success it shows a toast and closes the
 * activity; on any exception it shows the error and stays open.
 */
package site.renvitor.trainticketmarket.home

import android.widget.Toast
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

internal suspend fun RequestDetailActivity.cancelRequest() {
    try {
        ApiClient.api.cancelMyRequest(auth(), requestId)
        Toast.makeText(this@cancelRequest, getString(R.string.cancel_ok), Toast.LENGTH_LONG).show()
        finish()
    } catch (e: Exception) {
        Toast.makeText(this@cancelRequest, ApiErrors.message(e), Toast.LENGTH_LONG).show()
    }
}
