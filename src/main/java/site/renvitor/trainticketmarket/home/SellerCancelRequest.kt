/*
 * Cancels the request from the seller side. Success shows a toast and finishes the activity, while
 * any exception only shows its message and leaves the screen open for retry.
 */
package site.renvitor.trainticketmarket.home

import android.widget.Toast
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

internal suspend fun RequestDetailActivity.sellerCancelRequest() {
    try {
        ApiClient.api.sellerCancelRequest(auth(), requestId)
        Toast.makeText(this@sellerCancelRequest, getString(R.string.seller_cancel_ok), Toast.LENGTH_LONG).show()
        finish()
    } catch (e: Exception) {
        Toast.makeText(this@sellerCancelRequest, ApiErrors.message(e), Toast.LENGTH_LONG).show()
    }
}
