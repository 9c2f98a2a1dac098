package site.renvitor.trainticketmarket.home

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.data.MarketItem
import site.renvitor.trainticketmarket.util.MoneyFormat

class RequestDetailActivity : AppCompatActivity() {

    private lateinit var txtDetail: TextView
    private lateinit var passengerTicketBox: LinearLayout
    private lateinit var sellerDeliverBox: LinearLayout
    private lateinit var btnAccept: Button
    private lateinit var btnCancelReservation: Button
    private lateinit var btnSellerCancel: Button
    private var paymentExpireCancelStarted = false
    private var lastStatus: String? = null

    private var requestId: Int = 0
    private var bucket = "active"

    suspend fun acceptPenaltyMessage(): String {
        return try {
            val cfg = ApiClient.api.appConfig()
            val amount = penaltyInt(cfg["fail_penalty_amount"], 1_000_000)
            val points = penaltyInt(cfg["fail_penalty_points"], -50)
            // Points are shown without sign, e.g. -50 appears as 50.
            getString(R.string.accept_penalty_warn_fmt, MoneyFormat.tomanFa(amount), kotlin.math.abs(points))
        } catch (_: Exception) {
            getString(R.string.accept_penalty_warn)
        }
    }

    private fun penaltyInt(raw: Any?, fallback: Int): Int {
        return when (raw) {
            is Number -> raw.toInt()
            is String -> raw.toDoubleOrNull()?.toInt() ?: fallback
            else -> fallback
        }
    }

    /**
     * Each Persian or Arabic-Indic digit's index equals its value, so "۱۲٣" becomes "123"; other
     * characters pass through unchanged.
     */
    fun String.toEnDigits(): String {
        val fa = "۰۱۲۳۴۵۶۷۸۹"
        val ar = "٠١٢٣٤٥٦٧٨٩"
        val sb = StringBuilder(length)
        for (ch in this) {
            val idxFa = fa.indexOf(ch)
            val idxAr = ar.indexOf(ch)
            when {
                idxFa >= 0 -> sb.append('0' + idxFa)
                idxAr >= 0 -> sb.append('0' + idxAr)
                else -> sb.append(ch)
            }
        }
        return sb.toString()
    }

    private fun demoItemFromIntent(): MarketItem {
        val id = intent.getIntExtra("id", 0)
        return MarketItem(
            id = id,
            code = intent.getStringExtra("demo_code"),
            status = intent.getStringExtra("demo_status") ?: "completed",
            origin = intent.getStringExtra("demo_origin"),
            destination = intent.getStringExtra("demo_dest"),
            train_date = intent.getStringExtra("demo_date"),
            passengers = intent.getIntExtra("demo_pax", 1),
            applicant_count = intent.getIntExtra("demo_pax", 1),
            cabin_pref = intent.getStringExtra("demo_cabin"),
            ticket_price_toman = intent.getIntExtra("demo_ticket", 0),
            gateway_fee_toman = intent.getIntExtra("demo_fee", 0),
            total_pay_toman = intent.getIntExtra("demo_total", 0),
            train_type = intent.getStringExtra("demo_train"),
            demo = true,
        )
    }

    fun loadDetail(silent: Boolean = false) {
        // Demo screens never load from the network.
        if (intent.getBooleanExtra("demo", false)) return
        lifecycleScope.launch {
            try {
                val api = ApiClient.api
                val item = if (isSeller()) {
                    api.sellerRequest(auth(), requestId)
                } else try {
                    api.myRequest(auth(), requestId)
                } catch (_: Exception) {
                    // If the single-request call fails, search the user's own requests, then the
                    // market listings in the current bucket; item stays null if neither has the
                    // id.
                    api.myRequests(auth()).find { it.id == requestId }
                        ?: api.marketListings(auth(), bucket).find { it.id == requestId }
                }

                if (item == null) {
                    // On a silent refresh the current screen is kept instead of showing not-found.
                    if (!silent) {
                        txtDetail.visibility = View.VISIBLE
                        txtDetail.text = getString(R.string.not_found)
                        hideActions()
                    }
                    return@launch
                }
                // بازسازی اگر وضعیت یا عکس تغییر کرده
                val sig = listOf(
                    item.status.orEmpty(),
                    item.passenger_review.orEmpty(),
                    item.has_ticket_photo,
                    item.tracking_code,
                    item.departure_time,
                    item.needs_edit,
                    item.needs_edit_deadline,
                ).joinToString("|")
                // A silent refresh rebinds only when this signature changes, so unchanged polls
                // leave the view untouched; lastStatus holds the joined signature, not just the
                // status.
                if (silent && sig == lastStatus) return@launch
                lastStatus = sig
                bindDetail(item)
            } catch (e: Exception) {
                // Errors during a silent refresh leave the displayed detail as is.
                if (!silent) {
                    txtDetail.visibility = View.VISIBLE
                    txtDetail.text = ApiErrors.message(e)
                    hideActions()
                }
            }
        }
    }

    private fun maybeCancelExpiredPayment() {
        if (paymentExpireCancelStarted || isSeller() || requestId <= 0) return
        // Set before launching so a second call cannot start a duplicate cancel while one is in
        // flight.
        paymentExpireCancelStarted = true
        lifecycleScope.launch {
            try {
                ApiClient.api.cancelMyRequest(auth(), requestId)
                Toast.makeText(
                    this@RequestDetailActivity,
                    getString(R.string.gateway_deadline_expired),
                    Toast.LENGTH_LONG,
                ).show()
                loadDetail(silent = true)
            } catch (_: Exception) {
                // Cleared on failure so a later call can retry the cancel.
                paymentExpireCancelStarted = false
            }
        }
    }

    private fun hideActions() {
        btnAccept.visibility = View.GONE
        sellerDeliverBox.visibility = View.GONE
        passengerTicketBox.visibility = View.GONE
        btnCancelReservation.visibility = View.GONE
        btnSellerCancel.visibility = View.GONE
        findViewById<LinearLayout>(R.id.passengerPayBox).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rejectConfirmRow).visibility = View.GONE
        findViewById<LinearLayout>(R.id.damageConfirmRow).visibility = View.GONE
    }
}
