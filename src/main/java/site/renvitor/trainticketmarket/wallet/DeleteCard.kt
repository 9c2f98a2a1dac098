package site.renvitor.trainticketmarket.wallet

import android.widget.Toast
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.data.WalletCard

/** حذف کارت بانکی و تازه‌سازی فهرست. [WalletActivity.auth] را از همان فعالیت فراخوانی می‌کند. */
internal suspend fun WalletActivity.deleteCard(card: WalletCard) {
    // The toast and refresh run only if deletion succeeds. A failure shows the API error without
    // refreshing.
    try { ApiClient.api.deleteCard(auth(), card.id); Toast.makeText(this, getString(R.string.admin_saved), Toast.LENGTH_SHORT).show(); refresh() }
    catch (e: Exception) { Toast.makeText(this, ApiErrors.message(e), Toast.LENGTH_LONG).show() }
}
