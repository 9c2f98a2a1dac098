package site.renvitor.trainticketmarket.wallet

import android.widget.Toast
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

/** درخواست برداشت را لغو می‌کند و فهرست را تازه می‌کند. [WalletActivity.auth] را از همان فعالیت فراخوانی می‌کند. */
internal suspend fun WalletActivity.cancelWithdraw(id: Int) {
    try {
        ApiClient.api.cancelWithdraw(auth(), id)
        Toast.makeText(this, getString(R.string.withdraw_cancel_ok), Toast.LENGTH_LONG).show()
        // Refresh runs only after the cancel call succeeds. Any failure, including one from
        // auth(), goes to the toast instead.
        refresh()
    } catch (e: Exception) { Toast.makeText(this, ApiErrors.message(e), Toast.LENGTH_LONG).show() }
}
