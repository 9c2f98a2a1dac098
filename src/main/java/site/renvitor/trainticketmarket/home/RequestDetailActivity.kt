/*
 * Runs the detail screen for one ticket request, for both the buyer side and the seller role that
 * SessionStore reports. onCreate reads the id, bucket, mine and demo extras, finds the views and
 * wires the buttons. It then calls loadDetail and starts a six-second polling loop; loadDetail
 * fetches the item and hands it to bindDetail, which resets and redraws every section from that
 * one MarketItem and keeps it in lastItem. A joined signature of status, review, photo, tracking,
 * departure and edit fields, held in lastStatus, lets silent polls skip rebinds when nothing
 * changed. A seller accepting a flexible request goes through startFlexibleAccept, which prices
 * local quotes with quoteTicketTotal before calling doAccept. The polling and edit-countdown jobs
 * are cancelled in onPause and started again in onResume.
 */
package site.renvitor.trainticketmarket.home

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.data.MarketItem
import site.renvitor.trainticketmarket.data.RajaLocalQuotes
import site.renvitor.trainticketmarket.data.RajaQuote
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.data.StationOut
import site.renvitor.trainticketmarket.util.AccountHeader
import site.renvitor.trainticketmarket.util.JalaliDays
import site.renvitor.trainticketmarket.util.LocaleHelper
import site.renvitor.trainticketmarket.util.MoneyFormat
import site.renvitor.trainticketmarket.util.ReviewFa
import site.renvitor.trainticketmarket.util.StatusFa
import site.renvitor.trainticketmarket.util.SystemBars
import site.renvitor.trainticketmarket.util.UiText

/**
 * The lateinit views are assigned in onCreate before loadDetail runs, and bindDetail and
 * hideActions write into them, so neither may be called earlier. Several click helpers receive
 * this activity as an explicit parameter and launch their network calls on that parameter.
 */
class RequestDetailActivity : AppCompatActivity() {
    private lateinit var txtRouteOrigin: TextView
    private lateinit var txtRouteDest: TextView
    private lateinit var txtPassengers: TextView
    private lateinit var txtTrackingView: TextView
    private lateinit var btnSellerCancel: Button
    private lateinit var txtDetail: TextView
    private lateinit var btnAccept: Button
    private var isMine = false

    private lateinit var txtVerifyStatus: TextView
    private lateinit var passengerTicketBox: LinearLayout
    private lateinit var imgTicketView: ImageView
    private lateinit var btnCancelReservation: Button

    // Ticket upload controls
    private lateinit var btnPickTicket: Button
    private lateinit var btnSaveTicket: Button
    private lateinit var inputTracking: EditText
    private lateinit var imgTicket: ImageView
    private lateinit var sellerDeliverBox: LinearLayout

    // Departure time inputs
    internal lateinit var inputDepartureHour: EditText
    internal lateinit var inputDepartureMinute: EditText

    /**
     * Most recently bound item, set first thing in bindDetail and read by the accept button and
     * onResume. It stays null until the first successful load; in demo mode it holds the item
     * built from the intent.
     */
    internal var lastItem: MarketItem? = null
    /**
     * Taken from the id extra, and 0 when that extra is missing. The API calls on this screen send
     * it, and maybeCancelExpiredPayment does nothing for values of 0 or below.
     */
    var requestId: Int = 0
    /**
     * Holds the whole change signature built in loadDetail, not only the status, so a silent poll
     * rebinds when any field in that signature changes.
     */
    private var lastStatus: String? = null
    /**
     * Handle of the polling loop; onPause cancels and clears it, and onResume restarts it when it
     * is null or no longer active.
     */
    private var liveJob: Job? = null

    /**
     * Listing bucket passed to marketListings when the buyer lookup falls back to the market list;
     * defaults to active when the extra is absent.
     */
    private var bucket: String = "active"
    private lateinit var session: SessionStore

    /**
     * Tracking code of the last item that showed the review box; bindDetail writes it each time
     * showReview holds.
     */
    private var lastTracking: String = ""
    private var editCountdownJob: Job? = null
    /**
     * Seconds left in the seller's edit window. -1 means no countdown: stopEditCountdown sets it,
     * startEditCountdown exits on it, and onResume restarts the countdown only for values of 0 or
     * more.
     */
    private var editRemainSec: Long = -1L
    /**
     * Edit reason from the last bind, reused on every countdown tick so the banner can be rebuilt
     * without the item.
     */
    private var editReasonCached: String = ""

    /**
     * File chosen through the picker, set in onActivityResult for both images and PDFs; it stays
     * null until the user picks one.
     */
    internal var ticketUri: Uri? = null

    // Keeps the payment-expiry cancel from being started more than once
    private var paymentExpireCancelStarted = false

    // Part of the detail text that stays the same on every countdown tick
    private var detailCoreText: String = ""

    internal lateinit var txtDeliverMsg: TextView

    /**
     * Nullable and reached through ?. everywhere, so binding goes on even if the layout lacks this
     * button.
     */
    internal var btnDeliverDone: Button? = null

    /**
     * The view lookups must finish before the demo check, because bindDetail in that branch writes
     * into them. The demo branch returns before any action listener is set, so a demo screen has
     * no working actions and no polling.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_detail)
        SystemBars.apply(this)
        session = SessionStore(this)
        requestId = intent.getIntExtra("id", 0)
        bucket = intent.getStringExtra("bucket") ?: "active"
        isMine = intent.getBooleanExtra("mine", false)
        AccountHeader.bind(this, session)

        // Station names are fetched in the background and passed to UiText; a failure is ignored
        // so the rest of the screen still works.
        lifecycleScope.launch {
            try {
                val stations = ApiClient.api.stations("Bearer ${session.token}", LocaleHelper.currentTag())
                UiText.setStations(stations)
            } catch (_: Exception) { }
        }

        txtRouteOrigin = findViewById(R.id.txtRouteOrigin)
        txtRouteDest = findViewById(R.id.txtRouteDest)
        txtDetail = findViewById(R.id.txtDetail)
        btnAccept = findViewById(R.id.btnAccept)
        btnCancelReservation = findViewById(R.id.btnCancelReservation)
        btnSellerCancel = findViewById(R.id.btnSellerCancel)
        sellerDeliverBox = findViewById(R.id.sellerDeliverBox)
        passengerTicketBox = findViewById(R.id.passengerTicketBox)
        txtTrackingView = findViewById(R.id.txtTrackingView)
        txtVerifyStatus = findViewById(R.id.txtVerifyStatus)
        imgTicketView = findViewById(R.id.imgTicketView)
        btnSaveTicket = findViewById(R.id.btnSaveTicket)
        findViewById<Button>(R.id.btnViewTicketFull).setOnClickListener {
            // The full view works only while imgTicketView holds a BitmapDrawable; an empty or
            // non-bitmap drawable shows a not-found toast instead.
            val bmp = (imgTicketView.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap
            if (bmp == null) {
                Toast.makeText(this, getString(R.string.not_found), Toast.LENGTH_SHORT).show(); return@setOnClickListener
            }
            showFullTicketDialog(bmp)
        }
        // Tapping the image opens the same dialog but does nothing, with no toast, when no bitmap
        // is loaded.
        imgTicketView.setOnClickListener {
            val bmp = (imgTicketView.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap ?: return@setOnClickListener
            showFullTicketDialog(bmp)
        }
        txtPassengers = findViewById(R.id.txtPassengers)
        inputTracking = findViewById(R.id.inputTracking)
        inputDepartureHour = findViewById(R.id.inputDepartureHour)
        inputDepartureMinute = findViewById(R.id.inputDepartureMinute)
        imgTicket = findViewById(R.id.imgTicket)
        btnPickTicket = findViewById(R.id.btnPickTicket)
        btnDeliverDone = findViewById(R.id.btnDeliverDone)
        txtDeliverMsg = findViewById(R.id.txtDeliverMsg)

        if (intent.getBooleanExtra("demo", false)) {
            bindDetail(demoItemFromIntent())
            hideActions()
            return
        }

        // These views are looked up here and passed into the click helpers below, which change
        // their visibility directly; bindDetail finds them again by id when it redraws.
        val btnApproveTicket = findViewById<Button>(R.id.btnApproveTicket)
        val btnRejectTicket = findViewById<Button>(R.id.btnRejectTicket)
        val btnConfirmReject = findViewById<Button>(R.id.btnConfirmReject)
        val btnCancelReject = findViewById<Button>(R.id.btnCancelReject)
        val rejectConfirmRow = findViewById<LinearLayout>(R.id.rejectConfirmRow)
        val damageConfirmRow = findViewById<LinearLayout>(R.id.damageConfirmRow)
        val btnConfirmDamage = findViewById<Button>(R.id.btnConfirmDamage)
        val btnCancelDamage = findViewById<Button>(R.id.btnCancelDamage)
        val btnBoarded = findViewById<Button>(R.id.btnBoarded)
        val btnDamageReport = findViewById<Button>(R.id.btnDamageReport)
        val inputReviewReason = findViewById<EditText>(R.id.inputReviewReason)
        val btnPayNow = findViewById<Button>(R.id.btnPayNow)
        val btnPayWallet = findViewById<Button>(R.id.btnPayWallet)
        val btnSendReceipt = findViewById<Button>(R.id.btnSendReceipt)
        val btnCancelUnpaid = findViewById<Button>(R.id.btnCancelUnpaid)
        btnApproveTicket.setOnClickListener { onApproveClick(btnApproveTicket, this, it) }
        btnRejectTicket.setOnClickListener(
            RejectClickListener(inputReviewReason, rejectConfirmRow, damageConfirmRow, btnRejectTicket, this)
        )
        // Cancelling the correction clears the typed reason and shows the reject button again,
        // which onRejectClick had hidden.
        btnCancelReject.setOnClickListener {
            inputReviewReason.setText("")
            inputReviewReason.visibility = View.GONE
            rejectConfirmRow.visibility = View.GONE
            btnRejectTicket.visibility = View.VISIBLE
        }
        btnConfirmReject.setOnClickListener {
            onConfirmRejectClick(inputReviewReason, this, rejectConfirmRow, it)
        }
        // هر دو دکمه به درگاه پرداخت هدایت می‌شوند.
        btnPayNow.setOnClickListener { openUnpaidGateway() }
        btnSendReceipt.setOnClickListener { openUnpaidGateway() }
        // Wallet payment asks for confirmation first; payRequestByWallet is launched only from the
        // positive button.
        btnPayWallet.setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage(R.string.pay_with_wallet)
                .setPositiveButton(R.string.pay_with_wallet) { _, _ ->
                    lifecycleScope.launch { payRequestByWallet() }
                }
                .setNegativeButton(R.string.cancel_btn, null).show()
        }
        // Delegates to the cancel-reservation button, so an unpaid cancel goes through the same
        // confirmation dialog and the same cancelRequest call.
        btnCancelUnpaid.setOnClickListener { btnCancelReservation.performClick() }
        btnBoarded.setOnClickListener { onBoardedClick(btnBoarded, this, it) }
        btnDamageReport.setOnClickListener { onDamageReportClick(btnDamageReport, inputReviewReason, damageConfirmRow, rejectConfirmRow, this, it) }
        // Mirrors btnCancelReject for the damage form: clears the reason, hides the input and the
        // row, and shows the report button again.
        btnCancelDamage.setOnClickListener {
            inputReviewReason.setText(""); inputReviewReason.visibility = View.GONE; damageConfirmRow.visibility = View.GONE; btnDamageReport.visibility = View.VISIBLE
        }
        btnConfirmDamage.setOnClickListener {
            onConfirmDamageClick(btnConfirmDamage, inputReviewReason, this, damageConfirmRow, it)
        }

        btnAccept.setOnClickListener {
            val item = lastItem
            // A request takes the quote-picker path when a flexible flag is set or the cabin type
            // or train hint contains همه. If lastItem is still null every check is false, so
            // acceptDialog runs and the item!! below is reached only with a loaded item.
            val needPay = item?.is_flexible == true || item?.flexible_origin == true ||
                (item?.cabin_type ?: "").contains("همه") ||
                (item?.train_number_hint ?: "").contains("همه")
            if (!needPay) {
                lifecycleScope.launch { acceptDialog() }
            } else {
                startFlexibleAccept(item!!)
            }
        }
        // Buyer cancellation needs an explicit confirmation; cancelRequest is launched only from
        // the dialog's positive button.
        btnCancelReservation.setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage(R.string.cancel_reservation_confirm)
                .setPositiveButton(R.string.cancel_reservation) { _, _ ->
                    lifecycleScope.launch { cancelRequest() }
                }
                .setNegativeButton(R.string.cancel_btn, null).show()
        }
        // Seller cancellation uses the same confirm-then-launch pattern, with its own strings and
        // sellerCancelRequest.
        btnSellerCancel.setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage(R.string.seller_cancel_confirm)
                .setPositiveButton(R.string.seller_cancel) { _, _ ->
                    lifecycleScope.launch { sellerCancelRequest() }
                }
                .setNegativeButton(R.string.cancel_btn, null).show()
        }
        // Saving reads the bitmap already shown in imgTicketView instead of fetching it again, so
        // nothing can be saved before the ticket photo has loaded.
        btnSaveTicket.setOnClickListener {
            val bmp = (imgTicketView.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap
            if (bmp == null) {
                Toast.makeText(this, getString(R.string.not_found), Toast.LENGTH_SHORT).show(); return@setOnClickListener
            }
            lifecycleScope.launch { saveTicket(bmp) }
        }
        btnPickTicket.setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply { type = "*/*"; putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "application/pdf")) }
            startActivityForResult(Intent.createChooser(intent, "ticket"), REQ_PICK_TICKET)
        }
        btnDeliverDone?.setOnClickListener {
            // The hour field's enabled state serves as the edit flag:
            // setSellerDeliveryEditable(false) disables it in view-only mode, so a tap there only
            // shows a toast.
            if (!inputDepartureHour.isEnabled) {
                Toast.makeText(this, getString(R.string.delivery_view_only), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            lifecycleScope.launch { submitDeliverTicket() }
        }
        // The first load is not silent, so a missing item or an error is shown in txtDetail; the
        // polls that follow are silent.
        loadDetail()
        startLiveDetailLoop()
    }

    // Approve the submitted ticket; the button stays disabled while the request runs.
    private fun onApproveClick(btnApproveTicket: Button, activity: RequestDetailActivity, v: View) {
        // The guard and the disable stop a second tap from starting a second approval while one is in
        // flight. The button is re-enabled only when the request fails. On success the detail is
        // reloaded.
        if (!btnApproveTicket.isEnabled) return
        btnApproveTicket.isEnabled = false

        activity.lifecycleScope.launch {
            activity.approvePassengerTicket(btnApproveTicket)
        }
    }

    // Show reason input form.
    internal fun onRejectClick(reasonInput: EditText, rejectConfirmRow: LinearLayout, damageConfirmRow: LinearLayout, btnRejectTicket: Button, activity: RequestDetailActivity, v: View?) {
        // Only one reason form shows at a time: opening the correction row hides the damage row,
        // and both forms share inputReviewReason.
        reasonInput.visibility = View.VISIBLE
        rejectConfirmRow.visibility = View.VISIBLE
        damageConfirmRow.visibility = View.GONE
        btnRejectTicket.visibility = View.GONE

        Toast.makeText(
            activity,
            activity.getString(R.string.reason_required),
            Toast.LENGTH_SHORT
        ).show()
    }

    // Submit the entered reason.
    private fun onConfirmRejectClick(reasonInput: EditText, activity: RequestDetailActivity, reasonSection: LinearLayout, v: View) {
        val reason = reasonInput.text.toString().trim()
        // The reason is trimmed first, so five spaces do not count. A damage reason needs at
        // least 8 characters.
        if (reason.length < 5) {
            Toast.makeText(
                activity,
                activity.getString(R.string.reason_required),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // The trimmed reason and the confirm row are handed to requestDetailRejectTicket, which
        // runs in the activity's lifecycle scope.
        lifecycleScope.launch {
            activity.requestDetailRejectTicket(reason, reasonSection)
        }
    }

    // Confirm boarding after the user accepts the dialog.
    private fun onBoardedClick(btnBoarded: Button, activity: RequestDetailActivity, v: View) {
        // A disabled button means a boarding confirmation is already running, so the tap is
        // ignored.
        if (!btnBoarded.isEnabled) return
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.i_boarded))
            .setMessage(activity.getString(R.string.boarded_confirm))
            .setPositiveButton(android.R.string.ok) { _, _ ->
                btnBoarded.isEnabled = false

                // The button is disabled only after the user confirms, so dismissing the dialog
                // leaves it usable; boardedRequest also receives the button.
                activity.lifecycleScope.launch {
                    activity.boardedRequest(btnBoarded)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    // Show damage reason input.
    private fun onDamageReportClick(btnDamageReport: Button, reasonInput: EditText, damageConfirmRow: LinearLayout, rejectConfirmRow: LinearLayout, activity: RequestDetailActivity, v: View) {
        // bindDetail disables this button while damage is locked, and in that state the form does
        // not open.
        if (!btnDamageReport.isEnabled) return
        reasonInput.visibility = View.VISIBLE
        damageConfirmRow.visibility = View.VISIBLE
        rejectConfirmRow.visibility = View.GONE
        btnDamageReport.visibility = View.GONE

        Toast.makeText(
            activity,
            activity.getString(R.string.reason_required),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Checks the damage reason and hands it to damageReport, together with the row to hide and the
     * submit button.
     */
    private fun onConfirmDamageClick(btnSubmitReason: Button, reasonInput: EditText, activity: RequestDetailActivity, damageConfirmRow: LinearLayout, v: View) {
        if (!btnSubmitReason.isEnabled) return
        val reason = reasonInput.text.toString().trim()
        // This minimum is stricter than the 5 characters required by `onConfirmRejectClick`.
        if (reason.length < 8) {
            Toast.makeText(
                activity,
                activity.getString(R.string.reason_required),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // The button is disabled before the launch, so repeated taps cannot queue several
        // reports.
        btnSubmitReason.isEnabled = false
        lifecycleScope.launch {
            activity.damageReport(reason, damageConfirmRow, btnSubmitReason)
        }
    }

    /**
     * Each resume runs a silent reload, so the screen catches up after returning from the payment
     * gateway or another screen without showing load errors.
     */
    override fun onResume() {
        super.onResume()
        loadDetail(true)

        // Keep live state fresh while detail screen is visible.
        if (liveJob == null || liveJob?.isActive != true) {
            startLiveDetailLoop()
        }

        // Rehydrate countdown when returning to foreground.
        val item = lastItem
        // The countdown job was cancelled in onPause and editRemainSec did not change meanwhile,
        // so the countdown resumes from its paused value until a rebind from the reload above
        // replaces it.
        if (item != null && isSeller() && item.needs_edit) {
            if (editRemainSec >= 0) {
                startEditCountdown()
            }
        }
    }

    /**
     * Both loops run in lifecycleScope, which is not cancelled on pause, so they are stopped here
     * to halt polling and ticking while the screen is not in front.
     */
    override fun onPause() {
        liveJob?.cancel()
        liveJob = null
        editCountdownJob?.cancel()
        editCountdownJob = null
        super.onPause()
    }

    /**
     * Any earlier loop is cancelled first, so calls from both onCreate and onResume do not leave
     * two pollers running. The delay comes before the load, so the first poll runs six seconds
     * after the start.
     */
    private fun startLiveDetailLoop() {
        liveJob?.cancel()
        liveJob = lifecycleScope.launch {
            while (isActive) {
                delay(6_000)
                loadDetail(silent = true)
            }
        }
    }

    /**
     * Fetches the buyer's own request, works out the deposit to pay and the card to pay into, and
     * opens PaymentGatewayActivity with them. An exception outside the inner try ends in an error
     * toast and no navigation.
     */
    private fun openUnpaidGateway() {
        lifecycleScope.launch {
            try {
                val item = ApiClient.api.myRequest(auth(), requestId)
                // A deposit counts only when it is positive and differs from the total: 1,000,300
                // against a total of 1,000,000 is kept, while a deposit equal to the total becomes
                // 0 and forces the card-pay call below.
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

                // Without a usable deposit the card-pay call is required, so a failure here
                // reaches the outer catch. The server's base_amount replaces the total only when
                // it is positive.
                if (deposit <= 0) {
                    val payMap = ApiClient.api.startCardPay(auth(), requestId)
                    val payDeposit = ApiClient.depositFromPayMap(payMap)
                    val payBase = ApiClient.anyInt(payMap["base_amount"])
                    baseAmount = if (payBase > 0) payBase else item.total_amount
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
                        val payBase = ApiClient.anyInt(payMap["base_amount"])
                        val mapBase = if (payBase > 0) payBase else baseAmount
                        // The pay map can still replace the deposit, but only with a positive
                        // value that differs from the base it is checked against.
                        if (payDeposit > 0 && payDeposit != mapBase) deposit = payDeposit
                        cardNumber = ApiClient.mapStr(payMap, "card_number", "copy_card_number")
                        cardOwner = ApiClient.mapStr(payMap, "card_owner", "holder_name")
                        cardSheba = ApiClient.mapStr(payMap, "card_sheba", "sheba", "iban")
                        expireMinutes = ApiClient.anyInt(payMap["payment_expire_minutes"])
                        remainSec = ApiClient.anyInt(payMap["payment_remaining_seconds"])
                        customerMessage = ApiClient.mapStr(payMap, "customer_message")
                        if (mapBase > 0) baseAmount = mapBase
                    } catch (_: Exception) {
                        // On failure the timer values fall back to those of the request, and the
                        // card fields stay blank for the wallet lookup below.
                        remainSec = item.payment_remaining_seconds
                        expireMinutes = item.payment_expire_minutes
                    }
                }
                // After either path the deposit must be positive and differ from the base amount;
                // otherwise a toast is shown and the gateway is not opened.
                if (deposit <= 0 || deposit == baseAmount) {
                    Toast.makeText(
                        this@RequestDetailActivity,
                        getString(R.string.unique_amount_fail),
                        Toast.LENGTH_LONG,
                    ).show()
                    return@launch
                }
                if (cardNumber.isBlank()) {
                    // Blank card details are filled from the platform card in the wallet response;
                    // a sheba already taken from the pay map is kept.
                    val w = ApiClient.api.wallet(auth())
                    cardNumber = w.platform_card_number.orEmpty()
                    cardOwner = w.platform_card_owner.orEmpty()
                    if (cardSheba.isBlank()) {
                        cardSheba = w.platform_card_sheba.orEmpty()
                    }
                }
                // The gateway gets the deposit as both amount and deposit_amount; a remaining time
                // of 0 or less is replaced by the request's own payment_remaining_seconds.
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
                Toast.makeText(this@RequestDetailActivity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Builds the bearer header from the session token at call time, so each request uses the token
     * SessionStore holds at that moment.
     */
    fun auth(): String = "Bearer ${session.token}"

    /**
     * Role check behind most branches on this screen; any role other than seller is handled as the
     * buyer side.
     */
    fun isSeller(): Boolean = session.role == "seller"

    /**
     * Lowercases the status and picks a background and a text colour resource; null, blank and
     * unknown statuses get the same accent pair as open.
     */
    private fun tintStatusChip(chip: TextView, status: String?) {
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
        chip.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(this, bgRes),
        )
        chip.setTextColor(ContextCompat.getColor(this, fgRes))
    }

    /**
     * Builds the penalty warning from appConfig. Missing or unreadable keys fall back to the
     * defaults given to penaltyInt, and points show as an absolute value, so -50 reads as 50. If
     * appConfig throws, a fixed warning string is returned.
     */
    suspend fun acceptPenaltyMessage(): String {
        return try {
            val cfg = ApiClient.api.appConfig()
            val amount = penaltyInt(cfg["fail_penalty_amount"], 1_000_000)
            val points = penaltyInt(cfg["fail_penalty_points"], -50)
            getString(R.string.accept_penalty_warn_fmt, MoneyFormat.tomanFa(amount), kotlin.math.abs(points))
        } catch (_: Exception) {
            getString(R.string.accept_penalty_warn)
        }
    }

    /**
     * Accepts any Number and numeric strings, truncating toward zero: 12.7 and "12.7" both give
     * 12. Null, other types and non-numeric strings give the fallback.
     */
    private fun penaltyInt(raw: Any?, fallback: Int): Int {
        return when (raw) {
            is Number -> raw.toInt()
            is String -> raw.toDoubleOrNull()?.toInt() ?: fallback
            else -> fallback
        }
    }

    /**
     * Maps Persian and Arabic-Indic digits to ASCII by their index in each digit string, so ۳ and
     * ٣ both become 3; every other character is copied unchanged.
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

    /**
     * Builds an item from the demo_ extras. Status defaults to completed, both pax and
     * passenger_count default to 1, and the amounts default to 0.
     */
    private fun demoItemFromIntent(): MarketItem {
        return MarketItem(
            id = intent.getIntExtra("id", 0),
            display_code = intent.getStringExtra("demo_code"),
            status = intent.getStringExtra("demo_status") ?: "completed",
            origin = intent.getStringExtra("demo_origin"),
            destination = intent.getStringExtra("demo_dest"),
            go_date = intent.getStringExtra("demo_date"),
            pax = intent.getIntExtra("demo_pax", 1),
            passenger_count = intent.getIntExtra("demo_pax", 1),
            cabin_type = intent.getStringExtra("demo_cabin"),
            ticket_amount = intent.getIntExtra("demo_ticket", 0),
            fee_amount = intent.getIntExtra("demo_fee", 0),
            total_amount = intent.getIntExtra("demo_total", 0),
            train_number_hint = intent.getStringExtra("demo_train"),
            is_demo = true,
        )
    }

    /**
     * Fetches the current item and rebinds. When silent, a missing item or an error leaves the
     * screen as it is, and a rebind happens only when the signature differs from lastStatus. Demo
     * screens return at once.
     */
    fun loadDetail(silent: Boolean = false) {
        if (intent.getBooleanExtra("demo", false)) return
        lifecycleScope.launch {
            try {
                val api = ApiClient.api
                // Sellers read from sellerRequest with no fallback. Buyers try myRequest first; if
                // it throws, the item is searched in myRequests and then in the market listings
                // for the current bucket, and a miss in both ends in the not-found branch.
                val item = if (isSeller()) {
                    api.sellerRequest(auth(), requestId)
                } else try {
                    api.myRequest(auth(), requestId)
                } catch (_: Exception) {
                    api.myRequests(auth()).find { it.id == requestId }
                        ?: api.marketListings(auth(), bucket).find { it.id == requestId }
                }

                if (item == null) {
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
                // The signature joins status, review, photo flag, tracking code, departure time,
                // needs_edit and deadline with |, for example
                // accepted||false|null|null|false|null, since null fields print as null. A
                // non-silent load rebinds whatever the signature is.
                if (silent && sig == lastStatus) return@launch
                lastStatus = sig
                bindDetail(item)
            } catch (e: Exception) {
                if (!silent) {
                    txtDetail.visibility = View.VISIBLE
                    txtDetail.text = ApiErrors.message(e)
                    hideActions()
                }
            }
        }
    }

    /**
     * Cancels an unpaid buyer request once its payment time has run out. The flag allows one call
     * at a time and none after success; a failed call clears it so the next bind can try again.
     * Sellers and requests with no id are skipped.
     */
    private fun maybeCancelExpiredPayment() {
        if (paymentExpireCancelStarted || isSeller() || requestId <= 0) return
        paymentExpireCancelStarted = true
        lifecycleScope.launch {
            try {
                ApiClient.api.cancelMyRequest(auth(), requestId)
                Toast.makeText(
                    this@RequestDetailActivity,
                    getString(R.string.gateway_deadline_expired),
                    Toast.LENGTH_LONG,
                ).show()
                // The silent reload after cancelling lets the new status redraw the screen.
                loadDetail(silent = true)
            } catch (_: Exception) {
                paymentExpireCancelStarted = false
            }
        }
    }

    /**
     * Hides every action area, for demo screens and when the item cannot be loaded; txtDetail
     * keeps whatever the caller wrote.
     */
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

    /**
     * Redraws the whole screen from one item. Sections are first reset to hidden and then shown by
     * the branch that applies, so a rebind after a status change leaves no controls from the
     * earlier state. Detail text is collected in buyerExtra and written at the end, with the edit
     * banner when the seller must fix the delivery.
     */
    private fun bindDetail(item: MarketItem) {
        lastItem = item
        val status = item.status ?: ""
        // A buyer waiting for a seller fix sees the server label or a fixed string. For sellers a
        // job status wins through StatusFa.sellerJobLabel; without one a server label is used only
        // if it is not a bare key, so awaiting_payment matches ^[a-z_]+$ and goes through
        // StatusFa.label instead.
        val statusLabel = when {
            !isSeller() && item.needs_edit ->
                item.passenger_status_label?.takeIf { it.isNotBlank() }
                    ?: getString(R.string.status_awaiting_seller_fix)
            isSeller() -> {
                val mapped = StatusFa.sellerJobLabel(item.seller_job_status, status)
                val serverLabel = item.seller_job_status_label?.trim().orEmpty()
                val jobRaw = item.seller_job_status
                // Without a job status, a readable server label wins over a raw status key
                if (!jobRaw.isNullOrBlank()) mapped
                else if (serverLabel.isNotBlank() && !serverLabel.matches(Regex("^[a-z_]+$", RegexOption.IGNORE_CASE))) serverLabel
                else StatusFa.label(serverLabel.ifBlank { status })
            }
            else -> StatusFa.label(status)
        }
        val statusLine = getString(R.string.detail_status_fmt, statusLabel)
        // A positive pax wins; otherwise the counts are summed, so pax 0 with 2 adults, 1 child
        // and 0 infants shows 3.
        val pax = item.pax.takeIf { it > 0 } ?: (item.adults + item.children + item.infants)
        txtRouteOrigin.text = UiText.stationDisplay(item.origin)
        txtRouteDest.text = UiText.stationDisplay(item.destination)
        val displayCode = item.display_code?.takeIf { it.isNotBlank() } ?: "#${item.id}"
        findViewById<TextView>(R.id.txtDisplayCode).text =
            getString(R.string.detail_code_fmt, displayCode)
        findViewById<TextView>(R.id.txtTrackingCode).apply {
            val tc = item.unique_code
            // The unique code shows only when it differs from the display code without its #, so
            // an item whose display code is its unique code shows it once.
            if (!tc.isNullOrBlank() && item.unique_code != displayCode.removePrefix("#")) {
                text = getString(R.string.detail_tracking_code_fmt, item.unique_code)
                visibility = View.VISIBLE
            } else {
                text = ""
                visibility = View.GONE
            }
        }
        val goDate = item.go_date ?: ""
        // When JalaliDays returns a blank weekday, the plain date is shown.
        val wd = JalaliDays.weekdayOf(goDate)
        findViewById<TextView>(R.id.txtRouteDate).text =
            if (wd.isNotBlank()) getString(R.string.detail_date_weekday_fmt, goDate, wd) else goDate
        val chip = findViewById<TextView>(R.id.txtStatusChip)
        chip.text = statusLine
        chip.visibility = if (statusLine.isNotBlank()) View.VISIBLE else View.GONE
        tintStatusChip(chip, status)
        // Unlike the accept button's test, flexible_origin is not checked here. When this holds,
        // both cabin labels become the all-cabins label and the gender suffix is dropped.
        val cabinAllHameh = item.is_flexible ||
            (item.cabin_type ?: "").contains("همه") ||
            (item.train_number_hint ?: "").contains("همه")
        val cabinLabel1 = if (cabinAllHameh) getString(R.string.cabin_all_list_label)
            else UiText.cabinDisplay(this, item.cabin_type)
        val cabinLabel2 = if (cabinAllHameh) getString(R.string.cabin_all_list_label)
            else UiText.cabinDisplay(this, item.train_number_hint?.takeIf { it.isNotBlank() } ?: "-")
        // distinct merges equal labels, so an all-cabins item shows the label once instead of
        // twice around a slash.
        val cabinRowLabel = listOf(cabinLabel1, cabinLabel2).distinct().joinToString(" / ")
        val genderLabel = when ((item.gender_cabin ?: "").lowercase(Locale.ROOT)) {
            "family" -> getString(R.string.gc_family)
            "men" -> getString(R.string.gc_men)
            "women" -> getString(R.string.gc_women)
            else -> ""
        }
        val cabinWithGender = if (!cabinAllHameh && genderLabel.isNotBlank()) {
            "$cabinRowLabel · $genderLabel"
        } else cabinRowLabel
        findViewById<TextView>(R.id.txtFrameCabinTrain).text =
            getString(R.string.detail_cabin_train_fmt, cabinWithGender)
        findViewById<TextView>(R.id.txtFramePax).text = getString(R.string.detail_pax_fmt, pax)
        findViewById<TextView>(R.id.txtFrameTicketAmt).text =
            getString(R.string.detail_ticket_amt_fmt, MoneyFormat.tomanFa(item.ticket_amount))
        val feeText = StringBuilder()
        feeText.append(getString(R.string.detail_fee_fmt, MoneyFormat.tomanFa(item.fee_amount)))
        // The hurry fee falls back to the priority fee when it is 0 or less. Very-hurry takes
        // precedence over hurry and priority, and neither line is added otherwise.
        val hFee = item.hurry_fee_amount.takeIf { it > 0 } ?: item.priority_fee_amount
        if (item.is_very_hurry) {
            feeText.append(getString(R.string.detail_very_hurry_fmt, MoneyFormat.tomanFa(hFee)))
        } else if (item.is_hurry || item.is_priority) {
            feeText.append(getString(R.string.detail_hurry_fmt, MoneyFormat.tomanFa(hFee)))
        }
        findViewById<TextView>(R.id.txtFrameFees).text = feeText.toString()
        findViewById<TextView>(R.id.txtFrameTotal).text =
            getString(R.string.detail_total_fmt, MoneyFormat.tomanFa(item.total_amount))
        val notesText = item.notes?.trim().orEmpty()
        val frameNotes = findViewById<LinearLayout>(R.id.frameNotes)
        if (notesText.isNotBlank()) {
            frameNotes.visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtFrameNotes).text = notesText
        } else frameNotes.visibility = View.GONE
        val buyerExtra = StringBuilder()
        val dep = item.departure_time?.trim().orEmpty()
        if (dep.isNotBlank()) {
            buyerExtra.append(getString(R.string.detail_departure_fmt, dep)).append("\n")
            buyerExtra.append(getString(R.string.departure_time_24h_hint))
        }
        val expertMsg = item.expert_response
        if (!expertMsg.isNullOrBlank()) {
            if (buyerExtra.isNotEmpty()) buyerExtra.append("\n")
            buyerExtra.append(getString(R.string.detail_expert_response_fmt, item.expert_response))
        }
        if (!item.ticket_sent_at.isNullOrBlank()) {
            if (buyerExtra.isNotEmpty()) buyerExtra.append("\n")
            buyerExtra.append(getString(R.string.ticket_sent_at_fmt, item.ticket_sent_at))
        }
        // Editable delivery needs the seller role, can_edit_delivery and no view-only flag.
        // View-only also applies when editing is closed but a photo or departure time exists, so
        // the seller can still see what was sent.
        val canSellerDeliver = isSeller() && item.can_edit_delivery && !item.delivery_view_only
        val deliveryViewOnly = isSeller() && (
            (item.delivery_view_only) ||
                (!item.can_edit_delivery && (item.has_ticket_photo || !item.departure_time.isNullOrBlank()))
            )

        // Reset before branching; the seller branches and the review block below turn back on only
        // what applies to this item.
        passengerTicketBox.visibility = View.GONE
        imgTicketView.visibility = View.GONE
        findViewById<LinearLayout>(R.id.passengerPaxCards)?.visibility = View.GONE
        findViewById<Button>(R.id.btnViewTicketFull)?.visibility = View.GONE
        btnSaveTicket.visibility = View.GONE
        btnCancelReservation.visibility = View.GONE
        btnSellerCancel.visibility = View.GONE
        val passengerPayBox = findViewById<LinearLayout>(R.id.passengerPayBox)
        // The payment box is shown only to buyers in awaiting_payment or payment_review.
        val payRequired = !isSeller() && status in listOf("awaiting_payment", "payment_review")
        passengerPayBox.visibility = if (payRequired) View.VISIBLE else View.GONE
        val txtPayCountdown = findViewById<TextView>(R.id.txtPayCountdown)
        if (payRequired) {
            val rem = item.payment_remaining_seconds
            // The countdown line hides when neither time left nor a deposit is known. With a
            // deposit but no time left it shows the expired message instead of a time.
            if (rem <= 0 && item.deposit_amount <= 0) {
                txtPayCountdown.visibility = View.GONE
            } else {
                txtPayCountdown.visibility = View.VISIBLE
                txtPayCountdown.text = if (rem > 0) {
                    getString(R.string.unpaid_pay_countdown_fmt, formatHms(rem.toLong()))
                } else {
                    getString(R.string.gateway_deadline_expired)
                }
            }
            // Once no time remains on a request with a deposit or an expiry, the buyer side
            // cancels it; every polling rebind reaches this line, and the flag in
            // maybeCancelExpiredPayment stops repeats.
            if (rem <= 0 && (item.deposit_amount > 0 || item.payment_expire_minutes > 0)) {
                maybeCancelExpiredPayment()
            }
        } else txtPayCountdown.visibility = View.GONE

        val framePax = findViewById<LinearLayout>(R.id.framePassengers)
        val frameFlex = findViewById<LinearLayout>(R.id.frameFlex)
        val framePriceNotes = findViewById<LinearLayout>(R.id.framePriceNotes)
        framePax.visibility = View.GONE
        frameFlex.visibility = View.GONE
        framePriceNotes.visibility = View.GONE

        // An open request seen by a seller shows the accept button and, for flexible items, the
        // buyer's price range and ceiling.
        if (isSeller() && status == "open") {
            findViewById<TextView>(R.id.txtFramePaxBody).text = getString(R.string.accept_then_details)
            findViewById<TextView>(R.id.txtFrameDeliverDeadline).text =
                getString(R.string.deliver_deadline_hint, 40)
            framePax.visibility = View.VISIBLE
            val showFlex = item.is_flexible || item.flexible_origin || cabinAllHameh || item.train_number_hint?.contains("همه") == true
            if (showFlex) {
                val flexParts = StringBuilder()
                flexParts.append(getString(R.string.accept_flexible_hint))
                val buyerMin = item.min_price_per_person ?: 0
                val buyerMax = item.max_price_per_person ?: 0
                // The ceiling is the flexible ceiling when positive, else the ticket amount. With
                // only a minimum set, the range ends at that ceiling, so min 500,000 and ceiling
                // 900,000 show 500,000 to 900,000.
                val ceiling = item.flexible_ceiling_amount.takeIf { it > 0 } ?: item.ticket_amount
                if (buyerMin > 0 || buyerMax > 0) {
                    val hi = if (buyerMax > 0) buyerMax else ceiling
                    flexParts.append("\n").append(
                        getString(
                            R.string.seller_price_range_fmt,
                            MoneyFormat.tomanFa(buyerMin),
                            MoneyFormat.tomanFa(hi),
                        ),
                    )
                } else {
                    flexParts.append("\n").append(
                        getString(R.string.seller_price_range_open_fmt, MoneyFormat.tomanFa(ceiling)),
                    )
                }
                flexParts.append("\n").append(
                    getString(R.string.ticket_ceiling_fmt, MoneyFormat.tomanFa(ceiling)),
                )
                findViewById<TextView>(R.id.txtFrameFlex).text = flexParts.toString()
                frameFlex.visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtFramePriceNotes).text =
                    getString(R.string.seller_price_per_person_note)
                framePriceNotes.visibility = View.VISIBLE
            }
            btnAccept.visibility = View.VISIBLE
            sellerDeliverBox.visibility = View.GONE
            setSellerDeliveryEditable(true)
        } else if (canSellerDeliver) {
            btnAccept.visibility = View.GONE
            sellerDeliverBox.visibility = View.VISIBLE
            btnSellerCancel.visibility = View.VISIBLE
            bindReadonlyPassengerForms(item.passengers ?: emptyList())
            txtPassengers.visibility = View.GONE
            inputTracking.visibility = View.GONE
            setSellerDeliveryEditable(true)
            btnDeliverDone?.isEnabled = true
            btnDeliverDone?.setText(R.string.deliver_done)
            fillSellerDepartureFields(item.departure_time)
            if (item.has_ticket_photo) {
                loadTicketPhotoInto(imgTicket)
                if (item.needs_edit) {
                    // With a photo already on file, needs_edit relabels the picker as optional.
                    btnPickTicket.text = getString(R.string.change_ticket_photo_optional)
                }
            }
            // Each passenger becomes a numbered line with the name and, when it is a non-blank
            // string, the national id, as in "1. first last — id".
            val lines = (item.passengers ?: emptyList()).mapIndexed { i, row ->
                val fn = row["first_name"] ?: ""
                val ln = row["last_name"] ?: ""
                val name = "$fn $ln".trim()
                val nid = row["national_id"] as? String ?: ""
                "${i + 1}. $name" + if (nid.isNotBlank()) " — $nid" else ""
            }.joinToString("\n")
            if (lines.isNotBlank()) {
                findViewById<TextView>(R.id.txtFramePaxBody).text = lines
                findViewById<TextView>(R.id.txtFrameDeliverDeadline).text =
                    getString(R.string.deliver_deadline_hint, 40)
                framePax.visibility = View.VISIBLE
            }
        } else if (deliveryViewOnly) {
            btnAccept.visibility = View.GONE
            sellerDeliverBox.visibility = View.VISIBLE
            btnSellerCancel.visibility = View.GONE
            bindReadonlyPassengerForms(item.passengers ?: emptyList())
            txtPassengers.visibility = View.GONE
            inputTracking.visibility = View.GONE
            setSellerDeliveryEditable(false)
            fillSellerDepartureFields(item.departure_time)
            btnDeliverDone?.isEnabled = false
            btnDeliverDone?.text = getString(R.string.delivery_view_only)
            if (item.has_ticket_photo) loadTicketPhotoInto(imgTicket) else imgTicket.visibility = View.GONE
        } else {
            btnAccept.visibility = View.GONE
            sellerDeliverBox.visibility = View.GONE
            setSellerDeliveryEditable(true)
            if (isSeller()) {
                if (buyerExtra.isNotEmpty()) buyerExtra.append("\n\n")
                buyerExtra.append(getString(R.string.passenger_hidden))
            }
        }
        val isFinalTicketState = status in listOf("ticket_submitted", "ticket_verified", "completed")
        val hasTicketEvidence = item.has_ticket_photo || !item.tracking_code.isNullOrBlank()
        // Buyers may cancel only before any ticket evidence exists and outside the final ticket
        // states; can_cancel from the server or an early status such as open or accepted enables
        // it.
        val showCancel = !isSeller() && !isFinalTicketState && !hasTicketEvidence && (
            item.can_cancel == true || status in listOf("awaiting_payment", "payment_review", "open", "accepted")
        )
        btnCancelReservation.visibility = if (showCancel) View.VISIBLE else View.GONE

        // The review area needs ticket evidence, a photo or a tracking code, plus one of the
        // listed statuses, which include accepted.
        val showReview = !isSeller() && hasTicketEvidence && status in listOf(
            "ticket_submitted", "ticket_verified", "completed", "disputed", "expert_review", "accepted",
        )
        val reviewBox = findViewById<LinearLayout>(R.id.passengerReviewBox)
        val btnApproveTicket = findViewById<Button>(R.id.btnApproveTicket)
        val btnCorrection = findViewById<Button>(R.id.btnRejectTicket)
        val correctionReasonBox = findViewById<LinearLayout>(R.id.rejectConfirmRow)
        val damageConfirmRow = findViewById<LinearLayout>(R.id.damageConfirmRow)
        val btnBoarded = findViewById<Button>(R.id.btnBoarded)
        val btnDamageStep1 = findViewById<Button>(R.id.btnDamageReport)
        val inputReviewReason = findViewById<EditText>(R.id.inputReviewReason)
        if (showReview) {
            passengerTicketBox.visibility = View.VISIBLE
            findViewById<Button>(R.id.btnViewTicketFull)?.visibility = View.VISIBLE
            btnSaveTicket.visibility = View.VISIBLE
            bindPassengerDetailCards(item.passengers ?: emptyList())
            lastTracking = item.tracking_code ?: ""
            val dep = item.departure_time?.trim().orEmpty()
            if (dep.isNotBlank()) {
                txtTrackingView.visibility = View.VISIBLE
                txtTrackingView.text = getString(R.string.detail_departure_fmt, dep)
            } else txtTrackingView.visibility = View.GONE
            // Known verify states map to fixed labels. Any other value shows verified when
            // match_ok is set, otherwise the raw value, and pending when blank.
            val verifyRaw = item.verify_status ?: ""
            val verifyDisplay = when (verifyRaw) {
                "active" -> getString(R.string.verify_ok)
                "used" -> StatusFa.label("completed")
                "cancelled" -> StatusFa.label("cancelled")
                else -> when {
                    item.match_ok -> getString(R.string.verify_ok)
                    verifyRaw.isNotBlank() -> verifyRaw
                    else -> getString(R.string.verify_pending)
                }
            }
            txtVerifyStatus.text = getString(R.string.verify_status_fmt, verifyDisplay)
            val stamp = item.agency_stamp ?: ""
            findViewById<TextView>(R.id.txtAgencyStamp).text =
                if (stamp.isNotBlank()) "${getString(R.string.agency_name)}: $stamp" else ""
            val rv = item.passenger_review ?: ""
            if (rv.isNotBlank()) {
                if (buyerExtra.isNotEmpty()) buyerExtra.append("\n")
                buyerExtra.append(getString(R.string.review_status_fmt, ReviewFa.label(rv)))
            }
            val txtBoardedHint = findViewById<TextView>(R.id.txtBoardedHint)
            val txtFarewell = findViewById<TextView>(R.id.txtTripFarewell)
            // Three modes: after boarding, or when the server asks for the farewell, every review
            // control hides; while an admin release is pending only approve and boarded stay;
            // otherwise the normal review controls show.
            val boardedDone = rv == "boarded" || item.show_trip_farewell
            val farewellPending = item.admin_release_pending && !boardedDone
            // Damage counts as locked under expert review, a held payout or an existing damage
            // report; the report button then stays visible but disabled with the under-review
            // label.
            val damageLocked = status == "expert_review" || item.payout_held ||
                !item.damage_report.isNullOrBlank()
            when {
                boardedDone -> {
                    reviewBox.visibility = View.GONE
                    correctionReasonBox.visibility = View.GONE
                    damageConfirmRow.visibility = View.GONE
                    inputReviewReason.visibility = View.GONE
                    btnApproveTicket.visibility = View.GONE
                    btnCorrection.visibility = View.GONE
                    btnBoarded.visibility = View.GONE
                    btnDamageStep1.visibility = View.GONE
                    txtBoardedHint.visibility = View.GONE
                    txtFarewell.visibility = View.VISIBLE
                    txtFarewell.setText(R.string.trip_farewell)
                }
                farewellPending -> {
                    correctionReasonBox.visibility = View.GONE
                    damageConfirmRow.visibility = View.GONE
                    inputReviewReason.visibility = View.GONE
                    reviewBox.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtExpertReviewTitle).visibility = View.GONE
                    btnApproveTicket.visibility = View.VISIBLE
                    btnCorrection.visibility = View.GONE
                    btnBoarded.visibility = View.VISIBLE
                    btnDamageStep1.visibility = View.GONE
                    txtBoardedHint.visibility = View.GONE
                    txtFarewell.visibility = View.VISIBLE
                    txtFarewell.setText(R.string.awaiting_admin_release)
                }
                else -> {
                    txtFarewell.visibility = View.GONE
                    txtBoardedHint.visibility = View.VISIBLE
                    val noReviewYet = rv.isBlank() || rv == "rejected"
                    reviewBox.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtExpertReviewTitle).visibility = View.VISIBLE
                    correctionReasonBox.visibility = View.GONE
                    damageConfirmRow.visibility = View.GONE
                    inputReviewReason.visibility = View.GONE
                    // Taken together, the approve and correction buttons show only when no review
                    // exists and damage is not locked. A rejected review shows neither.
                    val showApprove = noReviewYet && rv != "rejected" && !damageLocked
                    val showCorrection = rv.isBlank() && !damageLocked
                    btnApproveTicket.visibility = if (showApprove) View.VISIBLE else View.GONE
                    btnCorrection.visibility = if (showCorrection) View.VISIBLE else View.GONE
                    btnBoarded.visibility = View.VISIBLE
                    if (damageLocked) {
                        btnDamageStep1.visibility = View.VISIBLE
                        btnDamageStep1.isEnabled = false
                        btnDamageStep1.text = getString(R.string.damage_under_review)
                    } else {
                        btnDamageStep1.visibility = View.VISIBLE
                        btnDamageStep1.isEnabled = true
                        btnDamageStep1.setText(R.string.damage_report)
                    }
                }
            }
            // The buyer's photo goes into imgTicketView, which the save and full-view buttons
            // read.
            if (item.has_ticket_photo) loadTicketPhoto(asSeller = false)
        } else {
            reviewBox.visibility = View.GONE
            correctionReasonBox.visibility = View.GONE
            damageConfirmRow.visibility = View.GONE
            findViewById<TextView>(R.id.txtTripFarewell).visibility = View.GONE
        }
        // Sellers see the passenger's review in the detail text even though the review box is
        // buyer-only.
        if (isSeller()) {
            val review = item.passenger_review
            if (!review.isNullOrBlank()) {
                if (buyerExtra.isNotEmpty()) buyerExtra.append("\n")
                buyerExtra.append(getString(R.string.review_status_fmt, ReviewFa.label(review)))
            }
        }

        // Kept so the countdown can redraw the banner under the same text every second.
        detailCoreText = buyerExtra.toString()
        if (isSeller() && item.needs_edit) {
            editReasonCached = item.needs_edit_reason ?: ""
            // The server's remaining seconds win, clamped at 0; the deadline string is parsed only
            // when they are absent.
            editRemainSec = item.needs_edit_remaining_seconds?.coerceAtLeast(0L)
                ?: parseEditDeadlineRemaining(item.needs_edit_deadline)
            txtDetail.visibility = View.VISIBLE
            // Blank parts are dropped, so an empty core text leaves only the banner.
            txtDetail.text = listOf(
                detailCoreText,
                formatNeedsEditBanner(editRemainSec, editReasonCached),
            ).filter { it.isNotBlank() }.joinToString("\n\n")
            startEditCountdown()
        } else {
            // Any other state stops the countdown and resets editRemainSec to -1, so onResume does
            // not restart it.
            stopEditCountdown()
            if (detailCoreText.isNotBlank()) {
                txtDetail.visibility = View.VISIBLE
                txtDetail.text = detailCoreText
            } else {
                txtDetail.visibility = View.GONE
                txtDetail.text = ""
            }
        }
    }

    /**
     * At 0 or below the ended text replaces the time: 90 seconds gives 00:01:30, and 0 gives the
     * ended message.
     */
    private fun formatNeedsEditBanner(remainSec: Long, reason: String): String {
        val left = if (remainSec <= 0) {
            getString(R.string.needs_edit_countdown_ended)
        } else {
            formatHms(remainSec)
        }
        return getString(R.string.needs_edit_banner, left, reason)
    }

    /**
     * Hours do not wrap at 24, so 90,061 seconds gives 25:01:01; negative input is clamped to
     * 00:00:00.
     */
    private fun formatHms(totalSec: Long): String {
        val s = totalSec.coerceAtLeast(0)
        val h = s / 3600
        val m = (s % 3600) / 60
        val sec = s % 60
        return "%02d:%02d:%02d".format(h, m, sec)
    }

    // Seconds left until the deadline (read as Tehran time); 0 if blank, unparsable or already past.
    private fun parseEditDeadlineRemaining(raw: String?): Long {
        // The deadline is read as Asia/Tehran wall time after T becomes a space and the text is
        // cut to 19 characters, which drops fractions and zone suffixes. Blank, unparsable and
        // past deadlines all give 0.
        if (raw.isNullOrBlank()) return 0L
        return try {
            val trimmed = raw.trim().replace('T', ' ').take(19)
            val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("Asia/Tehran")
            }
            val d = fmt.parse(trimmed) ?: return 0L
            ((d.time - System.currentTimeMillis()) / 1000L).coerceAtLeast(0L)
        } catch (_: Exception) {
            0L
        }
    }

    /**
     * Ticks once a second: -1 ends the loop at once, a positive value is decremented, the banner
     * is redrawn only when detailCoreText has text, and the loop ends after the tick that reaches
     * 0. Any earlier countdown is cancelled first.
     */
    private fun startEditCountdown() {
        editCountdownJob?.cancel()
        editCountdownJob = lifecycleScope.launch {
            while (isActive) {
                delay(1000)
                if (editRemainSec < 0) break
                if (editRemainSec > 0) editRemainSec--
                if (detailCoreText.isNotBlank()) {
                    txtDetail.text = detailCoreText + "\n\n" + formatNeedsEditBanner(editRemainSec, editReasonCached)
                }
                if (editRemainSec <= 0) break
            }
        }
    }

    private fun stopEditCountdown() {
        editCountdownJob?.cancel()
        editCountdownJob = null
        editRemainSec = -1L
    }

    /**
     * Rebuilds the buyer's passenger cards on each bind: old views are removed, then a heading and
     * one card per passenger are added. An empty list hides the box.
     */
    private fun bindPassengerDetailCards(passengers: List<Map<String, Any?>>) {
        val box = findViewById<LinearLayout>(R.id.passengerPaxCards) ?: return
        box.removeAllViews()
        if (passengers.isEmpty()) {
            box.visibility = View.GONE
            return
        }
        box.visibility = View.VISIBLE
        val ctx = this
        val head = TextView(ctx).apply {
            text = getString(R.string.sec_passenger_details)
            setTextColor(ContextCompat.getColor(ctx, R.color.accent_dark))
            textSize = 13f
            setTypeface(typeface, Typeface.BOLD)
            setPadding(0, 0, 0, 16)
        }
        box.addView(head)
        passengers.forEachIndexed { idx, m ->
            val paxNo = idx + 1
            val card = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundResource(R.drawable.bg_detail_frame)
                setPadding(36, 36, 36, 36)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = 20 }
            }
            val fn = (m["first_name"] ?: "").toString()
            val ln = (m["last_name"] ?: "").toString()
            val fullName = "$fn $ln".trim().ifBlank { "—" }
            val ni = (m["national_id"] as? String ?: "").trim()
            val pp = (m["passport_no"] as? String ?: "").trim()
            // The national id wins over the passport number, and a dash shows when both are blank.
            val idStr = (ni.ifBlank { pp }).ifBlank { "—" }
            val bd = (m["birth_date"] as? String ?: "").trim().ifBlank { "—" }
            // A passenger counts as foreign when flagged, or when only a passport number is
            // present.
            val foreign = m["is_foreigner"] == true || (ni.isBlank() && pp.isNotBlank())
            val tRaw = (m["passenger_type"] ?: "").toString()
            // The type is matched on English and Persian spellings; child is tested before infant,
            // and anything unmatched shows as adult.
            val typeT = when {
                tRaw.contains("child", true) || tRaw == "خردسال" || tRaw.contains("طفل") ->
                    getString(R.string.type_child)
                tRaw.contains("infant", true) || tRaw == "نوزاد" ->
                    getString(R.string.type_infant)
                else -> getString(R.string.type_adult)
            }
            val title = TextView(ctx).apply {
                text = getString(R.string.pax_row_title, paxNo) + " · " + typeT
                setTextColor(ContextCompat.getColor(ctx, R.color.navy))
                textSize = 14f
                setTypeface(typeface, Typeface.BOLD)
                setPadding(0, 0, 0, 8)
            }
            card.addView(title)
            card.addView(passengerDetailRow(getString(R.string.ptype), typeT))
            card.addView(passengerDetailRow(getString(R.string.pax_full_name_label), fullName))
            card.addView(passengerDetailRow(getString(R.string.pax_id_label), idStr))
            card.addView(passengerDetailRow(getString(R.string.pax_birth_label), bd))
            if (foreign) {
                card.addView(TextView(ctx).apply {
                    text = "✓ " + getString(R.string.pax_foreigner_checked)
                    setTextColor(ContextCompat.getColor(ctx, R.color.gold))
                    textSize = 12.5f
                    setTypeface(typeface, Typeface.BOLD)
                    setPadding(0, 10, 0, 0)
                })
            }
            box.addView(card)
        }
    }

    /**
     * Label and value share one TextView on two lines.
     */
    private fun passengerDetailRow(label: String, value: String): TextView {
        return TextView(this).apply {
            text = "$label\n$value"
            setTextColor(ContextCompat.getColor(this@RequestDetailActivity, R.color.ink))
            textSize = 13.5f
            setPadding(0, 8, 0, 8)
            setLineSpacing(4f, 1f)
        }
    }

    /**
     * Shows the bitmap in a scrolling dialog sized to 96% of the screen width and 88% of its
     * height, so a 1080 px wide screen gives a 1036 px dialog.
     */
    private fun showFullTicketDialog(bmp: Bitmap) {
        val ctx = this
        val iv = ImageView(ctx).apply {
            setImageBitmap(bmp)
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(24, 24, 24, 24)
        }
        val scroll = ScrollView(ctx).apply {
            addView(iv)
            setBackgroundColor(0xF0142033.toInt())
        }
        val dialog = AlertDialog.Builder(ctx)
            .setView(scroll)
            .setPositiveButton(R.string.view_ticket_full, null)
            .setNegativeButton(android.R.string.ok, null)
            .show()
        dialog.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.96f).toInt(),
            (resources.displayMetrics.heightPixels * 0.88f).toInt()
        )
        // The positive button is created and then hidden, leaving OK as the only visible button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.visibility = View.GONE
    }

    /** 出品者用：読み取り専用の乗客フォーム（種別/氏名/身分証/国籍/性別/誕生日） */
    private fun bindReadonlyPassengerForms(passengers: List<Map<String, Any?>>) {
        // Builds one disabled passenger row per passenger, so the seller sees the buyer's entries
        // in the same form layout without being able to edit them.
        val box = findViewById<LinearLayout>(R.id.sellerPassengerForms) ?: return
        box.removeAllViews()
        passengers.forEachIndexed { i, p ->
            val row = layoutInflater.inflate(R.layout.item_passenger_row, box, false)
            // Only child and its Persian form count as a child here; infants show as adult in the
            // spinner.
            val isChild = (p["passenger_type"] ?: "").toString().contains("child", true) ||
                (p["passenger_type"] ?: "").toString() == "خردسال"
            row.findViewById<TextView>(R.id.paxTitle).text =
                if (isChild) getString(R.string.pax_row_child, i + 1) else getString(R.string.pax_row_title, i + 1)
            // 大人/子供スピナー（表示のみ）
            row.findViewById<Spinner>(R.id.paxType).run {
                adapter = ArrayAdapter(this@RequestDetailActivity,
                    android.R.layout.simple_spinner_dropdown_item,
                    listOf(getString(R.string.type_adult), getString(R.string.type_child)))
                setSelection(if (isChild) 1 else 0); isEnabled = false
            }
            row.findViewById<EditText>(R.id.paxFirst).apply { setText((p["first_name"] ?: "").toString()); isEnabled = false; isFocusable = false }
            row.findViewById<EditText>(R.id.paxLast).apply { setText((p["last_name"] ?: "").toString()); isEnabled = false; isFocusable = false }
            val nid = (p["national_id"] ?: "").toString()
            val pp = (p["passport_no"] ?: "").toString()
            row.findViewById<EditText>(R.id.paxNational).apply {
                setText(if (nid.isNotBlank()) nid else pp); isEnabled = false; isFocusable = false
            }
            row.findViewById<CheckBox>(R.id.paxForeigner).apply {
                isChecked = nid.isBlank() && pp.isNotBlank(); isEnabled = false
            }
            // 性別
            val g = (p["gender"] ?: "").toString()
            // male is tested while excluding female because female contains male. Short forms and
            // Persian words are also accepted, and anything else selects unset.
            when {
                (g.contains("male") && !g.contains("female")) || g == "آقا" || g == "m" -> row.findViewById<RadioButton>(R.id.paxGenderMale).isChecked = true
                g.contains("female") || g == "خانم" || g == "f" -> row.findViewById<RadioButton>(R.id.paxGenderFemale).isChecked = true
                else -> row.findViewById<RadioButton>(R.id.paxGenderUnset).isChecked = true
            }
            listOf(R.id.paxGenderMale, R.id.paxGenderFemale, R.id.paxGenderUnset).forEach {
                row.findViewById<RadioButton>(it).isEnabled = false
            }
            // 誕生日
            val bd = (p["birth_date"] ?: "").toString().trim()
            val bdInput = row.findViewById<EditText>(R.id.paxBirthDate)
            if (bd.isNotBlank()) bdInput.setText(bd)
            // A date that splits on slash, dash or space into three or more parts is rewritten as
            // a/b/c and spread into year, month and day in that order; other values stay as given
            // in the single field.
            if (bd.isNotBlank()) {
                val parts = bd.split("/", "-", " ").filter { it.isNotBlank() }
                if (parts.size >= 3) {
                    bdInput.setText("${parts[0]}/${parts[1]}/${parts[2]}")
                    row.findViewById<EditText>(R.id.paxBirthYear).setText(parts[0])
                    row.findViewById<EditText>(R.id.paxBirthMonth).setText(parts[1])
                    row.findViewById<EditText>(R.id.paxBirthDay).setText(parts[2])
                }
            }
            // 誕生日入力は読み取り専用
            listOf(bdInput).forEach {
                it.isEnabled = false; it.isFocusable = false; it.isClickable = false
            }
            listOf(R.id.paxBirthYear, R.id.paxBirthMonth, R.id.paxBirthDay).forEach {
                row.findViewById<EditText>(it).run { isEnabled = false; isFocusable = false }
            }
            box.addView(row)
        }
    }
    /**
     * Splits a departure time into the hour and minute fields. A blank value clears them only
     * while they are editable, so view-only mode keeps whatever they held.
     */
    private fun fillSellerDepartureFields(dep: String?) {
        val d = (dep ?: "").trim()
        if (d.isBlank()) {
            // 未登録なら入力させる
            if (inputDepartureHour.isEnabled) {
                inputDepartureHour.setText(""); inputDepartureMinute.setText("")
            }
            return
        }
        // "HH:MM" 形式想定
        val norm = d.replace('٫', ':').split(":")
        // The hour keeps its last two digits and the minute its first two, padded to two: 7:5
        // gives 7 and 05, 14:30 gives 14 and 30. The ٫ separator counts as a colon.
        val h = norm.getOrNull(0)?.filter { it.isDigit() }?.takeLast(2) ?: ""
        val m = (norm.getOrNull(1)?.filter { it.isDigit() }?.take(2) ?: "").padStart(2, '0')
        inputDepartureHour.setText(h)
        inputDepartureMinute.setText(if (m.length == 1) "0$m" else m)
    }

    /**
     * When not editable, the departure fields lose input and focus and the picker is hidden; the
     * done button stays visible either way, and callers set whether it is enabled.
     */
    private fun setSellerDeliveryEditable(editable: Boolean) {
        inputDepartureHour.isEnabled = editable; inputDepartureMinute.isEnabled = editable
        inputDepartureHour.isFocusable = editable; inputDepartureMinute.isFocusable = editable
        inputDepartureHour.isFocusableInTouchMode = editable; inputDepartureMinute.isFocusableInTouchMode = editable
        btnPickTicket.isEnabled = editable
        btnPickTicket.visibility = if (editable) View.VISIBLE else View.GONE
        btnDeliverDone?.visibility = View.VISIBLE
    }

    /**
     * Runs the photo load in lifecycleScope, so it stops if the activity is destroyed.
     */
    private fun loadTicketPhotoInto(target: ImageView) {
        lifecycleScope.launch {
            loadTicketPhotoIntoView(target)
        }
    }

    /**
     * The seller path loads into imgTicket; the buyer path loads into imgTicketView through the
     * loadTicketPhoto overload that takes a view.
     */
    private fun loadTicketPhoto(asSeller: Boolean) {
        if (asSeller) { loadTicketPhotoInto(imgTicket); return }
        lifecycleScope.launch {
            loadTicketPhoto(imgTicketView)
        }
    }


    /** ビットマップを端末の「画像(Gallery)」へ保存。成功でtrue */
    internal fun saveBitmapToGallery(bmp: Bitmap): Boolean {
        // Writes the bitmap as a JPEG at quality 92, named with the request id and the current
        // time. On Android 10 and later it is inserted through MediaStore into a Pictures
        // subfolder; older versions write the file directly. Any exception returns false.
        return try {
            val name = "bilitman_${requestId}_${System.currentTimeMillis()}.jpg"
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                val cv = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, name)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/BilitMan")
                }
                // A null URI or a null output stream returns false before true is reached.
                val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv)
                    ?: return false
                contentResolver.openOutputStream(uri)?.use {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 92, it)
                } ?: return false
            } else {
                @Suppress("DEPRECATION")
                val dir = File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "BilitMan")
                dir.mkdirs()
                File(dir, name).outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 92, it) }
            }
            true
        } catch (_: Exception) { false }
    }

    /**
     * Sends the seller's accept with the chosen cabin, amount, label and full-cabin flag, then
     * reloads non-silently; an error only shows a toast.
     */
    internal fun doAccept(cabin: String, amount: Int, label: String, fullCabin: Boolean) {
        lifecycleScope.launch {
            try {
                ApiClient.api.acceptRequest(auth(), requestId, cabin, amount, label, fullCabin)
                Toast.makeText(this@RequestDetailActivity, getString(R.string.accepted_ok), Toast.LENGTH_SHORT).show()
                loadDetail()
            } catch (e: Exception) {
                Toast.makeText(this@RequestDetailActivity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
            }
        }
    }

  // Loads stations and local quotes for the request, filters them by its price limits,
  // and lets the user pick one quote to accept.
  private fun startFlexibleAccept(item: MarketItem) {
    // The progress dialog cannot be cancelled by the user; it is dismissed once the quotes arrive,
    // or in the catch.
    val loading = ProgressDialog(this).apply {
      setMessage(getString(R.string.accept_flexible_loading))
      setCancelable(false)
      show()
    }
    lifecycleScope.launch {
      try {
        // A failed station fetch leaves the list empty, so codeOf returns null for both ends and
        // null codes are passed on.
        val stations = try { ApiClient.api.stations(auth(), LocaleHelper.currentTag()) } catch (_: Exception) { emptyList<StationOut>() }
        // Returns the code of the first station whose normalised name equals, contains or is
        // contained in the given name, so the order of the station list decides between several
        // partial matches.
        fun codeOf(name: String): Int? {
          // Arabic yeh and kaf are replaced with their Persian forms so the two spellings compare
          // equal.
          fun normalize(t: String) = t.replace("ي", "ی").replace("ك", "ک")
          val target = normalize(name)
          stations.forEach { s ->
            val fa = normalize(s.name_fa ?: s.name)
            if (fa == target || s.name == name) return s.code
            if (fa.contains(target) || target.contains(fa)) return s.code
          }
          return null
        }
        // Prices are queried with no max; the request's range is applied to the results below.
        val origin = item.origin ?: ""
        val destination = item.destination ?: ""
        val minPrice = item.min_price_per_person ?: 0
        val maxPrice = item.max_price_per_person ?: 0
        val itemCabin = item.cabin_type ?: ""
        val itemHint = item.train_number_hint ?: ""
        val isFlexItem = item.is_flexible || item.flexible_origin ||
          itemCabin.contains("همه") || itemHint.contains("همه")
        // خریدار واقعا چقدر حاضر است بپردازد — نه تنها کف بازه
        val ceilingAmount = when {
          item.flexible_ceiling_amount > 0 -> item.flexible_ceiling_amount
          item.ticket_amount > 0 -> item.ticket_amount
          else -> 0
        }
        // At least one adult is always requested, even when the item lists none.
        val adultsNeed = item.adults.coerceAtLeast(1)
        val childrenNeed = item.children
        val foreignerAdults = item.foreigner_adults
        val foreignerChildren = item.foreigner_children
        // Quotes are asked for with the همه cabin argument, a minimum only for non-flexible items
        // and no maximum; rawAllowed applies the price range to the results.
        val quoteResult = RajaLocalQuotes.fetch(
          this@RequestDetailActivity,
          origin,
          destination,
          item.go_date ?: "",
          adultsNeed,
          childrenNeed,
          codeOf(origin),
          codeOf(destination),
          "همه",
          if (isFlexItem) 0 else minPrice,
          0,
        )
        loading.dismiss()

        // A failed or empty fetch ends with a toast. An API message with Arabic-script characters
        // (0x0600 to 0x06FF) is replaced by the localized empty text when the app language is not
        // fa.
        if (!quoteResult.ok || quoteResult.quotes.isEmpty()) {
          var userMsg = quoteResult.error ?: ""
          if (userMsg.isBlank()) {
            userMsg = getString(R.string.accept_flexible_empty)
          } else if (LocaleHelper.currentTag() != "fa") {
            // پیام خام API گاهی فارسی است — در حالت EN جمله‌ی عمومی انگلیسی
            val hasFa = userMsg.any { ch -> ch.code in 0x0600..0x06FF }
            if (hasFa) {
              userMsg = getString(R.string.accept_flexible_empty)
            }
          }
          Toast.makeText(this@RequestDetailActivity, userMsg, Toast.LENGTH_LONG).show()
          return@launch
        }

        // Drops non-positive prices. The minimum applies to every item; the maximum applies only
        // to non-flexible ones.
        fun rawAllowed(q: RajaQuote): Boolean {
          val p = q.price
          if (p <= 0) return false
          if (!isFlexItem && minPrice > 0 && p < minPrice) return false
          // سقف فی‌واقعی بعداً روی مجموع بهای بلیت چک می‌شود (نه روی قیمت واحد تک‌نفر)
          if (!isFlexItem && maxPrice > 0 && p > maxPrice) return false
          if (isFlexItem && minPrice > 0 && p < minPrice) return false
          return true
        }

        // Each allowed quote is paired with its party total. With a positive ceiling, totals above
        // it are dropped, so a 1,000,000 ceiling removes a quote totalling 1,200,000. The rest are
        // sorted cheapest first.
        var sellerQuotes = quoteResult.quotes
          .filter { rawAllowed(it) }
          .map { it to quoteTicketTotal(it, adultsNeed, childrenNeed, foreignerAdults, foreignerChildren) }
          .filter { (_, total) ->
            if (ceilingAmount > 0) total in 1..ceilingAmount else total > 0
          }
          .sortedBy { (_, total) -> total }

        // If the filters removed everything, the list is rebuilt with only the minimum and no
        // maximum or ceiling, so the seller still gets quotes to choose from.
        if (sellerQuotes.isEmpty()) {
          sellerQuotes = quoteResult.quotes
            .filter { it.price > 0 && (minPrice <= 0 || it.price >= minPrice) }
            .map { it to quoteTicketTotal(it, adultsNeed, childrenNeed, foreignerAdults, foreignerChildren) }
            .filter { it.second > 0 }
            .sortedBy { it.second }
        }
        if (sellerQuotes.isEmpty()) {
          Toast.makeText(this@RequestDetailActivity, getString(R.string.accept_flexible_empty), Toast.LENGTH_LONG).show()
          return@launch
        }

        // Fetched before the dialog opens, so the confirmation can show it without another call.
        val penaltySellerNote = acceptPenaltyMessage()

        val density = resources.displayMetrics.density
        val dialogView = layoutInflater.inflate(R.layout.dialog_raja_quote_picker, null)
        // The range line matches the one in bindDetail: a missing maximum shows as the ceiling,
        // and the select hint appears only when neither bound nor a ceiling exists.
        dialogView.findViewById<TextView>(R.id.txtRajaRangeValue).text =
          if (minPrice > 0 || maxPrice > 0)
            getString(
              R.string.seller_price_range_fmt,
              MoneyFormat.tomanFa(minPrice),
              MoneyFormat.tomanFa(if (maxPrice > 0) maxPrice else ceilingAmount),
            )
          else if (ceilingAmount > 0)
            getString(R.string.seller_price_range_open_fmt, MoneyFormat.tomanFa(ceilingAmount))
          else
            getString(R.string.raja_picker_select_hint)
        dialogView.findViewById<TextView>(R.id.txtRajaCeilingValue).text =
          if (ceilingAmount > 0) getString(R.string.ticket_ceiling_fmt, MoneyFormat.tomanFa(ceilingAmount)) else "—"

        val listHost = dialogView.findViewById<LinearLayout>(R.id.rajaQuoteList)
        val cardViews = mutableListOf<View>()
        var selectedIndex = 0
        // One card per quote, with the first selected by default; the click listeners update
        // selectedIndex, which the dialog's positive button reads.
        sellerQuotes.forEachIndexed { idx, (q, _) ->
          val row = layoutInflater.inflate(R.layout.item_raja_quote_card, listHost, false)
          row.findViewById<TextView>(R.id.txtRajaCabin).text =
            UiText.quoteLabel(this@RequestDetailActivity, q.cabin_key, q.label)
          val unitTxt = row.findViewById<TextView>(R.id.txtRajaUnitPrice)
          if (q.cabin_key == "دربست") {
            unitTxt.text = getString(R.string.raja_picker_coupe_fmt, MoneyFormat.tomanFa(q.price))
          } else {
            unitTxt.text = getString(R.string.raja_picker_unit_fmt, MoneyFormat.tomanFa(q.price))
          }
          val extraTxt = row.findViewById<TextView>(R.id.txtRajaExtra)
          if (foreignerAdults + foreignerChildren > 0) {
            // The foreign surcharge shown is half the unit price, or for the دربست cabin half of
            // the price divided by the party size, so 4,000,000 for 3 people shows 666,666.
            val part = if (q.cabin_key == "دربست") (q.price / (adultsNeed + childrenNeed).coerceAtLeast(1)) / 2 else q.price / 2
            extraTxt.visibility = View.VISIBLE
            extraTxt.text = getString(R.string.seller_quote_foreigner_extra_fmt, MoneyFormat.tomanFa(part)).trim()
          } else {
            extraTxt.visibility = View.GONE
          }
          row.setOnClickListener {
            selectedIndex = idx
            paintSelection(cardViews, selectedIndex, this@RequestDetailActivity)
          }
          listHost.addView(row)
          cardViews.add(row)
        }
        paintSelection(cardViews, selectedIndex, this@RequestDetailActivity)

        val quoteScroll = dialogView.findViewById<ScrollView>(R.id.rajaQuoteScroll)
        // Each row takes about 88dp; the list shows up to six rows and is at least 160dp high.
        val targetPx = (minOf(sellerQuotes.size, 6) * 88 * density).toInt()
          .coerceAtLeast((160 * density).toInt())
        // For example, 3 quotes at density 2 give 528 px, and 1 quote gets the 320 px minimum.
        quoteScroll.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, targetPx)

        AlertDialog.Builder(this@RequestDetailActivity)
          .setTitle(getString(R.string.accept_flexible_title))
          .setView(dialogView)
          .setPositiveButton(R.string.accept_confirm) { _, _ ->
            val chosen = sellerQuotes[selectedIndex.coerceIn(0, sellerQuotes.lastIndex)]
            // The second element, named perPerson, is the party total from quoteTicketTotal, and
            // doAccept sends that total as the amount.
            val (q, perPerson) = chosen
            // The cabin key is sent as the cabin, or the label when the key is blank; a value
            // containing دربست marks the accept as full-cabin.
            val cabinPick = (q.cabin_key ?: "").ifBlank { q.label ?: "" }
            val coupePick = cabinPick.contains("دربست")
            AlertDialog.Builder(this@RequestDetailActivity)
              .setTitle(getString(R.string.accept_request))
              .setMessage(penaltySellerNote)
              .setPositiveButton(R.string.accept_confirm) { _, _ ->
                doAccept(cabinPick, perPerson, q.label ?: cabinPick, coupePick)
              }
              .setNegativeButton(R.string.cancel_btn, null)
              .show()
          }
          .setNegativeButton(R.string.cancel_btn, null)
          .show()
      } catch (e: Exception) {
        // Dismissing here covers errors thrown before the fetch ended; after that point the dialog
        // is already closed.
        loading.dismiss()
        Toast.makeText(this@RequestDetailActivity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
      }
    }
  }

  /**
   * Restyles every card so that only the selected one has the selected background, the check mark
   * and the accent colour.
   */
  private fun paintSelection(views: List<View>, selected: Int, ctx: Context) {
    views.forEachIndexed { i, v ->
      val on = i == selected
      v.setBackgroundResource(if (on) R.drawable.bg_raja_quote_card_selected else R.drawable.bg_raja_quote_card)
      v.findViewById<View>(R.id.imgRajaSelected).visibility = if (on) View.VISIBLE else View.GONE
      v.findViewById<View>(R.id.rajaQuoteAccent).setBackgroundColor(
        ContextCompat.getColor(ctx, if (on) R.color.accent else R.color.line)
      )
    }
  }

    companion object {
        /**
         * Prices the whole party from one quote price. For the دربست cabin the price covers the
         * compartment and rises with the foreign share: price 1,000, 4 people, 2 foreign gives
         * 1,000 × (2×2 + 2×3) / 8 = 1,250. Otherwise adults pay the price, children three quarters
         * of it, and foreign passengers 1.5 times their rate: price 1,000, 2 adults (1 foreign)
         * and 1 child give 1,000 + 1,500 + 750 = 3,250. Results are at least 1.
         */
        internal fun quoteTicketTotal(q: RajaQuote, adults: Int, children: Int, foreignerAdults: Int = 0, foreignerChildren: Int = 0): Int {
            val base = q.price
            return if (q.cabin_key == "دربست") {
                // 貸切: 料金を外国籍の人数割合に応じて1.5倍まで割増
                val total = (adults + children).coerceAtLeast(1)
                val fTotal = (foreignerAdults + foreignerChildren).coerceIn(0, total)
                val denom = total * 2L
                // The product is computed as a Long before dividing, so a large price times the
                // weighted count does not overflow Int; the division truncates.
                val adjusted = base * ((total - fTotal) * 2L + fTotal * 3L) / denom
                adjusted.toInt().coerceAtLeast(1)
            } else {
                // 外国籍は1.5倍、子供は大人の3/4
                val foreignAdults = foreignerAdults.coerceIn(0, adults)
                val foreignChildren = foreignerChildren.coerceIn(0, children)
                // Foreign counts are clamped to the adult and child counts, and base / 2
                // truncates, so an odd price loses half a unit per foreign passenger.
                val adult = (adults - foreignAdults) * base + foreignAdults * (base + base / 2)
                val perChild = base * 3 / 4
                val child = (children - foreignChildren) * perChild + foreignChildren * (perChild + perChild / 2)
                (adult + child).coerceAtLeast(1)
            }
        }

        const val EXTRA_ROLE = "extra_role"
        const val ROLE_RECEIVER = "role_receiver"

        /**
         * Largest side allowed after downscaling in compressTicketForUpload.
         */
        private const val TICKET_UPLOAD_MAX_SIDE_PX = 1600
        /**
         * Request code shared by the picker launch and onActivityResult.
         */
        private const val REQ_PICK_TICKET = 62

    }

    private lateinit var txtTitle: TextView
    private lateinit var txtStatus: TextView
    private lateinit var txtAllHint: TextView
    private lateinit var layoutParticipantInfo: LinearLayout
    private lateinit var layoutReceiverInfo: LinearLayout
    private lateinit var btnMarkAsSold: Button

    private var ticketTitle: String = ""

    /**
     * Copies the picked content into the cache dir under a timestamped name. The extension comes
     * from the MIME type, then from the URI's last segment, and defaults to jpg. A null input
     * stream throws IllegalStateException through error().
     */
    private fun copyUriToCache(uri: Uri, prefix: String): File {
        val mime = (contentResolver.getType(uri) ?: "").lowercase()
        val ext = when {
            mime.contains("pdf") -> "pdf"
            mime.contains("png") -> "png"
            mime.contains("webp") -> "webp"
            else -> {
                val seg = (uri.lastPathSegment ?: "").lowercase()
                when {
                    seg.endsWith(".pdf") -> "pdf"
                    seg.endsWith(".png") -> "png"
                    seg.endsWith(".webp") -> "webp"
                    else -> "jpg"
                }
            }
        }
        val out = File(cacheDir, "${prefix}_${System.currentTimeMillis()}.$ext")
        contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(out).use { fos -> input.copyTo(fos) }
        } ?: error("cannot read file")
        return out
    }

    /**
     * Prepares a picked ticket for upload. PDFs are copied as they are; images are decoded with a
     * power-of-two sample size, scaled so neither side exceeds 1600 px and saved as a JPEG at
     * quality 78. A failed decode or any exception falls back to copying the original.
     */
    internal fun compressTicketForUpload(uri: Uri): File {
        val mime = (contentResolver.getType(uri) ?: "").lowercase()
        val tail = (uri.lastPathSegment ?: "").lowercase()
        if (mime.contains("pdf") || tail.endsWith(".pdf")) {
            return copyUriToCache(uri, "ticket")
        }
        return try {
            // A bounds-only decode reads width and height without allocating pixels, so the sample
            // size is known before the real decode.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            val ow = bounds.outWidth
            val oh = bounds.outHeight
            var sample = 1
            // The sample doubles until both sides are at most 3200, so 8000×6000 gives sample 4
            // and a 2000×1500 decode.
            while (ow / sample > 3200 || oh / sample > 3200) sample *= 2
            val decodeOpts = BitmapFactory.Options().apply { inSampleSize = sample.coerceAtLeast(1) }
            val raw = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, decodeOpts) }
                ?: return copyUriToCache(uri, "ticket")
            var bmp = raw
            val maxSide = TICKET_UPLOAD_MAX_SIDE_PX
            // The scale keeps the aspect ratio, so 2000×1500 becomes 1600×1200.
            if (bmp.width > maxSide || bmp.height > maxSide) {
                val scale = minOf(
                    maxSide / bmp.width.toFloat(),
                    maxSide / bmp.height.toFloat(),
                )
                val nw = (bmp.width * scale).toInt().coerceAtLeast(1)
                val nh = (bmp.height * scale).toInt().coerceAtLeast(1)
                val scaled = Bitmap.createScaledBitmap(bmp, nw, nh, true)
                // createScaledBitmap can return its input unchanged, so the source is recycled
                // only when a new bitmap comes back.
                if (scaled != raw) bmp.recycle()
                bmp = scaled
            }
            val out = File(cacheDir, "ticket_${System.currentTimeMillis()}.jpg")
            FileOutputStream(out).use { fos ->
                bmp.compress(Bitmap.CompressFormat.JPEG, 78, fos)
            }
            bmp.recycle()
            // Fall back to a plain copy when the compressed file is suspiciously small
            if (out.length() <= 800L) {
                return copyUriToCache(uri, "ticket")
            }
            out
        } catch (_: Exception) {
            copyUriToCache(uri, "ticket")
        }
    }

    /**
     * Handles only the ticket picker; other request codes, cancelled picks and empty data are
     * ignored.
     */
    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_PICK_TICKET && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data ?: return
            ticketUri = uri
            val mime = (contentResolver.getType(uri) ?: "").lowercase()
            // PDFs get no preview: the image is cleared and hidden.
            if (mime.contains("pdf") || (uri.lastPathSegment ?: "").lowercase().endsWith(".pdf")) {
                imgTicket.setImageDrawable(null)
                imgTicket.visibility = View.GONE
            } else {
                try {
                    // Images are decoded at full size for the preview; a read or decode exception
                    // hides the preview but keeps ticketUri set.
                    contentResolver.openInputStream(uri)?.use { ins ->
                        val bmp = BitmapFactory.decodeStream(ins)
                        imgTicket.setImageBitmap(bmp)
                        imgTicket.visibility = View.VISIBLE
                    }
                } catch (_: Exception) {
                    imgTicket.visibility = View.GONE
                }
            }
            // The message adds (PDF) for PDF picks, using the same MIME and file-name test as
            // above.
            txtDeliverMsg.text = getString(R.string.ticket_file_selected) +
                if (mime.contains("pdf") || (uri.lastPathSegment ?: "").lowercase().endsWith(".pdf")) " (PDF)" else ""
        }
    }
}
