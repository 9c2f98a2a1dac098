/*
 * Shows a confirmation dialog for accepting the request. Only the positive button calls doAccept,
 * while cancel just dismisses it.
 */
package site.renvitor.trainticketmarket.home

import android.app.AlertDialog
import site.renvitor.trainticketmarket.R

internal suspend fun RequestDetailActivity.acceptDialog() {
    AlertDialog.Builder(this@acceptDialog)
        .setTitle(R.string.accept_request)
        .setMessage(acceptPenaltyMessage())
        .setPositiveButton(R.string.accept_confirm) { _, _ ->
            doAccept("", 0, "", false)
        }
        .setNegativeButton(R.string.cancel_btn, null)
        .show()
}
