/*
 * Shows the admin unreleased dialog for one user, and turns any Exception it throws into a long
 * toast of the API error text.
 */
package site.renvitor.trainticketmarket.admin

import android.widget.Toast
import site.renvitor.trainticketmarket.data.ApiErrors

/**
 * Exceptions from opening the dialog become a toast, not a crash.
 */
suspend fun openUnreleasedDialog(activity: AdminHomeActivity, uid: Int) {
    try {
        activity.showUnreleasedDialog(uid)
    } catch (e: Exception) {
        Toast.makeText(activity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
    }
}
