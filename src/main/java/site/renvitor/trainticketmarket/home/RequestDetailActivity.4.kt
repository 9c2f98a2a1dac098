package site.renvitor.trainticketmarket.home

import android.content.Intent
import android.content.res.ColorStateList
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.data.SessionStore

class RequestDetailActivity : AppCompatActivity() {
    private lateinit var session: SessionStore
    var requestId: Int = 0

    private fun openUnpaidGateway() {
        lifecycleScope.launch {
            try {
                val item = ApiClient.api.myRequest(auth(), requestId)
                // A deposit from the request counts only when positive and different from the
                // total; one equal to the total cannot be told apart from a plain full payment.
                var deposit = if (item.deposit_amount > 0 && item.deposit_amount != item.total_amount) {
                    item.deposit_amount
                } else {
                    0
                }
                var baseAmount = item.total_amount
                var cardNumber = ""
                var cardOwner = ""
                var cardSheba = ""
                var expireMinutes = item.payment_expire_minutes
                var remainSec = item.payment_remaining_seconds
                var customerMessage = ""

                // With no deposit yet, a startCardPay failure falls through to the outer catch and
                // the gateway does not open.
                if (deposit <= 0) {
                    val payMap = ApiClient.api.startCardPay(auth(), requestId)
                    val payDeposit = ApiClient.depositFromPayMap(payMap)
                    val bi = ApiClient.anyInt(payMap["base_amount"])
                    // A missing or zero base_amount falls back to the request total.
                    baseAmount = if (bi > 0) bi else item.total_amount
                    if (payDeposit > 0 && payDeposit != baseAmount) deposit = payDeposit
                    cardNumber = ApiClient.mapStr(payMap, "card_number", "copy_card_number")
                    cardOwner = ApiClient.mapStr(payMap, "card_owner", "holder_name")
                    cardSheba = ApiClient.mapStr(payMap, "card_sheba", "sheba", "iban")
                    expireMinutes = ApiClient.anyInt(payMap["payment_expire_minutes"])
                    remainSec = ApiClient.anyInt(payMap["payment_remaining_seconds"])
                    customerMessage = ApiClient.mapStr(payMap, "customer_message")
                } else {
                    // A known deposit lets the gateway open even if the card pay details fail.
                    try {
                        val payMap = ApiClient.api.startCardPay(auth(), requestId)
                        val payDeposit = ApiClient.depositFromPayMap(payMap)
                        val bi = ApiClient.anyInt(payMap["base_amount"])
                        // Here the fallback is the current baseAmount, and it is only committed
                        // after every field has been read.
                        val mapBase = if (bi > 0) bi else baseAmount
                        if (payDeposit > 0 && payDeposit != mapBase) deposit = payDeposit
                        cardNumber = ApiClient.mapStr(payMap, "card_number", "copy_card_number")
                        cardOwner = ApiClient.mapStr(payMap, "card_owner", "holder_name")
                        cardSheba = ApiClient.mapStr(payMap, "card_sheba", "sheba", "iban")
                        expireMinutes = ApiClient.anyInt(payMap["payment_expire_minutes"])
                        remainSec = ApiClient.anyInt(payMap["payment_remaining_seconds"])
                        customerMessage = ApiClient.mapStr(payMap, "customer_message")
                        if (mapBase > 0) baseAmount = mapBase
                    } catch (_: Exception) {
                        // Restores the request's timers, since the failure may come after the pay
                        // map has already overwritten them.
                        remainSec = item.payment_remaining_seconds
                        expireMinutes = item.payment_expire_minutes
                    }
                }
                // The gateway needs a deposit distinct from the base. For example, base 500000
                // with deposit 500000 is rejected, and so is a deposit of 0.
                if (deposit <= 0 || deposit == baseAmount) {
                    Toast.makeText(
                        this@RequestDetailActivity,
                        getString(R.string.unique_amount_fail),
                        Toast.LENGTH_LONG,
                    ).show()
                    return@launch
                }
                // The wallet's platform card is used only when the pay map gave no card number.
                // The owner is replaced with it, but a sheba already taken from the pay map is
                // kept.
                if (cardNumber.isBlank()) {
                    val w = ApiClient.api.wallet(auth())
                    cardNumber = w.platform_card_number.orEmpty()
                    cardOwner = w.platform_card_owner.orEmpty()
                    if (cardSheba.isBlank()) {
                        cardSheba = w.platform_card_sheba.orEmpty()
                    }
                }
                // Both amount and deposit_amount carry the deposit. A non-positive remaining time
                // falls back to the request's value.
                startActivity(
                    Intent(this@RequestDetailActivity, PaymentGatewayActivity::class.java)
                        .putExtra("request_id", requestId)
                        .putExtra("amount", deposit)
                        .putExtra("deposit_amount", deposit)
                        .putExtra("base_amount", baseAmount)
                        .putExtra("card_number", cardNumber)
                        .putExtra("card_owner", cardOwner)
                        .putExtra("card_sheba", cardSheba)
                        .putExtra("payment_expire_minutes", expireMinutes)
                        .putExtra(
                            "payment_remaining_seconds",
                            if (remainSec > 0) remainSec else item.payment_remaining_seconds,
                        )
                        .putExtra("auto_confirm", true)
                        .putExtra("customer_message", customerMessage),
                )
            } catch (e: Exception) {
                // Errors from myRequest, from the first startCardPay branch and from wallet all
                // end here as a toast.
                Toast.makeText(this@RequestDetailActivity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Needs session to be set first; lateinit throws if it is read before assignment.
     */
    fun auth(): String = "Bearer ${session.token}"

    fun isSeller(): Boolean = session.role == "seller"

    private fun tintStatusChip(chip: TextView, status: String?) {
        // Status is matched ignoring case, and null or unknown values get the open colours.
        val s = status?.lowercase().orEmpty()
        val bgRes: Int
        val fgRes: Int
        when (s) {
            "open" -> { bgRes = R.color.accent_soft; fgRes = R.color.accent_dark }
            "accepted" -> { bgRes = R.color.status_navy_bg; fgRes = R.color.navy }
            "ticket_submitted" -> { bgRes = R.color.accent_soft; fgRes = R.color.accent_dark }
            "expert_review" -> { bgRes = R.color.status_warn_bg; fgRes = R.color.fee_accent }
            "ticket_verified" -> { bgRes = R.color.status_ok_bg; fgRes = R.color.ok }
            "awaiting_payment" -> { bgRes = R.color.status_warn_bg; fgRes = R.color.fee_accent }
            "payment_review" -> { bgRes = R.color.status_warn_bg; fgRes = R.color.fee_accent }
            "completed" -> { bgRes = R.color.status_ok_bg; fgRes = R.color.ok }
            "disputed" -> { bgRes = R.color.status_warn_bg; fgRes = R.color.fee_accent }
            "cancelled" -> { bgRes = R.color.status_bad_bg; fgRes = R.color.danger }
            "seller_failed" -> { bgRes = R.color.status_bad_bg; fgRes = R.color.danger }
            else -> { bgRes = R.color.accent_soft; fgRes = R.color.accent_dark }
        }
        // Tinting keeps the chip's background shape and only changes its colour.
        chip.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(this, bgRes),
        )
        chip.setTextColor(ContextCompat.getColor(this, fgRes))
    }

}
