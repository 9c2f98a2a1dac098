/*
 * Checks the create page's price check and RajaLocalQuotes against the test backend's train site
 * routes. createPage signs in a passenger, opens HomeActivity on the create tab, fills origin and
 * destination and picks a day; the price test then waits for txtPriceMsg to leave the loading
 * text. The locale test calls RajaLocalQuotes.fetch directly and restores the default Locale in
 * finally, so other tests keep their locale.
 */
package site.renvitor.trainticketmarket

import android.content.Intent
import android.os.Looper
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import site.renvitor.trainticketmarket.data.RajaLocalQuotes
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
    fun unservedRouteShowsNoPriceMessage() {
        val a = createPage("تهران", "کرمانشاه")
        a.findViewById<Button>(R.id.btnCheckPrice).performClick()
        val msg = a.findViewById<TextView>(R.id.txtPriceMsg)
        // The sites answer no trains; the WebView fallback (not run by Robolectric) times out on the
        // main looper's clock.
        waitFor(30_000) {
            // Each poll advances the main looper five seconds, so the fallback's timeout can pass
            // within the 30-second wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            msg.text != a.getString(R.string.raja_loading)
        }
        // The message names both cities and the activity's selectedGoDate, and no quote rows are
        // added.
        assertEquals(a.getString(R.string.raja_no_train, "تهران", "کرمانشاه", a.selectedGoDate), msg.text)
        assertEquals(0, a.findViewById<LinearLayout>(R.id.priceQuotes).childCount)
    }

    @Test
    fun persianDeviceLocaleStillAsksTheSitesWithTheirDigits() {
        val was = Locale.getDefault()
        // Under the fa default locale, default-locale number formatting can produce Persian
        // digits; the fetch must still return quotes.
        Locale.setDefault(Locale("fa"))
        try {
            // Without a session or an Activity, only the two train sites are asked.
            val r = runBlocking { RajaLocalQuotes.fetch(app, "تهران", "مشهد", JalaliDays.today(), 1, 0, null, null, "", 0, 0) }
            // r.error is the assertion message, so a failure shows why the fetch failed. The
            // answer must come from the device-raja-direct source.
            assertTrue(r.error, r.ok && r.quotes.isNotEmpty())
            assertEquals("device-raja-direct", r.source)
        } finally {
            Locale.setDefault(was)
        }
    }

    private fun createPage(origin: String, dest: String): HomeActivity {
        val t = backend.signIn("09126667777", "passenger")
        SessionStore(app).apply { token = t; role = "passenger"; phone = "09126667777" }
        val a = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        a.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_create
        a.findViewById<AutoCompleteTextView>(R.id.inputOrigin).setText(origin)
        a.findViewById<AutoCompleteTextView>(R.id.inputDest).setText(dest)
        // Child 2 of dayStrip is the third day shown, and clicking it sets the selectedGoDate used
        // in the message.
        a.findViewById<LinearLayout>(R.id.dayStrip).getChildAt(2).performClick()
        return a
    }
}
