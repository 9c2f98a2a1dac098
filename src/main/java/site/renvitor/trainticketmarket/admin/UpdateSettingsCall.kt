/*
 * Collects the admin settings form into one map and saves it through the API. Every text field is
 * trimmed before sending. The outcome is shown as a toast: a short saved message on success, or a
 * longer message built from the exception on failure, so errors do not reach the caller.
 */
package site.renvitor.trainticketmarket.admin

import android.widget.EditText
import android.widget.Toast

import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

suspend fun updateSettingsCall(
    activity: AdminHomeActivity,
    card: EditText, owner: EditText, apiKey: EditText, apiBase: EditText,
    support: EditText, notifyEmail: EditText, notifyPhone: EditText, proxies: EditText
) {
    try {
        // Auto-approve is always sent as true, whatever the form holds.
        val map = mapOf(
            "card_number" to card.text.toString().trim(),
            "card_owner" to owner.text.toString().trim(),
            "card_to_card_api_key" to apiKey.text.toString().trim(),
            // Blank falls back to the default base; the old host is rewritten to the current one
            "card_to_card_api_base" to apiBase.text.toString().trim().ifBlank { "https://shop.example" }.replace("legacy-shop.example", "shop.example"),
            "support_phone" to support.text.toString().trim(),
            "admin_notify_email" to notifyEmail.text.toString().trim(),
            "admin_notify_phone" to notifyPhone.text.toString().trim(),
            "client_proxies" to proxies.text.toString().trim(),
            "card_to_card_auto_approve" to true
        )
        ApiClient.api.adminUpdateSettings(activity.auth(), map)
        // Reached only when the save call returns without throwing.
        Toast.makeText(activity, activity.getString(R.string.admin_saved), Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(activity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
    }
}
