/*
 * Wraps the suspend callback of a seller action on the admin screen so that success confirms and
 * refreshes, and a failure stays on screen.
 */
package site.renvitor.trainticketmarket.admin

import android.widget.Toast
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiErrors

/**
 * Runs onClick, then confirms and reloads; any Exception is reported as a long toast instead.
 */
suspend fun runSellerAction(activity: AdminHomeActivity, onClick: suspend () -> Unit) {
    try {
        // The toast and reload happen only if onClick returns without throwing.
        onClick(); Toast.makeText(activity, activity.getString(R.string.admin_saved), Toast.LENGTH_SHORT).show(); activity.reload()
    } catch (e: Exception) {
        // ApiErrors.message picks the text, and a failure in reload after a successful onClick
        // also ends up here.
        Toast.makeText(activity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
    }
}
