/*
 * Pays the current request from the wallet by sending a "wallet" text part and an empty one, then
 * shows a success toast and reloads the detail.
 */
package site.renvitor.trainticketmarket.home

import android.widget.Toast
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

internal suspend fun RequestDetailActivity.payRequestByWallet() {
    try {
        ApiClient.api.payRequestWallet(
            auth(),
            requestId,
            ApiClient.textPart("wallet"),
            ApiClient.textPart(""),
        )
        Toast.makeText(this, getString(R.string.pay_wallet_ok), Toast.LENGTH_LONG).show()
        loadDetail()
    } catch (e: Exception) {
        // An exception from either the payment or the reload ends up here and shows ApiErrors'
        // message as a toast.
        Toast.makeText(this, ApiErrors.message(e), Toast.LENGTH_LONG).show()
    }
}
