/*
 * Deletes this request's receipt photo on the server, then resets the receipt area so a new photo
 * can be picked. A failed call leaves the flags and views as they were and only shows the error.
 */
package site.renvitor.trainticketmarket.home

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

internal suspend fun PaymentGatewayActivity.clearReceiptPhoto(): Unit =
    try {
        ApiClient.api.deleteReceiptPhoto("Bearer ${session.token}", requestId)
        hasServerReceipt = false
        receiptUri = null
        // The image is emptied as well as hidden, so the old receipt does not reappear if the view
        // is shown again.
        findViewById<ImageView>(R.id.imgPayReceipt).setImageDrawable(null)
        findViewById<ImageView>(R.id.imgPayReceipt).visibility = View.GONE
        findViewById<View>(R.id.receiptActionRow).visibility = View.GONE
        findViewById<TextView>(R.id.txtReceiptReviewStatus).visibility = View.GONE
        findViewById<Button>(R.id.btnPickPayReceipt).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnConfirmPay).visibility = View.VISIBLE
        // The enabled state follows isUniqueReady(), so the confirm button may stay disabled after
        // clearing.
        findViewById<Button>(R.id.btnConfirmPay).isEnabled = isUniqueReady()
        findViewById<TextView>(R.id.txtPayReceipt).text = getString(R.string.receipt_optional_hint)
    } catch (e: Exception) {
        Toast.makeText(this, ApiErrors.message(e), Toast.LENGTH_LONG).show()
    }
