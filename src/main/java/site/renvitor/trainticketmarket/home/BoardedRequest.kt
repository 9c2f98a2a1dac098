/*
 * Marks the passenger as boarded for this request. On success it shows a toast and reloads the
 * detail screen.
 */
package site.renvitor.trainticketmarket.home

import android.widget.Button
import android.widget.Toast
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

internal suspend fun RequestDetailActivity.boardedRequest(btnBoarded: Button) {
    try {
        ApiClient.api.passengerBoarded(auth(), requestId)
        Toast.makeText(this@boardedRequest, getString(R.string.boarded_ok), Toast.LENGTH_LONG).show()
        loadDetail()
    } catch (e: Exception) {
        // Runs only on failure, letting the user retry with the button. A failed call also skips
        // loadDetail, so the screen keeps its old state.
        btnBoarded.isEnabled = true
        Toast.makeText(this@boardedRequest, ApiErrors.message(e), Toast.LENGTH_LONG).show()
    }
}
