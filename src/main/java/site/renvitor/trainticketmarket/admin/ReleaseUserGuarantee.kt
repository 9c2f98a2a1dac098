/*
 * Asks the admin API to release one user's guarantee with the screen's bearer token, then shows
 * the saved toast and reloads the screen.
 */
package site.renvitor.trainticketmarket.admin

import android.widget.Toast
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

/**
 * Releases the guarantee for uid, then confirms and reloads the screen.
 */
suspend fun releaseUserGuarantee(activity: AdminHomeActivity, uid: Int) = try {
    // If this call throws, no toast confirms it and the list is not reloaded.
    ApiClient.api.adminReleaseGuarantee(activity.auth(), uid)
    Toast.makeText(activity, activity.getString(R.string.admin_saved), Toast.LENGTH_SHORT).show()
    activity.reload()
} catch (e: Exception) {
    // This also catches a failure in the success toast or in reload, so an error toast can appear
    // even after the release call returned.
    Toast.makeText(activity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
}
