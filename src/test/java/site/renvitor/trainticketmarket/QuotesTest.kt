package site.renvitor.trainticketmarket

import android.content.Intent
import android.os.Looper
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.home.HomeActivity
import site.renvitor.trainticketmarket.util.JalaliDays

/**
 * Issue 7: the create page's price check gets quotes that the stand-in's train sites compute for the
 * asked route (through IranDirectHttp and ttm.rail.base). The seller's flexible accept is in
 * SellerJobsTest.
 */
class QuotesTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun priceCheckListsStandInQuotesCheapestFirst() {
        val a = createPage("تهران", "اصفهان")
        a.findViewById<Button>(R.id.btnCheckPrice).performClick()
        val quotes = a.findViewById<LinearLayout>(R.id.priceQuotes)
        waitFor { quotes.childCount > 0 }
        assertEquals(a.getString(R.string.raja_n_prices, quotes.childCount), a.findViewById<TextView>(R.id.txtPriceMsg).text)
        quotes.getChildAt(0).performClick()
        assertEquals(cheapest("تهران", "اصفهان", a.selectedGoDate), a.selectedTicketAmount)
        assertTrue(a.findViewById<TextView>(R.id.txtSelectedPrice).text.isNotBlank())
    }

    @Test
    fun unservedRouteShowsNoPriceMessage() {
        val a = createPage("تهران", "کرمانشاه")
        a.findViewById<Button>(R.id.btnCheckPrice).performClick()
        val msg = a.findViewById<TextView>(R.id.txtPriceMsg)
        // The sites answer no trains; the WebView fallback (not run by Robolectric) times out on the
        // main looper's clock.
        waitFor(30_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            msg.text != a.getString(R.string.raja_loading)
        }
        assertEquals(a.getString(R.string.raja_no_train, "تهران", "کرمانشاه", a.selectedGoDate), msg.text)
        assertEquals(0, a.findViewById<LinearLayout>(R.id.priceQuotes).childCount)
    }

    private fun createPage(origin: String, dest: String): HomeActivity {
        val t = backend.signIn("09126667777", "passenger")
        SessionStore(app).apply { token = t; role = "passenger"; phone = "09126667777" }
        val a = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        a.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_create
        a.findViewById<AutoCompleteTextView>(R.id.inputOrigin).setText(origin)
        a.findViewById<AutoCompleteTextView>(R.id.inputDest).setText(dest)
        a.findViewById<LinearLayout>(R.id.dayStrip).getChildAt(2).performClick()
        return a
    }

    /** The cheapest per-person price in the stand-in's own quotes for the route and day. */
    @Suppress("UNCHECKED_CAST")
    private fun cheapest(origin: String, dest: String, day: String): Int {
        fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
        val req = HttpRequest.newBuilder(
            URI.create("${backend.baseUrl()}/api/passenger/raja/quotes?origin=${enc(origin)}&destination=${enc(dest)}&go_date=${enc(day)}&cabins=all")
        ).header("Authorization", "Bearer ${SessionStore(app).token}").build()
        val body = HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString()).body()
        val quotes = (Gson().fromJson(body, Map::class.java) as Map<String, Any?>)["quotes"] as List<Map<String, Any?>>
        return (quotes.first()["price"] as Double).toInt()
    }
}
