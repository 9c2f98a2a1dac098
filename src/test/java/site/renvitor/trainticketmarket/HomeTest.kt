/*
 * Tests HomeActivity's pages against the backend stub. Before each activity is built, a passenger
 * or seller session is written into SessionStore as login would leave it. Helpers do other actors'
 * steps through raw HTTP: openRequest has a second passenger create and pay a request and an admin
 * approve the payment, so the request is on the market. cheapest reads the backend's own quotes,
 * so fares are never hard-coded. The tests drive the bottom navigation, forms and buttons, then
 * wait on list adapters or view children that fill in from background calls.
 */
package site.renvitor.trainticketmarket

import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.isVisible
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import site.renvitor.trainticketmarket.data.MarketItem
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.home.HomeActivity
import site.renvitor.trainticketmarket.home.PaymentGatewayActivity
import site.renvitor.trainticketmarket.home.ProfileActivity
import site.renvitor.trainticketmarket.home.RequestDetailActivity
import site.renvitor.trainticketmarket.home.SupportActivity
import site.renvitor.trainticketmarket.seller.SellerKycActivity
import site.renvitor.trainticketmarket.util.JalaliDays
import site.renvitor.trainticketmarket.wallet.WalletActivity

/** Issue 3: the home screen's header, market, create, mine and menu pages. */
class HomeTest : AppTest() {
    /**
     * A getter, so each use returns the Application Robolectric made for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Differs from the phone openRequest uses, so requests on the market belong to another
     * passenger.
     */
    private val phone = "09123334444"

    @Test
    fun marketPageListsStandInRequestsAndOpensOne() {
        // The request is made before home is built, so the market's first load already includes
        // it.
        val id = openRequest()
        val a = home()
        val list = a.findViewById<ListView>(R.id.listMarket)
        // The adapter is null until the first load; the safe call keeps waiting instead of
        // throwing.
        waitFor { list.adapter?.count == 1 }
        assertFalse(a.findViewById<View>(R.id.sellerSearchRow).isVisible)
        // The selected item's pill adds no padding, which would push the icon down onto its label.
        assertEquals(0, a.findViewById<View>(R.id.nav_market).paddingTop)
        // With a null convertView, getView inflates a new row bound to item 0.
        val row = list.adapter.getView(0, null, list)
        assertEquals("تهران", row.findViewById<TextView>(R.id.txtOrigin).text)
        assertEquals("مشهد", row.findViewById<TextView>(R.id.txtDest).text)
        assertEquals(a.getString(R.string.row_status_fmt, "در انتظار فروشنده"), row.findViewById<TextView>(R.id.txtStatus).text)
        // Invokes the list's item listener as a tap would, which starts the detail screen.
        list.performItemClick(row, 0, 0)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(RequestDetailActivity::class.java.name, next.component?.className)
        assertEquals(id, next.getIntExtra("id", 0))
        // The market opens the detail screen with the request id and the "active" bucket.
        assertEquals("active", next.getStringExtra("bucket"))
    }

    @Test
    fun passengerCreatesRequestFromCreatePageAndMinePageListsIt() {
        val a = home()
        val nav = a.findViewById<BottomNavigationView>(R.id.bottomNav)
        // Setting selectedItemId runs the navigation listener, just as a tap would.
        nav.selectedItemId = R.id.nav_create
        fillRoute(a)
        a.findViewById<Button>(R.id.btnCheckPrice).performClick()
        val quotes = a.findViewById<LinearLayout>(R.id.priceQuotes)
        // Quotes come from a background call, so the test waits for rows to appear.
        waitFor { quotes.childCount > 0 }
        // The message is formatted from the number of quote rows shown.
        assertEquals(a.getString(R.string.raja_n_prices, quotes.childCount), a.findViewById<TextView>(R.id.txtPriceMsg).text)
        quotes.getChildAt(0).performClick()
        // Tapping the first row picks the first price in the backend's own quote list for the
        // chosen day.
        assertEquals(cheapest("تهران", "مشهد", a.selectedGoDate), a.selectedTicketAmount)
        // The fee preview is filled only after a fare is picked, and it arrives asynchronously.
        waitFor { a.findViewById<TextView>(R.id.txtFeePreview).text.isNotBlank() }
        fillPassenger(a)
        val rows = a.findViewById<LinearLayout>(R.id.passengerRows)
        // One child adds a passenger row and minus removes it again, leaving the first row's typed
        // name intact.
        a.findViewById<Button>(R.id.btnChildPlus).performClick()
        assertEquals(2, rows.childCount)
        a.findViewById<Button>(R.id.btnChildMinus).performClick()
        assertEquals(1, rows.childCount)
        assertEquals("سارا", rows.getChildAt(0).findViewById<EditText>(R.id.paxFirst).text.toString())
        a.findViewById<Button>(R.id.btnSubmitRequest).performClick()
        // peek leaves the intent in place, so nextStartedActivity below can still take it.
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        val gateway = shadowOf(a).nextStartedActivity
        assertEquals(PaymentGatewayActivity::class.java.name, gateway.component?.className)
        // Only checks that the amount charged differs from base_amount, not by how much.
        assertTrue(gateway.getIntExtra("amount", 0) != gateway.getIntExtra("base_amount", 0))
        nav.selectedItemId = R.id.nav_mine
        val list = a.findViewById<ListView>(R.id.listMine)
        // The mine page loads its own list from the backend after the switch.
        waitFor { list.adapter?.count == 1 }
        val mine = list.adapter.getItem(0) as MarketItem
        // The -1 default makes a missing request_id fail the match.
        assertEquals(gateway.getIntExtra("request_id", -1), mine.id)
        assertEquals(a.selectedTicketAmount, mine.ticket_amount)
    }

    @Test
    fun createRefusesMissingRouteDatePriceAndPassengers() {
        val a = home()
        a.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_create
        val submit = a.findViewById<Button>(R.id.btnSubmitRequest)
        // The toast is reset first, so an earlier identical message cannot satisfy the wait.
        fun refused(msg: Int) {
            ShadowToast.reset()
            submit.performClick()
            waitFor { ShadowToast.getTextOfLatestToast() == a.getString(msg) }
        }
        // Refusals come in this order: route and date, then price, then passengers. Each step
        // fixes the previous one.
        refused(R.string.fill_required)
        fillRoute(a)
        refused(R.string.price_required)
        a.findViewById<Button>(R.id.btnCheckPrice).performClick()
        val quotes = a.findViewById<LinearLayout>(R.id.priceQuotes)
        waitFor { quotes.childCount > 0 }
        quotes.getChildAt(0).performClick()
        // A changed route drops the picked fare: the submit asks for a new price check.
        a.findViewById<AutoCompleteTextView>(R.id.inputDest).setText("اصفهان")
        assertEquals(0, quotes.childCount)
        refused(R.string.price_required)
        a.findViewById<Button>(R.id.btnCheckPrice).performClick()
        waitFor { quotes.childCount > 0 }
        quotes.getChildAt(0).performClick()
        refused(R.string.pax_required)
        // Gson parses an empty JSON array into an empty list that prints as "[]", so no refused
        // submit created a request.
        assertEquals("[]", call("GET", "/api/passenger/requests", SessionStore(app).token).toString())
    }

    @Test
    fun bannersFollowAppConfig() {
        // A version code one above the build's own makes the backend report a newer version.
        backend.setConfig("android_latest_version_code", BuildConfig.VERSION_CODE + 1)
        backend.setConfig("promo_message", "تخفیف ویژه")
        backend.setConfig("promo_url", "https://example.test/promo")
        // The finally block restores the config, so later tests see the defaults again even if an
        // assertion fails.
        try {
            val a = home()
            // The banners appear only after the config loads, so the test waits on one and then
            // checks the other.
            waitFor { a.findViewById<View>(R.id.promoBanner).isVisible }
            assertTrue(a.findViewById<View>(R.id.updateBanner).isVisible)
            assertEquals(a.getString(R.string.update_required_title), a.findViewById<TextView>(R.id.txtUpdateMsg).text)
            assertEquals("تخفیف ویژه", a.findViewById<TextView>(R.id.txtPromoMsg).text)
            a.findViewById<Button>(R.id.btnPromoOpen).performClick()
            // The promo button starts an intent whose data is the configured URL.
            assertEquals("https://example.test/promo", shadowOf(a).nextStartedActivity.dataString)
        } finally {
            backend.setConfig("android_latest_version_code", 1)
            backend.setConfig("promo_message", "")
            backend.setConfig("promo_url", "")
        }
    }

    @Test
    fun sellerMenuShowsTopSellersAndContestAndOpensKyc() {
        // Walks a request through a completed sale as this seller: accept, deliver, then passenger
        // approval.
        val id = openRequest()
        val s = backend.signIn("09125550000", "seller")
        call("POST", "/api/seller/requests/$id/accept", s)
        // The multipart body is written by hand with CRLF line endings; its boundary must match
        // the one in the content type.
        val b = "ttmB"
        call(
            "POST", "/api/seller/requests/$id/deliver", s,
            "--$b\r\nContent-Disposition: form-data; name=\"departure_time\"\r\n\r\n09:30\r\n--$b\r\nContent-Disposition: " +
                "form-data; name=\"ticket_photo\"; filename=\"t.pdf\"\r\n\r\n%PDF\r\n--$b--\r\n",
            "multipart/form-data; boundary=$b"
        )
        call("POST", "/api/passenger/requests/$id/review/approve", backend.signIn("09127778888", "passenger"))
        // The session is the same seller whose token did the work above.
        SessionStore(app).apply { token = s; role = "seller"; phone = "09125550000" }
        // Unlike home(), no role extra is passed; the session set above says seller.
        val a = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        a.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_menu
        val top = a.findViewById<LinearLayout>(R.id.topSellersList)
        val tables = a.findViewById<LinearLayout>(R.id.contestTablesBox)
        // Both boxes fill from backend calls, so the test waits until there is one top-seller row
        // and at least one contest table.
        waitFor { top.childCount == 1 && tables.childCount > 0 }
        assertTrue((top.getChildAt(0) as TextView).text.contains("10"))
        assertTrue(a.findViewById<View>(R.id.sellerContestBox).isVisible)
        assertEquals(a.getString(R.string.contest_me_row_fmt, 10), a.findViewById<TextView>(R.id.txtContestLeaders).text)
        // Each click is followed by nextStartedActivity, which takes that click's intent, so each
        // check sees only its own button.
        mapOf(
            R.id.btnSellerKyc to SellerKycActivity::class.java, R.id.btnProfile to ProfileActivity::class.java,
            R.id.btnSupport to SupportActivity::class.java, R.id.btnWallet to WalletActivity::class.java
        ).forEach { (btn, cls) ->
            a.findViewById<Button>(btn).performClick()
            assertEquals(cls.name, shadowOf(a).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun sellerSavedRouteFilterOutlivesTheMarketPageAndCancelRestoresIt() {
        // An open request exists, so the filtered market should still show one row.
        openRequest()
        SessionStore(app).apply { token = backend.signIn("09125550000", "seller"); role = "seller"; phone = "09125550000" }
        val a = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        fun v(id: Int) = a.findViewById<TextView>(id)
        v(R.id.btnEditFilters).performClick()
        v(R.id.inputFilterOrigin).text = "تهران"
        v(R.id.inputFilterPax).text = "1"
        a.findViewById<CheckBox>(R.id.chkEnableRouteFilters).isChecked = true
        v(R.id.btnSaveFilters).performClick()
        val nav = a.findViewById<BottomNavigationView>(R.id.bottomNav)
        // Switching away and back must keep the saved filter values and the checkbox.
        nav.selectedItemId = R.id.nav_mine
        nav.selectedItemId = R.id.nav_market
        assertEquals(listOf("تهران", "1"), listOf(v(R.id.inputFilterOrigin).text.toString(), v(R.id.inputFilterPax).text.toString()))
        assertTrue(a.findViewById<CheckBox>(R.id.chkEnableRouteFilters).isChecked)
        v(R.id.btnEditFilters).performClick()
        v(R.id.inputFilterPax).text = "9"
        // Cancel puts back the saved "1" over the unsaved "9".
        v(R.id.btnCancelFilters).performClick()
        assertEquals("1", v(R.id.inputFilterPax).text.toString())
        val list = a.findViewById<ListView>(R.id.listMarket)
        // The saved origin and passenger-count filter still matches the one open request.
        waitFor { list.adapter?.count == 1 }
    }

    // ---------------- helpers ----------------

    private val http = HttpClient.newHttpClient()

    /**
     * Sends a raw request with a bearer token. Content-Type is always sent and defaults to JSON,
     * and a null body sends none. A non-2xx status throws with the path, status and body. Gson
     * parses the reply into a Map for objects or a List for arrays, with every number as Double;
     * an empty body gives null.
     */
    private fun call(method: String, path: String, token: String, body: String? = null, type: String = "application/json"): Any? {
        val req = HttpRequest.newBuilder(URI.create(backend.baseUrl() + path))
            .header("Authorization", "Bearer $token").header("Content-Type", type)
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
        val r = http.send(req.build(), HttpResponse.BodyHandlers.ofString())
        check(r.statusCode() in 200..299) { "$path: ${r.statusCode()} ${r.body()}" }
        return Gson().fromJson(r.body(), Any::class.java)
    }

    /** Another passenger's paid request, approved by the admin: open on the market. */
    @Suppress("UNCHECKED_CAST")
    private fun openRequest(): Int {
        val p = backend.signIn("09127778888", "passenger")
        val out = call(
            "POST", "/api/passenger/requests", p,
            """{"origin":"تهران","destination":"مشهد","go_date":"${JalaliDays.strip()[3].goDate}","adults":1,
               "cabin_type":"4تخته","ticket_amount":3000000,"passengers":[{"first_name":"علی","last_name":"رضایی",
               "national_id":"0012345678","birth_date":"1370/01/01","passenger_type":"adult"}]}"""
        ) as Map<String, Any?>
        // Gson gives numbers as Double, so the id is converted to Int.
        val id = ((out["request"] as Map<String, Any?>)["id"] as Double).toInt()
        // Paid by card-to-card, then approved by the admin, which is what puts it on the market.
        call("POST", "/api/passenger/requests/$id/pay", p, """{"method":"card_to_card"}""")
        call("POST", "/api/admin/payments/$id/approve", backend.signIn(backend.adminPhone(), "admin"))
        return id
    }

    /** The home screen of a signed-in passenger, as a login leaves it. */
    private fun home(): HomeActivity {
        // signIn returns a token the backend accepts for this phone and role.
        val t = backend.signIn(phone, "passenger")
        // Inside apply, phone means SessionStore's property, so the test's own field is named with
        // this@HomeTest.
        SessionStore(app).apply { token = t; role = "passenger"; this.phone = this@HomeTest.phone }
        // The role extra matches what a passenger's login passes to home.
        return Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java).putExtra("role", "passenger"))
            .setup().get()
    }

    /** The cheapest price in the stand-in's own quotes for the route and day. */
    @Suppress("UNCHECKED_CAST")
    private fun cheapest(origin: String, dest: String, day: String): Int {
        // The place names and date are URL-encoded for the query string.
        fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
        val out = call("GET", "/api/passenger/raja/quotes?origin=${enc(origin)}&destination=${enc(dest)}&go_date=${enc(day)}&cabins=all",
            SessionStore(app).token) as Map<String, Any?>
        // Takes the price of the first quote and converts Gson's Double to Int.
        return ((out["quotes"] as List<Map<String, Any?>>).first()["price"] as Double).toInt()
    }

    private fun fillRoute(a: HomeActivity) {
        a.findViewById<AutoCompleteTextView>(R.id.inputOrigin).setText("تهران")
        a.findViewById<AutoCompleteTextView>(R.id.inputDest).setText("مشهد")
        // Child 3 of the day strip must match JalaliDays.strip()[3], as the assertion below
        // checks.
        a.findViewById<LinearLayout>(R.id.dayStrip).getChildAt(3).performClick()
        assertEquals(JalaliDays.strip()[3].goDate, a.selectedGoDate)
    }

    private fun fillPassenger(a: HomeActivity) {
        // The form starts with one passenger row, which is filled here.
        val row = a.findViewById<LinearLayout>(R.id.passengerRows).getChildAt(0)
        row.findViewById<EditText>(R.id.paxFirst).setText("سارا")
        row.findViewById<EditText>(R.id.paxLast).setText("احمدی")
        row.findViewById<EditText>(R.id.paxNational).setText("0012345678")
        row.findViewById<EditText>(R.id.paxBirthDate).setText("1370/05/05")
    }
}
