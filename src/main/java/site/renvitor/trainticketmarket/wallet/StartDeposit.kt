package site.renvitor.trainticketmarket.wallet

import android.content.Intent
import android.widget.Toast
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors

/** اگر واریز «در انتظار» با همین مبلغ (و مبلغ واریز متفاوت و مثبت) وجود داشت همان باز می‌شود؛ در غیر این صورت درگاه واریز با کارت پلتفرم باز می‌شود. [WalletActivity.auth] را از همان فعالیت فراخوانی می‌کند. */
internal suspend fun WalletActivity.startDeposit(amount: Int) {
    try {
        val wallet = ApiClient.api.wallet(auth())
        // A pending deposit is reused only if its amount matches and it has a positive
        // deposit_amount that differs from it. The first match wins.
        val pending = wallet.deposits.firstOrNull {
            (it["status"] as? String) == "pending" &&
                ApiClient.anyInt(it["amount"]) == amount &&
                ApiClient.anyInt(it["deposit_amount"]).let { d -> d > 0 && d != ApiClient.anyInt(it["amount"]) }
        }
        if (pending != null) {
            openPendingDeposit(ApiClient.anyInt(pending["id"]), amount)
            // Returning here stops the gateway from also opening.
            return
        }
        // Missing platform card fields are passed as empty strings, never null.
        startActivity(Intent(this, DepositGatewayActivity::class.java)
            .putExtra("amount", amount)
            .putExtra("card_number", wallet.platform_card_number ?: "")
            .putExtra("card_owner", wallet.platform_card_owner ?: "")
            .putExtra("card_sheba", wallet.platform_card_sheba ?: ""))
    } catch (e: Exception) { Toast.makeText(this, ApiErrors.message(e), Toast.LENGTH_LONG).show() }
}
