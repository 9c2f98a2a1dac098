/*
 * Sends a damage report with the given reason as a multipart text field. On success it shows a
 * toast, hides the confirmation row and reloads the details.
 */
package site.renvitor.trainticketmarket.home

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

internal suspend fun RequestDetailActivity.damageReport(reason: String, damageConfirmRow: LinearLayout, btnConfirmDamage: Button) {
    try {
        ApiClient.api.damageReport(auth(), requestId, ApiClient.textPart(reason))
        Toast.makeText(this@damageReport, getString(R.string.damage_ok), Toast.LENGTH_LONG).show()
        // Runs only after the server call succeeds. On failure the row stays visible and the
        // button is re-enabled for another attempt.
        damageConfirmRow.visibility = View.GONE
        loadDetail()
    } catch (e: Exception) {
        btnConfirmDamage.isEnabled = true
        Toast.makeText(this@damageReport, ApiErrors.message(e), Toast.LENGTH_LONG).show()
    }
}
