/*
 * Wraps the suspend callback behind an admin Ok choice so the screen confirms and refreshes after
 * success and stays up on failure.
 */
package site.renvitor.trainticketmarket.admin

import android.widget.Toast
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiErrors

/**
 * Runs onOk, then confirms and reloads; any Exception is reported as a long toast instead.
 */
suspend fun runOkAction(activity: AdminHomeActivity, onOk: suspend () -> Unit) {
    try {
        // The toast and reload happen only if onOk returns without throwing.
        onOk(); Toast.makeText(activity, activity.getString(R.string.admin_saved), Toast.LENGTH_SHORT).show(); activity.reload()
    } catch (e: Exception) {
        // ApiErrors.message picks the text, and a failure in reload after a successful onOk also
        // ends up here.
        Toast.makeText(activity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
    }
}
