/*
 * Drives the seller's screens against the backend. Each test first builds server state through
 * direct HTTP calls: a passenger creates and pays a request, the admin approves the payment, and
 * the seller may accept or deliver it. It then opens HomeActivity or RequestDetailActivity and
 * acts on views, dialogs and toasts. Results are checked on screen and also by reading the job
 * back through the seller API. login must run before a screen opens, because screens read the
 * seller from SessionStore, while the HTTP helpers take the token directly.
 */
package site.renvitor.trainticketmarket

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.isVisible
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import java.io.ByteArrayInputStream
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.home.HomeActivity
import site.renvitor.trainticketmarket.home.RequestDetailActivity
import site.renvitor.trainticketmarket.util.JalaliDays
import site.renvitor.trainticketmarket.util.MoneyFormat

/** Issue 13: the seller's jobs (market, accept, deliver, needs-edit, view-only, cancel, my jobs). */
class SellerJobsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The same seller and passenger users serve every test. Each openRequest signs the passenger
     * in again.
     */
    private val seller = "09125550000"
    private val passenger = "09121110000"

    @Test
    fun marketBucketsUrgencySearchAndRouteFilters() {
        // The three open requests differ only by the flags appended to the JSON body: none,
        // is_hurry and is_very_hurry.
        openRequest()
        openRequest(dest = "اصفهان", extra = ""","is_hurry":true""")
        openRequest(dest = "شیراز", extra = ""","is_very_hurry":true""")
        // This fourth request is accepted at once and leaves the market, so the list below must
        // settle at exactly 3 entries.
        accept(openRequest(dest = "یزد"), login())
        val a = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java).putExtra("role", "seller"))
            .setup().get()
        val list = a.findViewById<ListView>(R.id.listMarket)
        waitFor { list.adapter?.count == 3 }
        assertTrue(a.findViewById<View>(R.id.sellerSearchRow).isVisible)
        // reload runs an action and waits until the list holds a different adapter object, which
        // shows the screen has reloaded. Comparing counts alone could pass on the old adapter.
        fun reload(action: () -> Unit): Int {
            val before = list.adapter
            action()
            waitFor { list.adapter !== before }
            return list.adapter.count
        }
        assertEquals(1, reload { a.findViewById<CheckBox>(R.id.chkVeryHurryOnly).isChecked = true })
        assertEquals(3, reload { a.findViewById<CheckBox>(R.id.chkVeryHurryOnly).isChecked = false })
        // Hurry-only gives 2 against very-hurry-only's 1, so the hurry filter also counts the
        // very-hurry request.
        assertEquals(2, reload { a.findViewById<CheckBox>(R.id.chkHurryOnly).isChecked = true })
        assertEquals(3, reload { a.findViewById<CheckBox>(R.id.chkHurryOnly).isChecked = false })
        // Tab counts: found and very-hurry give 1 each, and active brings back all 3.
        assertEquals(1, reload { a.findViewById<View>(R.id.tabFound).performClick() })
        assertEquals(1, reload { a.findViewById<View>(R.id.tabVeryHurry).performClick() })
        assertEquals(3, reload { a.findViewById<View>(R.id.tabActive).performClick() })
        // The search text takes effect only on the search button, so setText stays outside reload
        // and the click goes inside it.
        a.findViewById<EditText>(R.id.inputSearch).setText("شیراز")
        assertEquals(1, reload { a.findViewById<View>(R.id.btnSearch).performClick() })
        // The cleared search is not reloaded on its own; the next reload, from the route-filter
        // checkbox, runs with an empty search.
        a.findViewById<EditText>(R.id.inputSearch).setText("")
        a.findViewById<View>(R.id.btnEditFilters).performClick()
        assertTrue(a.findViewById<View>(R.id.filterFieldsBox).isVisible)
        a.findViewById<EditText>(R.id.inputFilterDest).setText("اصفهان")
        // The destination typed in the filter fields applies once route filters are enabled,
        // giving 1 of 3. Saving keeps that count and hides the fields.
        assertEquals(1, reload { a.findViewById<CheckBox>(R.id.chkEnableRouteFilters).isChecked = true })
        assertEquals(1, reload { a.findViewById<View>(R.id.btnSaveFilters).performClick() })
        assertFalse(a.findViewById<View>(R.id.filterFieldsBox).isVisible)
        assertEquals(3, reload { a.findViewById<CheckBox>(R.id.chkEnableRouteFilters).isChecked = false })
    }

    @Test
    fun fixedPriceAcceptWarnsOfPenaltyThenAccepts() {
        // The default cabin makes this a fixed-price request, so accepting opens a confirmation
        // with the penalty warning rather than a quote picker.
        val id = openRequest()
        val t = login()
        val a = detail(id)
        waitFor { a.findViewById<View>(R.id.btnAccept).isVisible }
        a.findViewById<Button>(R.id.btnAccept).performClick()
        // Any showing dialog will do here, since the warning is the only one expected.
        val d = waitDialog { true }
        // The expected text uses 1,000,000 toman and 50 as format arguments. If the figures the
        // screen receives change, this string must change with them.
        assertEquals(
            a.getString(R.string.accept_penalty_warn_fmt, MoneyFormat.tomanFa(1_000_000), 50),
            shadowOf(d).message.toString()
        )
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.accepted_ok) }
        // The job is read back through the seller API so the server's state is checked, not only
        // the toast.
        assertEquals("accepted", job(id, t)["status"])
        // After accepting, the same screen switches to the delivery box without being reopened.
        waitFor { a.findViewById<View>(R.id.sellerDeliverBox).isVisible }
    }

    @Test
    fun flexibleAcceptPicksCheapestStandInQuoteUnderCeiling() {
        // This cabin value makes the request flexible, so accept opens a quote picker instead of
        // the penalty warning.
        val id = openRequest(cabin = "همه")
        val t = login()
        val a = detail(id)
        waitFor { a.findViewById<View>(R.id.btnAccept).isVisible }
        a.findViewById<Button>(R.id.btnAccept).performClick()
        // The picker is recognised by its quote list. At least two quotes are required so that
        // choosing the cheapest is a real choice.
        val picker = waitDialog { it.findViewById<View>(R.id.rajaQuoteList) != null }
        assertTrue(picker.findViewById<LinearLayout>(R.id.rajaQuoteList).childCount >= 2)
        // 3,000,000 is the ticket_amount that openRequest posts. It shows up both as the open
        // price range and as the ceiling.
        val ceiling = MoneyFormat.tomanFa(3_000_000)
        assertEquals(a.getString(R.string.seller_price_range_open_fmt, ceiling), picker.findViewById<TextView>(R.id.txtRajaRangeValue).text)
        assertEquals(a.getString(R.string.ticket_ceiling_fmt, ceiling), picker.findViewById<TextView>(R.id.txtRajaCeilingValue).text)
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The picker's positive button leads to a second dialog. it !== picker skips the picker,
        // which stays the latest dialog until the new one shows.
        waitDialog { it !== picker }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.accepted_ok) }
        val cheapest = (standInQuotes(t).first()["price"] as Double).toInt()
        val item = job(id, t)
        assertEquals("accepted", item["status"])
        assertEquals(cheapest.toDouble(), item["ticket_amount"])
    }

    @Test
    fun deliversPdfTicketWithDepartureTime() {
        val id = openRequest()
        val t = login()
        accept(id, t)
        val a = detail(id)
        waitFor { a.findViewById<View>(R.id.sellerDeliverBox).isVisible }
        // A file must be picked before Done, because delivery without one is refused.
        pickTicket(a)
        // The hour is typed as a single Persian digit, yet the server stores 09:30. So the screen
        // must convert the digits and zero-pad the hour before sending.
        a.findViewById<EditText>(R.id.inputDepartureHour).setText("۹")
        a.findViewById<EditText>(R.id.inputDepartureMinute).setText("30")
        a.findViewById<Button>(R.id.btnDeliverDone).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.deliver_ok) }
        val item = job(id, t)
        assertEquals("ticket_submitted", item["status"])
        assertEquals("09:30", item["departure_time"])
        assertEquals(true, item["has_ticket_photo"])
    }

    @Test
    fun deliveryRefusedWithoutPhotoWithBadTimeAndWithPastTimeToday() {
        // Today's date in Tehran time, converted to Jalali and formatted yyyy/MM/dd, so the
        // request departs today and an hour already past can be refused.
        val z = ZonedDateTime.now(ZoneId.of("Asia/Tehran"))
        val (y, m, d) = JalaliDays.gregorianToJalali(z.year, z.monthValue, z.dayOfMonth)
        val id = openRequest(goDate = "%04d/%02d/%02d".format(y, m, d))
        val t = login()
        accept(id, t)
        val a = detail(id)
        waitFor { a.findViewById<View>(R.id.sellerDeliverBox).isVisible }
        val hour = a.findViewById<EditText>(R.id.inputDepartureHour)
        val minute = a.findViewById<EditText>(R.id.inputDepartureMinute)
        val done = a.findViewById<Button>(R.id.btnDeliverDone)
        fun refused(h: String, msg: Int) {
            hour.setText(h)
            minute.setText("00")
            done.performClick()
            waitFor { ShadowToast.getTextOfLatestToast() == a.getString(msg) }
            // Toasts are cleared after each refusal so the next wait cannot match a stale message.
            ShadowToast.reset()
        }
        // With no file picked, the missing photo is reported even though the time is well formed.
        refused("10", R.string.deliver_need_photo)
        pickTicket(a)
        // Hour 25 is out of range.
        refused("25", R.string.departure_time_required)
        // 00:00 today lies before the current time.
        refused("00", R.string.departure_time_past)
        // None of the refusals reached the server, so the job is still accepted.
        assertEquals("accepted", job(id, t)["status"])
    }

    @Test
    fun needsEditBannerCountsDownAndRedeliveryKeepsPhoto() {
        val id = openRequest()
        val t = login()
        accept(id, t)
        deliver(id, t)
        // The passenger rejects the delivered ticket with a reason. The seller's screen must then
        // show that reason.
        call("POST", "/api/passenger/requests/$id/review/reject", backend.signIn(passenger, "passenger"), """{"reason":"نام مسافر اشتباه است"}""")
        val a = detail(id)
        val txt = a.findViewById<TextView>(R.id.txtDetail)
        waitFor { txt.text.contains("نام مسافر اشتباه است") }
        val before = txt.text.toString()
        // Advancing the main looper by two seconds must change the text while the reason stays in
        // it, so part of the banner ticks with time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNotEquals(before, txt.text.toString())
        assertTrue(txt.text.contains("نام مسافر اشتباه است"))
        // The photo from the first delivery is kept, so the pick button offers an optional change
        // and Done succeeds without a new pick.
        assertEquals(a.getString(R.string.change_ticket_photo_optional), a.findViewById<Button>(R.id.btnPickTicket).text)
        a.findViewById<Button>(R.id.btnDeliverDone).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.deliver_ok) }
        val item = job(id, t)
        assertEquals("ticket_submitted", item["status"])
        assertEquals(false, item["needs_edit"])
    }

    @Test
    fun approvedDeliveryIsViewOnly() {
        val id = openRequest()
        val t = login()
        accept(id, t)
        deliver(id, t)
        // The passenger's approval locks the delivery on the seller's side.
        call("POST", "/api/passenger/requests/$id/review/approve", backend.signIn(passenger, "passenger"))
        val a = detail(id)
        val done = a.findViewById<Button>(R.id.btnDeliverDone)
        waitFor { done.text == a.getString(R.string.delivery_view_only) }
        assertFalse(done.isEnabled)
        assertFalse(a.findViewById<EditText>(R.id.inputDepartureHour).isEnabled)
        // The hour comes from the 09:30 sent by the deliver helper.
        assertEquals("09", a.findViewById<EditText>(R.id.inputDepartureHour).text.toString())
        assertFalse(a.findViewById<View>(R.id.btnPickTicket).isVisible)
        assertFalse(a.findViewById<View>(R.id.btnSellerCancel).isVisible)
        // performClick calls the click listener even on a disabled view, so this checks that the
        // listener answers with the view-only toast.
        done.performClick()
        assertEquals(a.getString(R.string.delivery_view_only), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sellerCancelConfirmsReopensAndFinishes() {
        val id = openRequest()
        val t = login()
        accept(id, t)
        val a = detail(id)
        waitFor { a.findViewById<View>(R.id.btnSellerCancel).isVisible }
        a.findViewById<Button>(R.id.btnSellerCancel).performClick()
        val d = waitDialog { true }
        assertEquals(a.getString(R.string.seller_cancel_confirm), shadowOf(d).message.toString())
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming cancel finishes the screen, and the request goes back to open.
        waitFor { a.isFinishing }
        assertEquals(a.getString(R.string.seller_cancel_ok), ShadowToast.getTextOfLatestToast())
        assertEquals("open", job(id, t)["status"])
    }

    @Test
    fun myJobsListsAcceptedJobsAndOpensThem() {
        val id = openRequest()
        openRequest(dest = "اصفهان")
        accept(id, login())
        // No role extra is passed here, unlike the market test, so HomeActivity reads the seller
        // role from the session set by login.
        val a = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        val nav = a.findViewById<BottomNavigationView>(R.id.bottomNav)
        // The seller's navigation has no create item.
        assertNull(nav.menu.findItem(R.id.nav_create))
        nav.selectedItemId = R.id.nav_mine
        assertEquals(a.getString(R.string.seller_jobs_title), a.findViewById<TextView>(R.id.txtMineTitle).text)
        val list = a.findViewById<ListView>(R.id.listMine)
        waitFor { list.adapter?.count == 1 }
        // performItemClick with the first row's view runs the list's item listener the way a tap
        // would.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(RequestDetailActivity::class.java.name, next.component?.className)
        // The detail screen must be started with the job's id and mine set to true.
        assertEquals(id, next.getIntExtra("id", 0))
        assertTrue(next.getBooleanExtra("mine", false))
    }

    // ---------------- helpers ----------------

    private val http = HttpClient.newHttpClient()

    /**
     * Sends one request with a Bearer token and the given content type. Any non-2xx answer fails
     * the test with the path, status and body. Otherwise it returns the body parsed by Gson as
     * maps, lists, strings, Doubles and booleans.
     */
    @Suppress("UNCHECKED_CAST")
    private fun call(method: String, path: String, token: String, body: String? = null, type: String = "application/json"): Any? {
        val req = HttpRequest.newBuilder(URI.create(backend.baseUrl() + path))
            .header("Authorization", "Bearer $token").header("Content-Type", type)
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
        val r = http.send(req.build(), HttpResponse.BodyHandlers.ofString())
        check(r.statusCode() in 200..299) { "$path: ${r.statusCode()} ${r.body()}" }
        return Gson().fromJson(r.body(), Any::class.java)
    }

    @Suppress("UNCHECKED_CAST")
    private fun job(id: Int, token: String) = call("GET", "/api/seller/requests/$id", token) as Map<String, Any?>

    /**
     * Asks the passenger quotes endpoint for all cabins on openRequest's default go_date, with
     * origin and destination percent-encoded in the query. It returns the quotes array in the
     * order the API gives.
     */
    @Suppress("UNCHECKED_CAST")
    private fun standInQuotes(token: String) =
        (call("GET", "/api/passenger/raja/quotes?origin=%D8%AA%D9%87%D8%B1%D8%A7%D9%86&destination=%D9%85%D8%B4%D9%87%D8%AF&go_date=${JalaliDays.strip()[3].goDate}&cabins=all", token)
            as Map<String, Any?>)["quotes"] as List<Map<String, Any?>>

    /** A paid (open) request of one adult, as a passenger and the admin would leave it. */
    @Suppress("UNCHECKED_CAST")
    private fun openRequest(dest: String = "مشهد", cabin: String = "4تخته", goDate: String = JalaliDays.strip()[3].goDate, extra: String = ""): Int {
        // Each step uses its own token: the passenger creates and pays, then the admin approves
        // the payment.
        val p = backend.signIn(passenger, "passenger")
        // extra is spliced in right after ticket_amount, so it must start with a comma, as the
        // market test passes it.
        val out = call(
            "POST", "/api/passenger/requests", p,
            """{"origin":"تهران","destination":"$dest","go_date":"$goDate","adults":1,"cabin_type":"$cabin",
               "train_number_hint":"$cabin","ticket_amount":3000000$extra,"passengers":[{"first_name":"علی",
               "last_name":"رضایی","national_id":"0012345678","birth_date":"1370/01/01","passenger_type":"adult"}]}"""
        ) as Map<String, Any?>
        // Gson gives the id as Double; toInt turns, for example, 7.0 into 7.
        val id = ((out["request"] as Map<String, Any?>)["id"] as Double).toInt()
        call("POST", "/api/passenger/requests/$id/pay", p, """{"method":"card_to_card"}""")
        call("POST", "/api/admin/payments/$id/approve", backend.signIn(backend.adminPhone(), "admin"))
        return id
    }

    private fun accept(id: Int, token: String) = call("POST", "/api/seller/requests/$id/accept", token)

    private fun deliver(id: Int, token: String) {
        // The multipart body is built by hand. Each part opens with --boundary and CRLF, its
        // headers end with a blank line, and the body closes with --boundary--. The same boundary
        // must appear in the content type passed to call.
        val b = "ttmTestBoundary"
        val body = "--$b\r\nContent-Disposition: form-data; name=\"departure_time\"\r\n\r\n09:30\r\n" +
            "--$b\r\nContent-Disposition: form-data; name=\"ticket_photo\"; filename=\"t.pdf\"\r\n" +
            "Content-Type: application/pdf\r\n\r\n%PDF-1.4 ticket\r\n--$b--\r\n"
        call("POST", "/api/seller/requests/$id/deliver", token, body, "multipart/form-data; boundary=$b")
    }

    /** Signs the seller in as a login would leave the session; returns the token. */
    private fun login(): String {
        val t = backend.signIn(seller, "seller")
        SessionStore(app).apply { token = t; role = "seller"; phone = seller }
        return t
    }

    /**
     * Opens the job with bucket set to active. Unlike the my-jobs tap, no mine flag is passed.
     */
    private fun detail(id: Int): RequestDetailActivity = Robolectric.buildActivity(
        RequestDetailActivity::class.java,
        Intent(app, RequestDetailActivity::class.java).putExtra("id", id).putExtra("bucket", "active")
    ).setup().get()

    private fun waitDialog(cond: (AlertDialog) -> Boolean): AlertDialog {
        // Only a showing dialog that is not a ProgressDialog counts, so a progress dialog shown
        // during a server call is passed over. cond narrows the choice further.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && it !is android.app.ProgressDialog && cond(it) } == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /** Picks a PDF ticket through the file chooser the pick button starts. */
    private fun pickTicket(a: Activity) {
        val uri = Uri.parse("content://tickets.test/ticket.pdf")
        // The shadow content resolver serves these bytes for the URI, so the screen can read the
        // file it is handed.
        shadowOf(a.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream("%PDF-1.4 ticket".toByteArray()) }
        a.findViewById<Button>(R.id.btnPickTicket).performClick()
        // Answers the chooser that the pick button started with RESULT_OK and the URI, as if that
        // file had been chosen.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, Activity.RESULT_OK, Intent().setData(uri))
    }
}
