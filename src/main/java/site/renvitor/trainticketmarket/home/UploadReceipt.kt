/*
 * Sends a picked receipt image as a card-to-card payment for the current request. The image is
 * first copied to a file on the IO dispatcher, then uploaded as a multipart part. If the reply
 * marks the payment approved, the screen closes. Otherwise it switches to a pending-review state
 * and starts polling. Any failure, including the copy, re-enables the confirm button, and the
 * progress bar is hidden in every case.
 */
package site.renvitor.trainticketmarket.home

import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

internal suspend fun PaymentGatewayActivity.uploadReceipt(btnConfirm: Button, progress: ProgressBar, uri: Uri) =
    try {
        val file = withContext(Dispatchers.IO) { copyUri(uri) }
        // The copy is dropped once sent, whatever the reply.
        val res = try {
            ApiClient.api.payRequestCard(
                "Bearer ${session.token}",
                requestId,
                ApiClient.textPart("card_to_card"),
                ApiClient.filePart("receipt", file),
                ApiClient.textPart(""),
            )
        } finally { file.delete() }
        // Either flag counts as approved, and only the Boolean true matches, so a missing key or a
        // string value falls to the review branch.
        val autoOk = res["auto_approved"] == true || res["confirmed"] == true
        if (autoOk) {
            Toast.makeText(this, getString(R.string.gateway_confirmed), Toast.LENGTH_LONG).show()
            finish()
        } else {
            hasServerReceipt = true
            findViewById<TextView>(R.id.txtReceiptReviewStatus).apply {
                visibility = View.VISIBLE
                text = getString(R.string.receipt_review_pending)
            }
            Toast.makeText(this, getString(R.string.gateway_receipt_sent_admin), Toast.LENGTH_LONG).show()
            findViewById<Button>(R.id.btnConfirmPay).visibility = View.GONE
            findViewById<Button>(R.id.btnPickPayReceipt).visibility = View.GONE
            findViewById<View>(R.id.receiptActionRow).visibility = View.VISIBLE
            pollAutoConfirm()
        }
    } catch (e: Exception) {
        Toast.makeText(this, ApiErrors.message(e), Toast.LENGTH_LONG).show()
        // Lets the user retry after a failed copy or upload.
        btnConfirm.isEnabled = true
    } finally {
        progress.visibility = View.GONE
    }
