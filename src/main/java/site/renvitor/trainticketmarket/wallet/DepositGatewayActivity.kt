/*
 * Runs a deposit screen that asks the server for a deposit with a unique amount, shows the card to
 * pay into, and waits for the server to confirm the payment. onCreate either resumes a known
 * deposit from intent extras or calls startAutoConfirmSession, whose reply goes through
 * applyStartMap to fill the shared fields and arm the countdown; pollAutoConfirm then checks the
 * status every three seconds. The countdown runs on a main-looper Handler, and once an armed count
 * reaches zero, cancelOnDeadlineExpired cancels the deposit on the server and closes the screen.
 * An optional receipt image can be uploaded through onConfirm, and a confirmation from any of
 * these calls finishes with RESULT_OK.
 */
package site.renvitor.trainticketmarket.wallet

import android.app.Activity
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
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.util.MoneyFormat
import site.renvitor.trainticketmarket.util.SystemBars

class DepositGatewayActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any listener or coroutine reads it; its token is sent as a Bearer
     * header on every API call here.
     */
    lateinit var session: SessionStore
    /**
     * The amount the user asked to deposit, as distinct from amount below, which is the unique
     * figure the server assigns and the user must actually transfer.
     */
    private var baseAmount = 0
    private var amount = 0
    /**
     * Zero means no deposit exists on the server yet; every server call that needs an id checks
     * for a positive value first.
     */
    internal var depositId = 0
    private var cardNumber = ""
    private var cardOwner = ""
    private var cardSheba = ""
    private var customerMessage = ""
    private var receiptUri: Uri? = null
    /**
     * Set once a receipt upload is not confirmed at once, and it keeps the confirm button disabled
     * on every later repaint.
     */
    private var waitingSms = false
    private var paymentExpireMinutes = 0
    private var remainingSeconds = 0
    private val countdownHandler = Handler(Looper.getMainLooper())
    /**
     * Stays false until armCountdown runs, so the first paint in onCreate can show an expired
     * deadline without cancelling a deposit that was never timed.
     */
    private var countdownArmed = false
    /**
     * Guards cancelOnDeadlineExpired so the countdown, applyStartMap and the poll loop together
     * cancel and finish only once.
     */
    private var expireCancelStarted = false

    /**
     * Paints first and then decrements, so armCountdown(3) shows 3, 2, 1 and then 0 a second
     * apart. At 0 it stops reposting, and that paint triggers the cancel.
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
        setContentView(R.layout.activity_payment_gateway)
        SystemBars.apply(this)
        session = SessionStore(this)
        // The resume path needs all three numbers from the extras. A fresh session only needs
        // "amount", and a value of 1000 or more starts the server request below.
        baseAmount = intent.getIntExtra("amount", 0)
        depositId = intent.getIntExtra("deposit_id", 0)
        amount = intent.getIntExtra("deposit_amount", 0)
        cardNumber = intent.getStringExtra("card_number") ?: ""
        cardOwner = intent.getStringExtra("card_owner") ?: ""
        // Takes "card_sheba" and falls back to "sheba" when the first is missing or blank.
        cardSheba = intent.getStringExtra("card_sheba").orEmpty()
            .ifBlank { intent.getStringExtra("sheba").orEmpty() }
        paymentExpireMinutes = intent.getIntExtra("payment_expire_minutes", 0)
        remainingSeconds = intent.getIntExtra("payment_remaining_seconds", 0)
        val resume = intent.getBooleanExtra("resume", false)

        findViewById<TextView>(R.id.txtGatewayTitle).text = getString(R.string.deposit_gateway_title)
        findViewById<TextView>(R.id.txtGatewayVersion).text =
            getString(R.string.gateway_version_fmt, "0.8.67")
        findViewById<TextView>(R.id.txtPayHint).text = getString(R.string.gateway_loading)
        findViewById<Button>(R.id.btnConfirmPay).text = getString(R.string.deposit_gateway_confirm)
        paintGatewayFields()

        // Resuming skips depositStart and reuses the deposit from the extras. A remaining time of
        // 0 here arms the countdown at 0, so the first tick cancels the deposit and closes the
        // screen.
        if (resume && depositId > 0 && isUniqueReady()) {
            findViewById<TextView>(R.id.txtPayHint).text = getString(R.string.deposit_gateway_hint)
            findViewById<ProgressBar>(R.id.payProgress).visibility = View.GONE
            armCountdown(remainingSeconds)
            paintGatewayFields()
            pollAutoConfirm()
        } else if (baseAmount >= 1000) {
            startAutoConfirmSession(3)
        } else {
            findViewById<TextView>(R.id.txtPayHint).text = getString(R.string.amount)
        }

        // Copies nothing until a card number has arrived, and shows the loading text as a toast
        // instead.
        findViewById<Button>(R.id.btnCopyCard).setOnClickListener {
            if (cardNumber.isBlank()) {
                Toast.makeText(this, getString(R.string.gateway_loading), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("card", cardNumber))
            Toast.makeText(this, getString(R.string.copied), Toast.LENGTH_SHORT).show()
        }
        // Copies the unique amount rather than the base amount, since the unique figure is the one
        // the transfer must match.
        findViewById<Button>(R.id.btnCopyAmount).setOnClickListener {
            if (!isUniqueReady()) {
                Toast.makeText(this, getString(R.string.gateway_loading), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("amount", amount.toString()))
            Toast.makeText(this, getString(R.string.copied), Toast.LENGTH_SHORT).show()
        }
        findViewById<Button>(R.id.btnCopySheba).setOnClickListener {
            if (cardSheba.isBlank()) return@setOnClickListener
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("sheba", cardSheba))
            Toast.makeText(this, getString(R.string.copied), Toast.LENGTH_SHORT).show()
        }
        // Starts a fresh request with three attempts, the same budget onCreate and onConfirm use.
        findViewById<Button>(R.id.btnRetryUnique).setOnClickListener {
            startAutoConfirmSession(3)
        }
        val pickReceipt = View.OnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply { type = "image/*" }
            // Request code 82 is the one onActivityResult checks to accept the picked image.
            startActivityForResult(intent, 82)
        }
        findViewById<Button>(R.id.btnPickPayReceipt).setOnClickListener(pickReceipt)
        findViewById<Button>(R.id.btnChangePayReceipt).setOnClickListener(pickReceipt)
        // Only resets the local selection and preview. Nothing is sent to the server, since no
        // upload happens until confirm.
        findViewById<Button>(R.id.btnClearPayReceipt).setOnClickListener {
            receiptUri = null
            findViewById<ImageView>(R.id.imgPayReceipt).setImageDrawable(null)
            findViewById<ImageView>(R.id.imgPayReceipt).visibility = View.GONE
            findViewById<View>(R.id.receiptActionRow).visibility = View.GONE
            findViewById<TextView>(R.id.txtPayReceipt).text = getString(R.string.receipt_optional_hint)
            findViewById<Button>(R.id.btnPickPayReceipt).visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.btnConfirmPay).setOnClickListener { onConfirm() }
        findViewById<Button>(R.id.btnCancelReservationPay).apply {
            text = getString(R.string.cancel_payment)
            setOnClickListener {
                AlertDialog.Builder(this@DepositGatewayActivity)
                    .setMessage(R.string.cancel_payment_confirm)
                    .setPositiveButton(R.string.cancel_payment) { _, _ ->
                        lifecycleScope.launch {
                            try {
                                // With no deposit id yet there is nothing to cancel on the server,
                                // but the screen still closes. If the server call throws, the
                                // error is shown and the screen stays open.
                                if (depositId > 0) {
                                    ApiClient.api.cancelWalletDeposit("Bearer ${session.token}", depositId)
                                }
                                Toast.makeText(
                                    this@DepositGatewayActivity,
                                    getString(R.string.cancel_payment_ok),
                                    Toast.LENGTH_LONG,
                                ).show()
                                finish()
                            } catch (e: Exception) {
                                Toast.makeText(
                                    this@DepositGatewayActivity,
                                    ApiErrors.message(e),
                                    Toast.LENGTH_LONG,
                                ).show()
                            }
                        }
                    }
                    .setNegativeButton(R.string.cancel_btn, null)
                    .show()
            }
        }
    }

    /**
     * Reached from the countdown, from applyStartMap when no time remains, and from the poll loop.
     * It stops the ticks and disables confirm at once, while the server cancel runs in the
     * background.
     */
    private fun cancelOnDeadlineExpired() {
        if (expireCancelStarted) return
        expireCancelStarted = true
        countdownHandler.removeCallbacks(countdownTick)
        findViewById<TextView>(R.id.txtPayDeadline)?.text = getString(R.string.gateway_deadline_expired)
        findViewById<Button>(R.id.btnConfirmPay)?.isEnabled = false
        lifecycleScope.launch {
            if (depositId > 0) {
                // A failed server cancel is ignored, so the screen closes even when the request
                // fails.
                try {
                    ApiClient.api.cancelWalletDeposit("Bearer ${session.token}", depositId)
                } catch (_: Exception) {}
            }
            Toast.makeText(
                this@DepositGatewayActivity,
                getString(R.string.gateway_deadline_expired),
                Toast.LENGTH_LONG,
            ).show()
            finish()
        }
    }

    /**
     * Example: amount 10350, id 7, base 10000 gives true. An amount equal to a positive base, such
     * as 10000 against 10000, counts as not unique. With base 0, any positive amount counts.
     */
    private fun isUniqueReady(): Boolean =
        amount > 0 && depositId > 0 && (baseAmount <= 0 || amount != baseAmount)

    private fun armCountdown(seconds: Int) {
        // Removing any pending tick first keeps a second arm from running two countdown chains in
        // parallel.
        countdownHandler.removeCallbacks(countdownTick)
        remainingSeconds = seconds.coerceAtLeast(0)
        countdownArmed = true
        countdownHandler.post(countdownTick)
    }

    private fun paintCountdown() {
        val tv = findViewById<TextView>(R.id.txtPayDeadline) ?: return
        tv.visibility = View.VISIBLE
        val total = remainingSeconds
        if (total <= 0) {
            tv.text = getString(R.string.gateway_deadline_expired)
            // Only an armed countdown cancels. A zero shown before arming only changes the text.
            if (countdownArmed) cancelOnDeadlineExpired()
            return
        }
        // Example: 3725 seconds gives h = 1, m = (3725 % 3600) / 60 = 2 and s = 5, shown as
        // 01:02:05.
        val h = total / 3600
        val m = (total % 3600) / 60
        val s = total % 60
        tv.text = getString(
            R.string.gateway_deadline_live_fmt,
            String.format("%02d:%02d:%02d", h, m, s),
        )
    }

    /**
     * Redraws every field from the shared state. Callers run it after any change to the amount,
     * the id, the card data or waitingSms.
     */
    private fun paintGatewayFields() {
        findViewById<TextView>(R.id.txtPayAmount).text =
            if (isUniqueReady()) getString(R.string.gateway_amount_fmt, MoneyFormat.tomanFa(amount))
            else getString(R.string.gateway_loading)
        val baseTv = findViewById<TextView>(R.id.txtPayBaseAmount)
        val badge = findViewById<TextView>(R.id.txtUniqueBadge)
        if (isUniqueReady() && baseAmount > 0) {
            baseTv.visibility = View.VISIBLE
            baseTv.text = getString(R.string.gateway_base_fmt, MoneyFormat.tomanFa(baseAmount))
            badge.visibility = View.VISIBLE
        } else {
            baseTv.visibility = View.GONE
            // The badge shows whenever the amount is unique. The base line shows only when a
            // positive base is known to compare it with.
            badge.visibility = if (isUniqueReady()) View.VISIBLE else View.GONE
        }
        findViewById<TextView>(R.id.txtPayCard).text = cardNumber.ifBlank { "—" }
        findViewById<TextView>(R.id.txtPayOwner).text =
            getString(R.string.gateway_owner_fmt, cardOwner.ifBlank { "—" })
        val shebaLabel = findViewById<TextView>(R.id.txtPayShebaLabel)
        val shebaVal = findViewById<TextView>(R.id.txtPaySheba)
        val btnSheba = findViewById<Button>(R.id.btnCopySheba)
        if (cardSheba.isNotBlank()) {
            shebaLabel.visibility = View.VISIBLE
            shebaVal.visibility = View.VISIBLE
            btnSheba.visibility = View.VISIBLE
            shebaVal.text = cardSheba
        } else {
            shebaLabel.visibility = View.GONE
            shebaVal.visibility = View.GONE
            btnSheba.visibility = View.GONE
        }
        findViewById<Button>(R.id.btnConfirmPay).isEnabled = isUniqueReady() && !waitingSms
        // رسید اختیاری — همیشه متن ثابت
        findViewById<TextView>(R.id.txtPayReceipt).text = getString(R.string.receipt_optional_hint)
        paintCountdown()
    }

    /**
     * Throws IllegalStateException when no usable unique amount or deposit id arrives.
     * startAutoConfirmSession catches this and retries as it would for a network error.
     */
    private fun applyStartMap(map: Map<String, Any?>) {
        // The server may approve the deposit at start, and then the screen finishes at once
        // without showing card details.
        if (map["auto_approved"] == true || map["confirmed"] == true) {
            Toast.makeText(this, getString(R.string.gateway_confirmed), Toast.LENGTH_LONG).show()
            setResult(Activity.RESULT_OK)
            finish()
            return
        }
        val uniqueAmount = ApiClient.depositFromPayMap(map)
        // The base comes from "base_amount", else from "amount", else stays the value already
        // held.
        val serverBase = ApiClient.anyInt(map["base_amount"]).takeIf { it > 0 }
            ?: ApiClient.anyInt(map["amount"]).takeIf { it > 0 }
            ?: baseAmount
        val uniqueReported = map["is_unique"] == true
        // Example: unique 10350 with base 10000 picks 10350. Unique 10000 with base 10000 picks
        // 10000 only if "is_unique" is true, and otherwise yields 0 and throws. With no known
        // base, any positive unique value is taken.
        val shownAmount = when {
            uniqueAmount > 0 && serverBase > 0 && uniqueAmount != serverBase -> uniqueAmount
            uniqueAmount > 0 && uniqueReported -> uniqueAmount
            uniqueAmount > 0 && serverBase <= 0 -> uniqueAmount
            else -> 0
        }
        if (shownAmount <= 0) {
            throw IllegalStateException("مبلغ یکتا از سرور نیامد (deposit=$uniqueAmount base=$serverBase)")
        }
        amount = shownAmount
        if (serverBase > 0) baseAmount = serverBase
        // Keeps the earlier id when the reply has none, so a resumed or retried session still
        // throws only if no id was ever known.
        depositId = ApiClient.anyInt(map["deposit_id"]).takeIf { it > 0 } ?: depositId
        if (depositId <= 0) {
            throw IllegalStateException("شناسه واریز دریافت نشد")
        }
        // Each card field is replaced only by a non-blank reply value, and each key list is tried
        // in the order given.
        ApiClient.mapStr(map, "card_number", "copy_card_number").takeIf { it.isNotBlank() }?.let { cardNumber = it }
        ApiClient.mapStr(map, "card_owner", "holder_name").takeIf { it.isNotBlank() }?.let { cardOwner = it }
        ApiClient.mapStr(map, "card_sheba", "sheba", "iban").takeIf { it.isNotBlank() }?.let { cardSheba = it }
        ApiClient.anyInt(map["payment_expire_minutes"]).takeIf { it > 0 }?.let { paymentExpireMinutes = it }
        // A reply without the remaining time gives the whole window of the expiry minutes.
        (if (map.containsKey("payment_remaining_seconds")) ApiClient.anyInt(map["payment_remaining_seconds"]) else paymentExpireMinutes * 60).let { sec ->
            if (sec > 0) armCountdown(sec)
            else if (paymentExpireMinutes > 0 && remainingSeconds <= 0) {
                armCountdown(0)
                cancelOnDeadlineExpired()
            }
        }
        val serverMessage = ApiClient.mapStr(map, "customer_message")
        if (serverMessage.isNotBlank()) {
            val expertLine = getString(R.string.gateway_receipt_expert_hint)
            // Drops every line containing any of the four listed phrases, then appends the expert
            // hint line unless the cleaned text already has it.
            val cleaned = serverMessage.lineSequence()
                .filter { line ->
                    listOf("استعلام", "رفرش", "تازه\u200cسازی", "به\u200cروز")
                        .none { line.contains(it) }
                }
                .joinToString("\n")
                .trim()
            customerMessage = if (cleaned.contains(expertLine)) cleaned
            else listOf(cleaned, expertLine).filter { it.isNotBlank() }.joinToString("\n")
        }
        findViewById<TextView>(R.id.txtGatewayTitle).text = getString(R.string.deposit_gateway_title)
        findViewById<TextView>(R.id.txtPayHint).text = customerMessage.ifBlank {
            getString(R.string.deposit_gateway_hint)
        }
        findViewById<ProgressBar>(R.id.payProgress).visibility = View.GONE
        findViewById<Button>(R.id.btnRetryUnique).visibility = View.GONE
        paintGatewayFields()
        findViewById<TextView>(R.id.txtReceiptReviewStatus).apply {
            visibility = View.VISIBLE
            text = getString(R.string.gateway_awaiting_sms)
        }
    }

    /**
     * The server call runs in lifecycleScope, while the views are updated on the main thread.
     */
    private fun startAutoConfirmSession(attemptsLeft: Int) {
        val progress = findViewById<ProgressBar>(R.id.payProgress)
        val retry = findViewById<Button>(R.id.btnRetryUnique)
        val hint = findViewById<TextView>(R.id.txtPayHint)
        progress.visibility = View.VISIBLE
        retry.visibility = View.GONE
        findViewById<Button>(R.id.btnConfirmPay).isEnabled = false
        if (!isUniqueReady()) {
            hint.text = getString(R.string.gateway_loading)
        }
        lifecycleScope.launch {
            try {
                // Always sends the base amount, and the server answers with the unique amount to
                // pay.
                val start = ApiClient.api.depositStart("Bearer ${session.token}", baseAmount)
                applyStartMap(start)
                pollAutoConfirm()
            } catch (e: Exception) {
                // Each failure waits 1.5 seconds and retries with one attempt fewer, so a budget
                // of 3 makes at most three requests. Only the last failure shows the error and the
                // retry button.
                if (attemptsLeft > 1) {
                    delay(1500)
                    startAutoConfirmSession(attemptsLeft - 1)
                    return@launch
                }
                val msg = ApiErrors.message(e)
                progress.visibility = View.GONE
                retry.visibility = View.VISIBLE
                hint.text = getString(R.string.gateway_auto_failed) + "\n" + msg
                findViewById<Button>(R.id.btnConfirmPay).isEnabled = false
                // Clears a half-filled session so the screen shows the loading state instead of
                // stale figures. A session that is already unique keeps its values.
                if (!isUniqueReady()) {
                    amount = 0
                    depositId = 0
                    paintGatewayFields()
                }
                Toast.makeText(
                    this@DepositGatewayActivity,
                    getString(R.string.gateway_auto_failed) + "\n" + msg,
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }

    /**
     * Checks at most 120 times, three seconds apart, which is about six minutes plus request time.
     * Errors in a single check are ignored and the loop goes on.
     */
    private fun pollAutoConfirm() {
        if (depositId <= 0) return
        lifecycleScope.launch {
            repeat(120) {
                delay(3000)
                try {
                    val map = ApiClient.api.depositStatus("Bearer ${session.token}", depositId)
                    if (map["confirmed"] == true) {
                        Toast.makeText(
                            this@DepositGatewayActivity,
                            getString(R.string.gateway_confirmed),
                            Toast.LENGTH_LONG,
                        ).show()
                        setResult(Activity.RESULT_OK)
                        finish()
                        return@launch
                    }
                    // A positive server value resyncs the running countdown, because the tick
                    // reads remainingSeconds directly. A zero or missing time, when the key is
                    // present or the status is cancelled or expired, ends the deposit on this
                    // screen.
                    ApiClient.anyInt(map["payment_remaining_seconds"]).let { sec ->
                        if (sec > 0) remainingSeconds = sec
                        else if (map.containsKey("payment_remaining_seconds")
                            || map["status"] == "cancelled"
                            || map["expired"] == true
                        ) {
                            cancelOnDeadlineExpired()
                            return@launch
                        }
                    }
                    (map["status_fa"] as? String)?.takeIf { it.isNotBlank() }?.let {
                        findViewById<TextView>(R.id.txtReceiptReviewStatus).apply {
                            visibility = View.VISIBLE
                            text = it
                        }
                    }
                } catch (_: Exception) {}
            }
        }
    }

    /**
     * Without a unique amount it restarts the session. Without a receipt it only keeps waiting for
     * the server. With both, it uploads the receipt.
     */
    private fun onConfirm() {
        if (!isUniqueReady()) {
            Toast.makeText(this, getString(R.string.gateway_loading), Toast.LENGTH_LONG).show()
            startAutoConfirmSession(3)
            return
        }
        val recUri = receiptUri
        if (recUri == null) {
            Toast.makeText(this, getString(R.string.gateway_awaiting_sms), Toast.LENGTH_LONG).show()
            findViewById<TextView>(R.id.txtReceiptReviewStatus).apply {
                visibility = View.VISIBLE
                text = getString(R.string.gateway_awaiting_sms)
            }
            pollAutoConfirm()
            return
        }
        val progress = findViewById<ProgressBar>(R.id.payProgress)
        val btn = findViewById<Button>(R.id.btnConfirmPay)
        progress.visibility = View.VISIBLE
        btn.isEnabled = false
        lifecycleScope.launch {
            try {
                // The copy runs on the IO dispatcher because it reads the whole image from the
                // content provider.
                val file = withContext(Dispatchers.IO) { copyUri(recUri) }
                // The copy is dropped once sent, whatever the reply.
                val map = try {
                    ApiClient.api.deposit(
                        "Bearer ${session.token}",
                        ApiClient.textPart(baseAmount.toString()),
                        ApiClient.filePart("receipt", file),
                        ApiClient.textPart(""),
                        ApiClient.textPart(depositId.toString()),
                    )
                } finally { file.delete() }
                // Any reply that is neither confirmed nor approved leaves the deposit pending, and
                // the code falls back to polling.
                if (map["confirmed"] != true && map["status"] != "approved") {
                    waitingSms = true
                    findViewById<TextView>(R.id.txtReceiptReviewStatus).apply {
                        visibility = View.VISIBLE
                        text = getString(R.string.gateway_awaiting_sms)
                    }
                    Toast.makeText(
                        this@DepositGatewayActivity,
                        getString(R.string.gateway_awaiting_sms),
                        Toast.LENGTH_LONG,
                    ).show()
                    pollAutoConfirm()
                    return@launch
                }
                Toast.makeText(this@DepositGatewayActivity, getString(R.string.gateway_confirmed), Toast.LENGTH_LONG).show()
                setResult(Activity.RESULT_OK)
                finish()
            } catch (e: Exception) {
                Toast.makeText(this@DepositGatewayActivity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
                // Re-enables only after a failure, so the user can resend the same receipt.
                btn.isEnabled = true
            } finally {
                progress.visibility = View.GONE
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The preview row is shown even if decoding fails below, since decode errors are ignored.
        if (requestCode == 82 && resultCode == Activity.RESULT_OK) {
            receiptUri = data?.data
            findViewById<TextView>(R.id.txtPayReceipt).text = getString(R.string.receipt_selected)
            findViewById<ImageView>(R.id.imgPayReceipt).visibility = View.VISIBLE
            findViewById<View>(R.id.receiptActionRow).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnPickPayReceipt).visibility = View.GONE
            try {
                // Non-null here because this branch has just assigned it from the result, unless
                // the picker returned no data.
                contentResolver.openInputStream(receiptUri!!)?.use {
                    findViewById<ImageView>(R.id.imgPayReceipt).setImageBitmap(
                        BitmapFactory.decodeStream(it),
                    )
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * Each call writes a new file in cacheDir named with the current time in milliseconds.
     * onConfirm deletes it after the upload.
     */
    fun copyUri(uri: Uri): File {
        val f = File(cacheDir, "dep_gate_${System.currentTimeMillis()}.jpg")
        // The non-null assertion throws if the provider returns no stream, and onConfirm reports
        // that as an error.
        contentResolver.openInputStream(uri)!!.use { inp -> f.outputStream().use { inp.copyTo(it) } }
        return f
    }

    override fun onDestroy() {
        // Stops pending ticks so the handler does not repaint or cancel after the activity is
        // gone. Coroutines in lifecycleScope end with the lifecycle.
        countdownHandler.removeCallbacks(countdownTick)
        super.onDestroy()
    }
}
