/*
 * Runs the card-to-card payment screen for one passenger request. It reads the amount, card and
 * deadline from the launching intent, or fetches them from the server when no unique amount is
 * known yet. It then polls the server until the payment is confirmed, cancelled or expired. A
 * main-thread Handler runs a one-second countdown; once armed and run down to zero, it cancels the
 * request and closes the screen. Confirming either uploads a picked receipt or tells the server
 * the transfer was made and resumes polling. The shared fields amount, baseAmount and requestId
 * decide through isUniqueReady whether paying is allowed, and success closes with RESULT_OK.
 */
package site.renvitor.trainticketmarket.home

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import site.renvitor.trainticketmarket.BuildConfig
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.databinding.ActivityPaymentGatewayBinding
import site.renvitor.trainticketmarket.util.MoneyFormat
import site.renvitor.trainticketmarket.util.SystemBars

/**
 * Pays a passenger request card to card, by request_id through the passenger-request endpoints.
 * Same layout and flow as wallet/DepositGatewayActivity (which pays a wallet deposit); the
 * receipt, cancel and stored-receipt calls stand in UploadReceipt.kt, ClearReceiptPhoto.kt,
 * CancelRequest.kt, RequestReceiptBody.kt and ReadReceiptBytes.kt.
 */
class PaymentGatewayActivity : AppCompatActivity() {

    /**
     * Read on every server call to build the "Bearer" authorization header.
     */
    lateinit var session: SessionStore
    /**
     * 0 means no known request: isUniqueReady stays false and pollAutoConfirm returns at once.
     */
    var requestId = 0
    /**
     * When true, clearing the receipt goes to the server and tapping the image shows the stored
     * receipt, instead of acting locally.
     */
    var hasServerReceipt = false
    /**
     * Set by onActivityResult and reset by clearLocalReceipt; when non-null, onConfirm uploads it
     * instead of confirming without a receipt.
     */
    var receiptUri: Uri? = null
    private lateinit var b: ActivityPaymentGatewayBinding
    /**
     * Compared with amount: with base 500000, an amount of 500037 is payable, while 500000 is not.
     */
    private var baseAmount = 0
    private var amount = 0
    private var cardNumber = ""
    private var cardOwner = ""
    private var cardSheba = ""
    private var expireMinutes = 0
    /**
     * Decremented once per tick by countdownTick and overwritten by armCountdown.
     */
    private var remainingSeconds = 0
    /** Set by armCountdown only, so 0 means expired only once a deadline is known. */
    private var countdownArmed = false
    /**
     * Guards cancelOnDeadlineExpired so the cancel call and finish happen once, even when both the
     * tick and the poll reach expiry.
     */
    private var expireCancelStarted = false
    /**
     * Kept so a new poll loop can cancel the previous one before starting.
     */
    private var pollJob: Job? = null
    private val countdownHandler = Handler(Looper.getMainLooper())
    /**
     * Paints first, then decrements and reschedules only while time is left. Armed with 2, it
     * shows 00:00:02, then 00:00:01, then the expired text, and stops posting.
     */
    private val countdownTick = object : Runnable {
        override fun run() {
            paintCountdown()
            if (remainingSeconds > 0) {
                remainingSeconds -= 1
                countdownHandler.postDelayed(this, 1000)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityPaymentGatewayBinding.inflate(layoutInflater)
        setContentView(b.root)
        SystemBars.apply(this)
        session = SessionStore(this)
        // "amount" and "deposit_amount" both carry the unique payable; "base_amount" is the base.
        requestId = intent.getIntExtra("request_id", 0)
        // "deposit_amount" wins when present; otherwise "amount" is used, and 0 if neither is
        // sent.
        amount = intent.getIntExtra("deposit_amount", intent.getIntExtra("amount", 0))
        baseAmount = intent.getIntExtra("base_amount", 0)
        cardNumber = intent.getStringExtra("card_number").orEmpty()
        cardOwner = intent.getStringExtra("card_owner").orEmpty()
        cardSheba = intent.getStringExtra("card_sheba").orEmpty()
        expireMinutes = intent.getIntExtra("payment_expire_minutes", 0)
        // A missing "auto_confirm" extra counts as true and selects the automatic title.
        b.txtGatewayTitle.setText(
            if (intent.getBooleanExtra("auto_confirm", true)) R.string.gateway_title else R.string.gateway_title_manual,
        )
        b.txtGatewayVersion.text = getString(R.string.gateway_version_fmt, BuildConfig.VERSION_NAME)
        b.btnConfirmPay.setText(R.string.gateway_confirm)
        b.btnCancelReservationPay.setText(R.string.cancel_reservation)
        b.txtPayReceipt.setText(R.string.receipt_optional_hint)
        showMessage(intent.getStringExtra("customer_message").orEmpty())
        paintFields()
        // hasExtra separates a sent 0 (already expired) from no value at all (full window).
        startDeadline(intent.hasExtra("payment_remaining_seconds"), intent.getIntExtra("payment_remaining_seconds", 0))
        // An intent that already carries a ready amount skips the fetch and goes straight to
        // polling; otherwise the server is asked up to three times.
        if (isUniqueReady()) {
            b.payProgress.visibility = View.GONE
            pollAutoConfirm()
        } else {
            startCardPay(3)
        }

        b.btnCopyCard.setOnClickListener { copy("card", cardNumber) }
        // A not-ready amount copies as blank, which makes copy show the loading toast instead.
        b.btnCopyAmount.setOnClickListener { copy("amount", if (isUniqueReady()) amount.toString() else "") }
        b.btnCopySheba.setOnClickListener { copy("sheba", cardSheba) }
        b.btnRetryUnique.setOnClickListener { startCardPay(3) }
        val pick = View.OnClickListener {
            // Request code 82 is the one onActivityResult accepts.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 82)
        }
        b.btnPickPayReceipt.setOnClickListener(pick)
        b.btnChangePayReceipt.setOnClickListener(pick)
        b.btnClearPayReceipt.setOnClickListener {
            // A server-held receipt is cleared through a coroutine call; a local pick is only
            // reset on screen.
            if (hasServerReceipt) lifecycleScope.launch { clearReceiptPhoto() } else clearLocalReceipt()
        }
        b.imgPayReceipt.setOnClickListener { if (hasServerReceipt) showStoredReceipt() }
        b.btnConfirmPay.setOnClickListener { onConfirm() }
        // Cancelling needs a confirmation; only the positive button launches cancelRequest.
        b.btnCancelReservationPay.setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage(R.string.cancel_reservation_confirm)
                .setPositiveButton(R.string.cancel_reservation) { _, _ -> lifecycleScope.launch { cancelRequest() } }
                .setNegativeButton(R.string.cancel_btn, null)
                .show()
        }
    }

    /** The unique amount is payable only when positive, for a known request, and unlike the base. */
    fun isUniqueReady(): Boolean = amount > 0 && requestId > 0 && amount != baseAmount

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_LONG).show()

    private fun copy(label: String, value: String) {
        // A blank value leaves the clipboard untouched and shows the loading text as a toast.
        if (value.isBlank()) return toast(getString(R.string.gateway_loading))
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText(label, value))
        toast(getString(R.string.copied))
    }

    /** Drops the server's refresh/inquiry lines and appends the expert hint once. */
    private fun showMessage(msg: String) {
        // Each line is kept only if GatewayMessageFilter accepts it; the survivors are rejoined
        // and trimmed.
        val cleaned = msg.lineSequence().filter(GatewayMessageFilter).joinToString("\n").trim()
        val expert = getString(R.string.gateway_receipt_expert_hint)
        // An empty result falls back to the default hint. Text that already holds the expert hint
        // is left as is, so repeated calls never append it twice.
        b.txtPayHint.text = when {
            cleaned.isBlank() -> getString(R.string.gateway_hint)
            cleaned.contains(expert) -> cleaned
            else -> "$cleaned\n$expert"
        }
    }

    private fun paintFields() {
        val ready = isUniqueReady()
        b.txtPayAmount.text =
            if (ready) getString(R.string.gateway_amount_fmt, MoneyFormat.tomanFa(amount))
            else getString(R.string.gateway_loading)
        // The base line appears only beside a ready unique amount and a positive base.
        b.txtPayBaseAmount.visibility = if (ready && baseAmount > 0) View.VISIBLE else View.GONE
        // Text is set even while hidden, so it is current when the line becomes visible.
        b.txtPayBaseAmount.text = getString(R.string.gateway_base_fmt, MoneyFormat.tomanFa(baseAmount))
        b.txtUniqueBadge.visibility = if (ready) View.VISIBLE else View.GONE
        b.txtPayCard.text = cardNumber.ifBlank { "—" }
        b.txtPayOwner.text = getString(R.string.gateway_owner_fmt, cardOwner.ifBlank { "—" })
        val shebaVisibility = if (cardSheba.isNotBlank()) View.VISIBLE else View.GONE
        b.txtPayShebaLabel.visibility = shebaVisibility
        b.txtPaySheba.visibility = shebaVisibility
        b.btnCopySheba.visibility = shebaVisibility
        b.txtPaySheba.text = cardSheba
        // Confirm is enabled exactly when isUniqueReady holds.
        b.btnConfirmPay.isEnabled = ready
    }

    /**
     * A sent remaining time is taken as given (<= 0 with a deadline means expired). None is sent
     * for a just-created request (CreateRequestTask): it gets the whole window, never a cancel.
     */
    private fun startDeadline(sent: Boolean, seconds: Int) {
        // Examples: absent with 15 minutes arms 900 s; sent 0 with 15 minutes arms 0, so the first
        // tick cancels; sent 0 with no window, or absent with 0 minutes, arms nothing.
        val sec = if (sent) seconds else expireMinutes * 60
        if (sec > 0 || (sent && expireMinutes > 0)) armCountdown(sec)
    }

    private fun armCountdown(seconds: Int) {
        // Removing the pending tick first keeps re-arming from each poll from stacking extra ticks
        // per second.
        countdownHandler.removeCallbacks(countdownTick)
        // Negative server values are clamped to 0, which then paints as expired.
        remainingSeconds = seconds.coerceAtLeast(0)
        countdownArmed = true
        // post runs the first tick immediately, so the deadline shows without a one-second gap.
        countdownHandler.post(countdownTick)
    }

    private fun paintCountdown() {
        b.txtPayDeadline.visibility = View.VISIBLE
        val t = remainingSeconds
        if (t <= 0) {
            b.txtPayDeadline.setText(R.string.gateway_deadline_expired)
            // Only an armed countdown cancels; without a known deadline, 0 just paints the expired
            // text.
            if (countdownArmed) cancelOnDeadlineExpired()
            return
        }
        b.txtPayDeadline.text = getString(
            R.string.gateway_deadline_live_fmt,
            String.format("%02d:%02d:%02d", t / 3600, t % 3600 / 60, t % 60),
        )
    }

    /** Runs once. */
    private fun cancelOnDeadlineExpired() {
        if (expireCancelStarted) return
        expireCancelStarted = true
        // Stops the tick so it no longer repaints or reschedules.
        countdownHandler.removeCallbacks(countdownTick)
        b.txtPayDeadline.setText(R.string.gateway_deadline_expired)
        b.btnConfirmPay.isEnabled = false
        lifecycleScope.launch {
            try {
                // A failed cancel call is swallowed; the screen closes either way without setting
                // RESULT_OK.
                withContext(Dispatchers.IO) { ApiClient.api.cancelMyRequest("Bearer ${session.token}", requestId) }
            } catch (_: Exception) {}
            toast(getString(R.string.gateway_deadline_expired))
            finish()
        }
    }

    /** Asks the server for the request's unique amount and card, up to attemptsLeft times 1.5 s apart. */
    private fun startCardPay(attemptsLeft: Int) {
        // The busy state is shown, and Confirm stays off until the fetch proves the amount is
        // ready.
        b.payProgress.visibility = View.VISIBLE
        b.btnRetryUnique.visibility = View.GONE
        b.btnConfirmPay.isEnabled = false
        lifecycleScope.launch {
            try {
                val map = withContext(Dispatchers.IO) {
                    ApiClient.api.startCardPay("Bearer ${session.token}", requestId)
                }
                // The base is taken before the amount so the amount is compared with the fresh
                // base.
                ApiClient.anyInt(map["base_amount"]).takeIf { it > 0 }?.let { baseAmount = it }
                // A non-positive amount, or one equal to the base, leaves the previous amount in
                // place.
                ApiClient.depositFromPayMap(map).takeIf { it > 0 && it != baseAmount }?.let { amount = it }
                // Each card field is overwritten only by a non-blank value, so intent values
                // survive a partial reply.
                ApiClient.mapStr(map, "card_number", "copy_card_number").takeIf { it.isNotBlank() }?.let { cardNumber = it }
                ApiClient.mapStr(map, "card_owner", "holder_name").takeIf { it.isNotBlank() }?.let { cardOwner = it }
                ApiClient.mapStr(map, "card_sheba", "sheba", "iban").takeIf { it.isNotBlank() }?.let { cardSheba = it }
                ApiClient.anyInt(map["payment_expire_minutes"]).takeIf { it > 0 }?.let { expireMinutes = it }
                ApiClient.mapStr(map, "customer_message").takeIf { it.isNotBlank() }?.let { showMessage(it) }
                // check throws IllegalStateException with this message, which sends control to the
                // retry path.
                check(isUniqueReady()) { getString(R.string.unique_amount_fail) }
                // containsKey plays the role hasExtra has in onCreate, separating a sent 0 from no
                // value.
                startDeadline(map.containsKey("payment_remaining_seconds"), ApiClient.anyInt(map["payment_remaining_seconds"]))
                b.payProgress.visibility = View.GONE
                paintFields()
                pollAutoConfirm()
            } catch (e: Exception) {
                // With 3 attempts there are at most three calls and two 1.5 s waits before the
                // retry button appears.
                if (attemptsLeft > 1) {
                    delay(1500)
                    // The retry launches a fresh coroutine, and this one returns at once.
                    startCardPay(attemptsLeft - 1)
                    return@launch
                }
                b.payProgress.visibility = View.GONE
                b.btnRetryUnique.visibility = View.VISIBLE
                // The hint is replaced by the failure text plus the error's message.
                b.txtPayHint.text = getString(R.string.gateway_auto_failed) + "\n" + ApiErrors.message(e)
                paintFields()
                // Forced off after paintFields, which would re-enable it if the fields happened to
                // be ready.
                b.btnConfirmPay.isEnabled = false
            }
        }
    }

    /** Polls the request's card payment every 3 s (about 6 minutes); one loop at a time. */
    fun pollAutoConfirm() {
        // With no request there is nothing to poll.
        if (requestId <= 0) return
        pollJob?.cancel()
        pollJob = lifecycleScope.launch {
            // 120 rounds of 3 s give the roughly six-minute limit; the loop then simply ends.
            repeat(120) {
                // The wait comes before each request, so the first check is 3 s after the start.
                delay(3000)
                try {
                    val map = withContext(Dispatchers.IO) {
                        ApiClient.api.cardPayStatus("Bearer ${session.token}", requestId)
                    }
                    // Only a Boolean true counts; strings or other truthy values do not confirm.
                    if (map["confirmed"] == true) {
                        toast(getString(R.string.gateway_confirmed))
                        setResult(RESULT_OK)
                        finish()
                        return@launch
                    }
                    // A missing or non-positive value reads as 0 here and falls to the branch
                    // below.
                    val sec = ApiClient.anyInt(map["payment_remaining_seconds"])
                    // Positive time re-syncs the countdown with the server. A 0 cancels the
                    // request only if it is marked cancelled or expired, or if a remaining time
                    // was sent while a window is set; otherwise polling continues.
                    if (sec > 0) {
                        armCountdown(sec)
                    } else if (map["status"] == "cancelled" || map["expired"] == true ||
                        (map.containsKey("payment_remaining_seconds") && expireMinutes > 0)
                    ) {
                        cancelOnDeadlineExpired()
                        return@launch
                    }
                } catch (_: Exception) {}
            }
        }
    }

    private fun onConfirm() {
        // A tap before the amount is ready restarts the fetch instead of paying.
        if (!isUniqueReady()) return startCardPay(3)
        val uri = receiptUri
        // Disabled while the request is in flight, to avoid double submission.
        b.btnConfirmPay.isEnabled = false
        b.payProgress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // The button and progress bar are handed to uploadReceipt so it can manage them
            // itself.
            if (uri != null) uploadReceipt(b.btnConfirmPay, b.payProgress, uri) else confirmWithoutReceipt()
        }
    }

    /** Without a receipt the server is told the transfer is made and the screen waits for its SMS match. */
    private suspend fun confirmWithoutReceipt() {
        try {
            val res = withContext(Dispatchers.IO) {
                // Sends "card_to_card" and an empty second text part with the request id.
                ApiClient.api.payRequestCardNoReceipt(
                    "Bearer ${session.token}", requestId, ApiClient.textPart("card_to_card"), ApiClient.textPart(""),
                )
            }
            // Either flag counts as confirmation and closes with RESULT_OK.
            if (res["auto_approved"] == true || res["confirmed"] == true) {
                toast(getString(R.string.gateway_confirmed))
                setResult(RESULT_OK)
                finish()
                return
            }
            b.txtReceiptReviewStatus.visibility = View.VISIBLE
            b.txtReceiptReviewStatus.setText(R.string.gateway_awaiting_sms)
            // Polling continues so a later server match can still confirm and close the screen.
            pollAutoConfirm()
        } catch (e: Exception) {
            toast(ApiErrors.message(e))
            // Only failure re-enables Confirm; while awaiting the SMS match it stays off.
            b.btnConfirmPay.isEnabled = true
        } finally {
            // Hidden on every path, including the early return after confirmation.
            b.payProgress.visibility = View.GONE
        }
    }

    /**
     * Undoes onActivityResult's screen changes and forgets the picked image.
     */
    private fun clearLocalReceipt() {
        receiptUri = null
        b.imgPayReceipt.setImageDrawable(null)
        b.imgPayReceipt.visibility = View.GONE
        b.receiptActionRow.visibility = View.GONE
        b.txtPayReceipt.setText(R.string.receipt_optional_hint)
        b.btnPickPayReceipt.visibility = View.VISIBLE
    }

    /** Shows the receipt the server holds for this request. */
    private fun showStoredReceipt() {
        lifecycleScope.launch {
            try {
                // Both the request and the byte read run on the IO dispatcher.
                val bytes = withContext(Dispatchers.IO) { readReceiptBytes(requestReceiptBody()) }
                // Bytes that do not decode to a bitmap raise an error, which the catch below turns
                // into a toast.
                val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: error("receipt")
                AlertDialog.Builder(this@PaymentGatewayActivity)
                    .setTitle(R.string.gateway_receipt_title)
                    .setView(ImageView(this@PaymentGatewayActivity).apply { setImageBitmap(bmp); adjustViewBounds = true })
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            } catch (e: Exception) {
                toast(ApiErrors.message(e))
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Ignores other request codes, cancelled picks and results with no data.
        if (requestCode != 82 || resultCode != RESULT_OK || uri == null) return
        receiptUri = uri
        b.txtPayReceipt.setText(R.string.receipt_selected)
        b.imgPayReceipt.visibility = View.VISIBLE
        b.receiptActionRow.visibility = View.VISIBLE
        b.btnPickPayReceipt.visibility = View.GONE
        // Confirm is shown, but enabled only once the unique amount is ready.
        b.btnConfirmPay.visibility = View.VISIBLE
        b.btnConfirmPay.isEnabled = isUniqueReady()
        try {
            // A preview that fails to decode is ignored; the picked uri is still kept for upload.
            contentResolver.openInputStream(uri)?.use { b.imgPayReceipt.setImageBitmap(BitmapFactory.decodeStream(it)) }
        } catch (_: Exception) {}
    }

    /** Copies a picked receipt into cacheDir for the multipart upload. */
    fun copyUri(uri: Uri): File {
        // Named by the current millisecond and always ".jpg", whatever the picked type.
        val f = File(cacheDir, "pay_gate_${System.currentTimeMillis()}.jpg")
        // A null stream from the resolver throws NullPointerException, so callers must handle
        // failure.
        contentResolver.openInputStream(uri)!!.use { inp -> f.outputStream().use { inp.copyTo(it) } }
        return f
    }

    override fun onDestroy() {
        // Stops pending ticks so none runs after the screen is gone; lifecycleScope coroutines end
        // with the lifecycle.
        countdownHandler.removeCallbacks(countdownTick)
        super.onDestroy()
    }
}
