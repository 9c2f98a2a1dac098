/*
 * Drives PaymentGatewayActivity under Robolectric against the test backend. Each test first
 * creates a passenger request over plain HTTP, then builds the gateway Intent from the payment
 * options in that create answer, and finally checks both the screen and the status the backend
 * reports. passengerWithRequest must run first: it also fills SessionStore, so the activity's own
 * calls carry the same token. Main-looper time is advanced by hand, so countdowns run without real
 * waiting.
 */
package site.renvitor.trainticketmarket

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import java.io.File
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.home.PaymentGatewayActivity
import site.renvitor.trainticketmarket.util.MoneyFormat

class PaymentGatewayTest : AppTest() {
    private val ctx get() = RuntimeEnvironment.getApplication()

    /**
     * Sends one authenticated call and parses the JSON reply into a Map with Gson, so every number
     * comes back as a Double. A POST without json gets an empty body, because OkHttp refuses a
     * POST with a null body; GET passes null. The reply's status code is not checked.
     */
    private fun call(method: String, path: String, token: String, json: String? = null): Map<*, *> {
        val body = json?.toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url(backend.baseUrl() + path).header("Authorization", "Bearer $token")
            .method(method, body ?: if (method == "POST") ByteArray(0).toRequestBody() else null).build()
        OkHttpClient().newCall(req).execute().use { return Gson().fromJson(it.body!!.string(), Map::class.java) }
    }

    /** A signed-in passenger (session as a login leaves it) with one created request: the create answer. */
    private fun passengerWithRequest(): Pair<String, Map<*, *>> {
        val token = backend.signIn("09121112233", "passenger")
        // The session is written the way a login leaves it, so the activity finds a token, a role
        // and a phone.
        SessionStore(ctx).apply { this.token = token; role = "passenger"; phone = "09121112233" }
        val created = call("POST", "/api/passenger/requests", token,
            """{"origin":"تهران","destination":"مشهد","go_date":"1405/10/20","adults":1,"ticket_amount":1500000,
            "passengers":[{"first_name":"علی","last_name":"رضایی","national_id":"0012345678","birth_date":"1370/01/01"}]}""")
        return token to created
    }

    private fun status(token: String, id: Int) = call("GET", "/api/passenger/requests/$id", token)["status"]

    /** The extras CreateRequestTask sends for a card-paid request with a distinct deposit (no remaining seconds). */
    private fun gatewayIntent(created: Map<*, *>): Intent {
        val pay = created["payment_options"] as Map<*, *>
        // Gson reads JSON numbers as Double, so the id and the amounts are cast and then truncated
        // with toInt.
        val id = ((created["request"] as Map<*, *>)["id"] as Double).toInt()
        val deposit = (pay["deposit_amount"] as Double).toInt()
        // Both amount and deposit_amount carry the deposit, and payment_remaining_seconds is left
        // out; the first test depends on that absence.
        return Intent(ctx, PaymentGatewayActivity::class.java)
            .putExtra("request_id", id).putExtra("amount", deposit).putExtra("deposit_amount", deposit)
            .putExtra("base_amount", (pay["base_amount"] as Double).toInt())
            .putExtra("card_number", pay["card_number"] as String).putExtra("card_owner", pay["card_owner"] as String)
            .putExtra("card_sheba", pay["card_sheba"] as String)
            .putExtra("payment_expire_minutes", (pay["payment_expire_minutes"] as Double).toInt())
            .putExtra("auto_confirm", true).putExtra("customer_message", pay["customer_message"] as String)
    }

    @Test
    fun createdRequestShowsUniqueAmountAndReceiptMovesItToReview() {
        val (token, created) = passengerWithRequest()
        val intent = gatewayIntent(created)
        val id = intent.getIntExtra("request_id", 0)
        val unique = intent.getIntExtra("deposit_amount", 0)
        val a = Robolectric.buildActivity(PaymentGatewayActivity::class.java, intent).setup().get()
        // The shown amount must contain the deposit formatted by MoneyFormat.tomanFa.
        assertTrue(a.findViewById<TextView>(R.id.txtPayAmount).text.contains(MoneyFormat.tomanFa(unique)))
        assertEquals("6037997512345678", a.findViewById<TextView>(R.id.txtPayCard).text.toString())
        // No remaining seconds were sent: the whole window runs and the fresh request stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertFalse(a.isFinishing)
        assertEquals("awaiting_payment", status(token, id))
        val deadline = a.findViewById<TextView>(R.id.txtPayDeadline)
        assertTrue(deadline.isShown && deadline.text != ctx.getString(R.string.gateway_deadline_expired))

        a.findViewById<Button>(R.id.btnPickPayReceipt).performClick()
        // Clicking the picker starts an activity; the test takes that started Intent and answers
        // it with RESULT_OK and a file Uri, as a chooser would.
        val pick = shadowOf(a).nextStartedActivity
        // A short byte file in the cache directory is returned as the picked image.
        val receipt = File(ctx.cacheDir, "receipt.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 1, 2, 3)) }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(receipt)))
        a.findViewById<Button>(R.id.btnConfirmPay).performClick()
        // waitFor polls until the review status view becomes visible after Confirm sends the
        // receipt.
        waitFor { a.findViewById<TextView>(R.id.txtReceiptReviewStatus).visibility == View.VISIBLE }
        assertEquals(ctx.getString(R.string.gateway_receipt_sent_admin), ShadowToast.getTextOfLatestToast())
        // Once the receipt is sent, the backend moves the request from awaiting_payment to
        // payment_review.
        assertEquals("payment_review", status(token, id))
    }

    @Test
    fun cancelReservationCancelsRequest() {
        val (token, created) = passengerWithRequest()
        val a = Robolectric.buildActivity(PaymentGatewayActivity::class.java, gatewayIntent(created)).setup().get()
        a.findViewById<Button>(R.id.btnCancelReservationPay).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { a.isFinishing }
        assertEquals(ctx.getString(R.string.cancel_ok), ShadowToast.getTextOfLatestToast())
        assertEquals("cancelled", status(token, a.requestId))
    }

    @Test
    fun sentDeadlineRunningOutCancelsRequest() {
        val (token, created) = passengerWithRequest()
        // The detail screen sends the seconds left; one second left runs out on the screen.
        val intent = gatewayIntent(created).putExtra("payment_remaining_seconds", 1)
        val a = Robolectric.buildActivity(PaymentGatewayActivity::class.java, intent).setup().get()
        // One second of looper time lets the countdown reach zero. The screen then cancels the
        // request, toasts the expired message and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { a.isFinishing }
        assertEquals(ctx.getString(R.string.gateway_deadline_expired), ShadowToast.getTextOfLatestToast())
        assertEquals("cancelled", status(token, a.requestId))
    }
}
