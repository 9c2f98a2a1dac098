/*
 * Exercises RequestDetailActivity as the owning passenger through a request's life: unpaid, paid
 * and open, delivered with a ticket photo, and then reviewed by the passenger. The builder helpers
 * chain: createdRequest, then paidRequest, then deliveredRequest. Each drives the backend over
 * HTTP as the role involved. createdRequest also stores the passenger token in the token field and
 * in SessionStore, so it must run before status or any call that uses token. open starts the
 * screen with mine set to true and waits until lastItem is loaded. The tests then click views,
 * confirm dialogs and wait for the status chip, a toast or the backend status to change.
 */
package site.renvitor.trainticketmarket

import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.home.PaymentGatewayActivity
import site.renvitor.trainticketmarket.home.RequestDetailActivity
import site.renvitor.trainticketmarket.util.MoneyFormat
import site.renvitor.trainticketmarket.util.StatusFa

class RequestDetailPassengerTest : AppTest() {
    private val ctx get() = RuntimeEnvironment.getApplication()
    /**
     * Set only by createdRequest; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var token: String

    /**
     * The HTTP method follows the body: null means GET, and any body means POST. A non-2xx reply
     * throws IllegalStateException with the path and the reply text, so a refused setup step fails
     * with the server's own message.
     */
    private fun call(path: String, tok: String, body: RequestBody? = null): Map<*, *> {
        val req = Request.Builder().url(backend.baseUrl() + path).header("Authorization", "Bearer $tok")
            .method(if (body == null) "GET" else "POST", body).build()
        OkHttpClient().newCall(req).execute().use {
            val text = it.body!!.string()
            check(it.isSuccessful) { "$path: $text" }
            return Gson().fromJson(text, Map::class.java)
        }
    }

    private fun json(s: String) = s.toRequestBody("application/json".toMediaType())

    /**
     * ByteArray values become PNG file parts named after their key, so ticket_photo is sent as
     * ticket_photo.png. Every other value is sent as a text field through toString.
     */
    private fun form(vararg fields: Pair<String, Any>): RequestBody = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
        fields.forEach { (k, v) ->
            if (v is ByteArray) addFormDataPart(k, "$k.png", v.toRequestBody("image/png".toMediaType()))
            else addFormDataPart(k, v.toString())
        }
    }.build()

    /**
     * A blank 40 by 30 RGB image is encoded as PNG with ImageIO, so the delivered photo is a real
     * image the screen can show as a bitmap.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    private fun status(id: Int) = call("/api/passenger/requests/$id", token)["status"]

    private fun admin() = backend.signIn(backend.adminPhone(), "admin")

    /** A signed-in passenger (session as a login leaves it) with one created, unpaid request. */
    private fun createdRequest(): Int {
        val t = backend.signIn("09123334455", "passenger")
        token = t
        SessionStore(ctx).apply { token = t; role = "passenger"; phone = "09123334455" }
        val out = call("/api/passenger/requests", token, json(
            """{"origin":"تهران","destination":"مشهد","go_date":"1405/10/20","adults":1,"ticket_amount":1500000,
            "passengers":[{"first_name":"علی","last_name":"رضایی","national_id":"0012345678","birth_date":"1370/01/01"}]}"""))
        // Gson reads the id as a Double, which is truncated to an Int.
        return ((out["request"] as Map<*, *>)["id"] as Double).toInt()
    }

    /** Paid card to card and approved by the admin: open for sellers. */
    private fun paidRequest(): Int = createdRequest().also {
        call("/api/passenger/requests/$it/pay", token, form("method" to "card_to_card", "note" to ""))
        // The approve call gets an empty body only so that call sends a POST.
        call("/api/admin/payments/$it/approve", admin(), ByteArray(0).toRequestBody())
    }

    /** A seller accepted it and delivered the ticket photo. */
    private fun deliveredRequest(): Int = paidRequest().also {
        val seller = backend.signIn("09125556677", "seller")
        // The seller accepts, then delivers a departure time, a tracking code, an empty buyer
        // phone and the PNG. After that the request is ticket_submitted, as reviewRefusals checks.
        call("/api/seller/requests/$it/accept", seller, form("cabin_type" to "4تخته", "train_label" to "۴تخته"))
        call("/api/seller/requests/$it/deliver", seller,
            form("departure_time" to "08:30", "tracking_code" to "TK-1", "buyer_phone" to "", "ticket_photo" to png()))
    }

    private fun open(id: Int): RequestDetailActivity {
        val a = Robolectric.buildActivity(RequestDetailActivity::class.java,
            Intent(ctx, RequestDetailActivity::class.java).putExtra("id", id).putExtra("mine", true)).setup().get()
        // lastItem is set once the screen's first load of the request comes back;
        // showsUnpaidRequest reads the total from it.
        waitFor { a.lastItem != null }
        return a
    }

    private fun RequestDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun RequestDetailActivity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * The chip text is the StatusFa label inside detail_status_fmt, matching what the screen
     * renders.
     */
    private fun chip(status: String) = ctx.getString(R.string.detail_status_fmt, StatusFa.label(status))
    private fun confirmDialog() =
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Opens a delivered request and waits for its ticket photo. */
    private fun openDelivered(): RequestDetailActivity = open(deliveredRequest()).also { a ->
        waitFor { a.findViewById<ImageView>(R.id.imgTicketView).drawable is BitmapDrawable }
    }

    @Test
    fun showsUnpaidRequest() {
        val a = open(createdRequest())
        assertEquals(chip("awaiting_payment"), a.text(R.id.txtStatusChip))
        assertTrue(a.text(R.id.txtRouteOrigin).isNotBlank() && a.text(R.id.txtRouteDest).isNotBlank())
        assertEquals(ctx.getString(R.string.detail_pax_fmt, 1), a.text(R.id.txtFramePax))
        // The expected total comes from lastItem.total_amount, formatted with MoneyFormat.tomanFa
        // just as the screen does.
        assertEquals(ctx.getString(R.string.detail_total_fmt, MoneyFormat.tomanFa(a.lastItem!!.total_amount)), a.text(R.id.txtFrameTotal))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.passengerPayBox).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.txtPayCountdown).visibility)
    }

    @Test
    fun passedPaymentDeadlineShowsCancelled() {
        // Created with a 0-minute window, then the 30-minute setting is back: a configured deadline that has passed.
        backend.setConfig("payment_expire_minutes", 0)
        // The finally block restores the 30-minute window even if creation fails, so later
        // requests get the normal deadline.
        val id = try { createdRequest() } finally { backend.setConfig("payment_expire_minutes", 30) }
        val a = open(id)
        // The screen's second load may already read "cancelled" before the cancel's reply shows the toast.
        waitFor { a.text(R.id.txtStatusChip) == chip("cancelled") && toast() != null }
        assertEquals(ctx.getString(R.string.gateway_deadline_expired), toast())
        assertEquals("cancelled", status(id))
        // Once the request is cancelled, both the pay box and the cancel button are hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.passengerPayBox).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnCancelReservation).visibility)
    }

    @Test
    fun payNowOpensGatewayWithUniqueAmount() {
        val id = createdRequest()
        val a = open(id)
        a.click(R.id.btnPayNow)
        // The gateway is started after a server call, so the test polls for the started activity.
        // Its deposit extra must equal the deposit_amount from pay/status and differ from
        // base_amount, and the remaining seconds must be positive.
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PaymentGatewayActivity::class.java.name, next.component?.className)
        assertEquals(id, next.getIntExtra("request_id", 0))
        val unique = call("/api/passenger/requests/$id/pay/status", token)["deposit_amount"] as Double
        assertEquals(unique.toInt(), next.getIntExtra("deposit_amount", 0))
        assertNotEquals(next.getIntExtra("base_amount", 0), next.getIntExtra("deposit_amount", 0))
        assertEquals("6037997512345678", next.getStringExtra("card_number"))
        assertTrue(next.getIntExtra("payment_remaining_seconds", 0) > 0)
    }

    @Test
    fun walletPayPaysAndReloads() {
        val id = createdRequest()
        // The wallet is funded with a deposit of 2000000 that the admin approves before the screen
        // opens.
        val dep = call("/api/wallet/deposit/start", token, json("""{"amount":2000000}"""))
        call("/api/admin/deposits/${(dep["deposit_id"] as Double).toInt()}/approve", admin(), ByteArray(0).toRequestBody())
        val a = open(id)
        a.click(R.id.btnPayWallet)
        confirmDialog()
        // After the dialog is confirmed, the wallet payment moves the request to open and hides
        // the pay box.
        waitFor { a.text(R.id.txtStatusChip) == chip("open") }
        assertEquals(ctx.getString(R.string.pay_wallet_ok), toast())
        assertEquals(View.GONE, a.findViewById<View>(R.id.passengerPayBox).visibility)
    }

    @Test
    fun cancelUnpaidCancelsAndCloses() {
        val id = createdRequest()
        val a = open(id)
        a.click(R.id.btnCancelUnpaid)
        confirmDialog()
        waitFor { a.isFinishing }
        assertEquals(ctx.getString(R.string.cancel_ok), toast())
        assertEquals("cancelled", status(id))
    }

    @Test
    fun deliveredTicketShowsFullSize() {
        val a = openDelivered()
        // With one passenger, passengerPaxCards holds two children; one child is subtracted
        // because it is not a passenger card.
        assertEquals(1, a.findViewById<LinearLayout>(R.id.passengerPaxCards).childCount - 1)
        a.click(R.id.btnViewTicketFull)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun deliveredTicketSavesToGallery() {
        val a = openDelivered()
        // The system's media store: a new gallery entry and its stream.
        val entry = Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/42")
        // A test provider for the media authority answers every insert with entry. The output
        // stream registered for entry collects the written bytes, so a non-empty stream shows the
        // ticket image was saved.
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            override fun insert(uri: Uri, values: ContentValues?) = entry
            override fun query(uri: Uri, cols: Array<String>?, sel: String?, args: Array<String>?, order: String?): Cursor? = null
            override fun getType(uri: Uri): String? = null
            override fun delete(uri: Uri, sel: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, sel: String?, args: Array<String>?) = 0
        })
        val gallery = ByteArrayOutputStream()
        shadowOf(a.contentResolver).registerOutputStream(entry, gallery)
        a.click(R.id.btnSaveTicket)
        waitFor { toast() == ctx.getString(R.string.ticket_saved) }
        assertTrue(gallery.size() > 0)
    }

    @Test
    fun approveTicketCompletes() {
        val a = openDelivered()
        a.click(R.id.btnApproveTicket)
        // Approving moves the request to completed.
        waitFor { a.text(R.id.txtStatusChip) == chip("completed") }
        assertEquals(ctx.getString(R.string.approve_ok), toast())
    }

    @Test
    fun rejectWithReasonSendsBackToSeller() {
        val a = openDelivered()
        a.click(R.id.btnRejectTicket)
        a.findViewById<EditText>(R.id.inputReviewReason).setText("تاریخ بلیط اشتباه است")
        a.click(R.id.btnConfirmReject)
        waitFor { toast() == ctx.getString(R.string.reject_ok) }
        // Rejecting with a reason moves the request to disputed and hides the confirm row.
        assertEquals("disputed", status(a.requestId))
        assertEquals(View.GONE, a.findViewById<View>(R.id.rejectConfirmRow).visibility)
    }

    @Test
    fun damageReportGoesToExpert() {
        val a = openDelivered()
        a.click(R.id.btnDamageReport)
        a.findViewById<EditText>(R.id.inputReviewReason).setText("صندلی شکسته بود")
        a.click(R.id.btnConfirmDamage)
        // A damage report with a reason moves the request to expert_review.
        waitFor { a.text(R.id.txtStatusChip) == chip("expert_review") }
        assertEquals(ctx.getString(R.string.damage_ok), toast())
    }

    @Test
    fun boardedEndsTrip() {
        val a = openDelivered()
        a.click(R.id.btnBoarded)
        // Boarded asks for confirmation. The request then ends completed, and the farewell text is
        // shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { a.findViewById<View>(R.id.txtTripFarewell).visibility == View.VISIBLE }
        assertEquals(ctx.getString(R.string.boarded_ok), toast())
        assertEquals("completed", status(a.requestId))
    }

    @Test
    fun liveRefreshRedrawsOnChange() {
        val id = createdRequest()
        val a = open(id)
        call("/api/passenger/requests/$id/pay", token, form("method" to "card_to_card", "note" to ""))
        call("/api/admin/payments/$id/approve", admin(), ByteArray(0).toRequestBody())
        // The 6 s refresh runs on the main looper's clock: advance it while the calls come back.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); a.text(R.id.txtStatusChip) == chip("open") }
    }

    @Test
    fun reviewRefusals() {
        val a = openDelivered()
        val reason = a.findViewById<EditText>(R.id.inputReviewReason)
        a.click(R.id.btnRejectTicket)
        reason.setText(" بد ")
        // Both short reasons are refused on the screen: the toast is asserted right after each
        // click with no wait, and the status stays ticket_submitted.
        a.click(R.id.btnConfirmReject)
        assertEquals(ctx.getString(R.string.reason_required), toast())
        // Cancelling the reject step comes before the damage report is opened.
        a.click(R.id.btnCancelReject)
        a.click(R.id.btnDamageReport)
        reason.setText("خراب")
        a.click(R.id.btnConfirmDamage)
        assertEquals(ctx.getString(R.string.reason_required), toast())
        assertEquals("ticket_submitted", status(a.requestId))
        // Approved meanwhile elsewhere: the server refuses, the button comes back for a retry.
        call("/api/passenger/requests/${a.requestId}/review/approve", token, ByteArray(0).toRequestBody())
        val approve = a.findViewById<Button>(R.id.btnApproveTicket)
        approve.performClick()
        // The wait ends once the approve button is enabled again after the refusal, and the latest
        // toast is then the server's refusal message.
        waitFor { approve.isEnabled }
        assertEquals("این بلیط قبلاً بررسی شده است", toast())
    }
}
