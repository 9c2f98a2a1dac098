package site.renvitor.trainticketmarket.home

import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Job
import site.renvitor.trainticketmarket.data.MarketItem
import site.renvitor.trainticketmarket.data.SessionStore

/**
 * Every lateinit view and the session must be assigned before first use, or Kotlin throws
 * UninitializedPropertyAccessException.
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
    private lateinit var inputDepartureHour: EditText
    private lateinit var inputDepartureMinute: EditText

    /**
     * Stays null until an item is first assigned.
     */
    private var lastItem: MarketItem? = null
    private var requestId: Int = 0
    private var lastStatus: String? = null
    private var liveJob: Job? = null

    private var bucket: String = "active"
    private lateinit var session: SessionStore

    private var lastTracking: String = ""
    private var editCountdownJob: Job? = null
    /**
     * Starts at -1 rather than 0, so an unset value can be told apart from zero seconds remaining.
     */
    private var editRemainSec: Long = -1L
    private var editReasonCached: String = ""

    private var ticketUri: Uri? = null

    // Keeps the payment-expiry cancel from being started more than once
    private var paymentExpireCancelStarted = false

    // Part of the detail text that stays the same on every countdown tick
    private var detailCoreText: String = ""

    private lateinit var txtDeliverMsg: TextView

    /**
     * Nullable instead of lateinit like the other views, so reading it before it is assigned
     * yields null rather than throwing.
     */
    internal var btnDeliverDone: Button? = null
}
