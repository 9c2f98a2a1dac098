package site.renvitor.trainticketmarket.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.MarketItem
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.util.AccountHeader
import site.renvitor.trainticketmarket.util.LocaleHelper
import site.renvitor.trainticketmarket.util.SystemBars
import site.renvitor.trainticketmarket.util.UiText

class RequestDetailActivity : AppCompatActivity() {
    private lateinit var session: SessionStore
    private var requestId = 0
    private var bucket = "active"
    private var isMine = false
    private var lastItem: MarketItem? = null

    private lateinit var txtRouteOrigin: TextView
    private lateinit var txtRouteDest: TextView
    private lateinit var txtDetail: TextView
    private lateinit var btnAccept: Button
    private lateinit var btnCancelReservation: Button
    private lateinit var btnSellerCancel: Button
    private lateinit var sellerDeliverBox: LinearLayout
    private lateinit var passengerTicketBox: LinearLayout
    private lateinit var txtTrackingView: TextView
    private lateinit var txtVerifyStatus: TextView
    private lateinit var imgTicketView: ImageView
    private lateinit var btnSaveTicket: Button
    private lateinit var txtPassengers: TextView
    private lateinit var inputTracking: EditText
    private lateinit var inputDepartureHour: EditText
    private lateinit var inputDepartureMinute: EditText
    private lateinit var imgTicket: ImageView
    private lateinit var btnPickTicket: Button
    private lateinit var btnDeliverDone: Button
    private lateinit var txtDeliverMsg: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_detail)
        SystemBars.apply(this)
        session = SessionStore(this)
        // A missing "id" extra leaves requestId at 0. "bucket" falls back to "active" and "mine"
        // to false.
        requestId = intent.getIntExtra("id", 0)
        bucket = intent.getStringExtra("bucket") ?: "active"
        isMine = intent.getBooleanExtra("mine", false)
        AccountHeader.bind(this, session)

        // The station list loads alongside the rest of onCreate. A failure is ignored so the
        // detail screen still opens.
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
            // A full view needs a bitmap-backed drawable. Until the ticket image has loaded, the
            // user gets a "not found" toast.
            val bmp = (imgTicketView.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap
            if (bmp == null) {
                android.widget.Toast.makeText(this, getString(R.string.not_found), android.widget.Toast.LENGTH_SHORT).show(); return@setOnClickListener
            }
            showFullTicketDialog(bmp)
        }
        imgTicketView.setOnClickListener {
            // Tapping the image before a bitmap is present does nothing, with no toast.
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

        // Demo mode shows the item built from the intent extras and returns early. The action
        // buttons get no listeners, and neither loadDetail nor the live loop starts.
        if (intent.getBooleanExtra("demo", false)) {
            bindDetail(demoItemFromIntent())
            hideActions()
            return
        }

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
        // Backing out of a rejection clears the typed reason and restores the reject button.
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
        btnPayWallet.setOnClickListener {
            // Wallet payment runs only after the user confirms in the dialog.
            android.app.AlertDialog.Builder(this)
                .setMessage(R.string.pay_with_wallet)
                .setPositiveButton(R.string.pay_with_wallet) { _, _ ->
                    lifecycleScope.launch { payWithWallet(this@RequestDetailActivity) }
                }
                .setNegativeButton(R.string.cancel_btn, null).show()
        }
        // Cancelling an unpaid request reuses the reservation-cancel path, including its
        // confirmation dialog.
        btnCancelUnpaid.setOnClickListener { btnCancelReservation.performClick() }
        btnBoarded.setOnClickListener { onBoardedClick(btnBoarded, this, it) }
        btnDamageReport.setOnClickListener { onDamageReportClick(btnDamageReport, inputReviewReason, damageConfirmRow, rejectConfirmRow, this, it) }
        // Backing out of a damage report clears the typed reason and restores the report button.
        btnCancelDamage.setOnClickListener {
            inputReviewReason.setText(""); inputReviewReason.visibility = View.GONE; damageConfirmRow.visibility = View.GONE; btnDamageReport.visibility = View.VISIBLE
        }
        btnConfirmDamage.setOnClickListener {
            onConfirmDamageClick(btnConfirmDamage, inputReviewReason, this, damageConfirmRow, it)
        }

        btnAccept.setOnClickListener {
            val item = lastItem
            // A request needs payment before acceptance when it is flexible, has a flexible
            // origin, or its cabin_type or train_number_hint contains the marker word. A null
            // lastItem makes every test false, so acceptance goes straight to acceptRequest.
            val needPay = item?.is_flexible == true || item?.flexible_origin == true ||
                (item?.cabin_type ?: "").contains("همه") ||
                (item?.train_number_hint ?: "").contains("همه")
            if (!needPay) {
                lifecycleScope.launch { acceptRequest(this@RequestDetailActivity) }
            } else {
                // The else branch runs only when one of the tests above was true, which requires
                // lastItem to be non-null, so this !! cannot throw.
                startFlexibleAccept(item!!)
            }
        }
        btnCancelReservation.setOnClickListener {
            android.app.AlertDialog.Builder(this)
                .setMessage(R.string.cancel_reservation_confirm)
                .setPositiveButton(R.string.cancel_reservation) { _, _ ->
                    lifecycleScope.launch { cancelReservation(this@RequestDetailActivity) }
                }
                .setNegativeButton(R.string.cancel_btn, null).show()
        }
        btnSellerCancel.setOnClickListener {
            android.app.AlertDialog.Builder(this)
                .setMessage(R.string.seller_cancel_confirm)
                .setPositiveButton(R.string.seller_cancel) { _, _ ->
                    lifecycleScope.launch { cancelAsSeller(this@RequestDetailActivity) }
                }
                .setNegativeButton(R.string.cancel_btn, null).show()
        }
        btnSaveTicket.setOnClickListener {
            // Saving needs the same loaded bitmap as the full view.
            val bmp = (imgTicketView.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap
            if (bmp == null) {
                android.widget.Toast.makeText(this, getString(R.string.not_found), android.widget.Toast.LENGTH_SHORT).show(); return@setOnClickListener
            }
            lifecycleScope.launch { saveTicketImage(this@RequestDetailActivity, bmp) }
        }
        btnPickTicket.setOnClickListener {
            // The type is a wildcard so that EXTRA_MIME_TYPES can narrow the picker to images and
            // PDFs.
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply { type = "*/*"; putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "application/pdf")) }
            // Request code 62 identifies this ticket pick when the result returns to the activity.
            startActivityForResult(Intent.createChooser(intent, "ticket"), 62)
        }
        btnDeliverDone.setOnClickListener {
            // A disabled departure-hour field marks the delivery form as view-only, so submitting
            // is refused with a toast.
            if (!inputDepartureHour.isEnabled) {
                Toast.makeText(this, getString(R.string.delivery_view_only), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            lifecycleScope.launch { deliverDone(this@RequestDetailActivity) }
        }
        // The first load and the live refresh loop start only after every listener is wired, so a
        // refresh never reaches an unbound button.
        loadDetail()
        startLiveDetailLoop()
    }

}
