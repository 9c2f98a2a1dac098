/*
 * Drives the app's account screens under Robolectric against the HTTP backend inherited from
 * AppTest, checking what the screens show and also what the backend and local stores hold
 * afterwards. The login helper signs a user in on the backend, sets their name and email with a
 * PATCH, then writes the resulting SavedAccount into SessionStore and AccountStore, so each test
 * starts from a signed-in app. Tests build activities, click views by id, wait for asynchronous
 * loads with waitFor, and read the intents queued on the application shadow to follow navigation.
 * Some assertions compare against server data fetched with the http helper.
 */
package site.renvitor.trainticketmarket

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import site.renvitor.trainticketmarket.auth.AuthActivity
import site.renvitor.trainticketmarket.data.AccountStore
import site.renvitor.trainticketmarket.data.SavedAccount
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.home.HomeActivity
import site.renvitor.trainticketmarket.home.ProfileActivity
import site.renvitor.trainticketmarket.home.SupportActivity
import site.renvitor.trainticketmarket.util.LocaleHelper

class AccountTest : AppTest() {
    /**
     * These are getters, not stored values: each access builds a fresh SessionStore or
     * AccountStore over the current Robolectric application, so every read shows what the
     * activities last wrote.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()
    private val session get() = SessionStore(ctx)
    private val accounts get() = AccountStore(ctx)

    /**
     * Sends one blocking request with a bearer token and returns the raw body text whatever the
     * status code. OkHttp requires a body for POST, so a POST without JSON gets an empty byte
     * body, while a GET without JSON sends none.
     */
    private fun http(method: String, path: String, token: String, json: String? = null): String {
        val body = json?.toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url(backend.baseUrl() + path).header("Authorization", "Bearer $token")
            .method(method, body ?: if (method == "POST") ByteArray(0).toRequestBody() else null).build()
        OkHttpClient().newCall(req).execute().use { return it.body!!.string() }
    }

    /** The user's name as set on the stand-in, and the session and saved account a login leaves. */
    private fun login(phone: String, role: String, name: String): SavedAccount {
        val token = backend.signIn(phone, role)
        val me = JSONObject(http("PATCH", "/api/auth/me", token, """{"full_name":"$name","email":"$role@example.com"}"""))
        val a = SavedAccount(me.getInt("user_id"), role, phone, name, token)
        // Both stores are written, so the app sees a current session and also lists this account
        // among its saved ones.
        session.applyAccount(a)
        accounts.upsert(a)
        return a
    }

    /**
     * Signs the admin in again on each call and returns a bearer token for the admin endpoints.
     */
    private fun adminToken() = backend.signIn(backend.adminPhone(), "admin")

    /**
     * Pops the next intent the application was asked to start. Each call consumes one, so two
     * calls check two successive navigations.
     */
    private fun started(): Intent = shadowOf(ctx).nextStartedActivity

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * setup() runs the activity to resumed with the optional intent, then the menu tab is selected
     * so the account buttons (add, switch, logout, language) can be clicked.
     */
    private fun homeMenu(intent: Intent? = null): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also {
            it.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_menu
        }

    /**
     * Each child of the box is cast to TextView, so a child of any other view type would throw
     * ClassCastException.
     */
    private fun lines(box: LinearLayout) = (0 until box.childCount).map { (box.getChildAt(it) as TextView).text.toString() }

    @Test
    fun profileShowsMeAndSavesNewName() {
        val me = login("09120001111", "passenger", "Old Name")
        val p = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val name = p.findViewById<EditText>(R.id.inputProfileName)
        // The email appears only once the profile load has returned, so the test waits on it
        // before reading the name and phone.
        waitFor { p.findViewById<TextView>(R.id.txtProfileEmail).text.toString() == "passenger@example.com" }
        assertEquals("Old Name", name.text.toString())
        assertEquals("09120001111", p.findViewById<TextView>(R.id.txtProfilePhone).text.toString())

        name.setText("New Name")
        click(p, R.id.btnSaveProfile)
        waitFor { ShadowToast.getTextOfLatestToast() == p.getString(R.string.profile_saved) }
        // The new name must reach three places: the server record, the session, and the saved
        // account stored for this user id and role.
        assertEquals("New Name", JSONObject(http("GET", "/api/auth/me", me.token)).getString("full_name"))
        assertEquals("New Name", session.fullName)
        assertEquals("New Name", accounts.find(me.userId, "passenger")?.fullName)
    }

    @Test
    fun supportShowsPhoneSendsTicketAndShowsReply() {
        login("09120001111", "passenger", "Pat")
        // The support phone is an admin setting, written before the screen opens so that the
        // activity's first load picks it up.
        http("PUT", "/api/admin/settings", adminToken(), """{"support_phone":"02188887777"}""")
        val s = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        val call = s.findViewById<Button>(R.id.btnCallSupport)
        val box = s.findViewById<LinearLayout>(R.id.ticketsBox)
        // Waits for both loads: the settings that label the call button, and the empty ticket
        // list, which shows a single Persian placeholder line.
        waitFor { call.text.contains("02188887777") && lines(box) == listOf("تیکتی ندارید") }
        call.performClick()
        // The call button starts a dial intent, not a call, with a tel: URI built from the
        // configured number.
        val dial = started()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:02188887777", dial.data.toString())

        s.findViewById<EditText>(R.id.inputSubject).setText("Refund")
        s.findViewById<EditText>(R.id.inputBody).setText("Where is my money?")
        click(s, R.id.btnSendTicket)
        // A sent ticket is listed as subject · status and starts as open. The success toast and
        // the cleared subject field follow.
        waitFor { lines(box) == listOf("Refund · open") }
        assertEquals(s.getString(R.string.support_sent), ShadowToast.getTextOfLatestToast())
        assertEquals("", s.findViewById<EditText>(R.id.inputSubject).text.toString())

        val admin = adminToken()
        // Takes the first ticket in the admin list, which is the only one in this test.
        val tid = JSONArray(http("GET", "/api/admin/support-tickets", admin)).getJSONObject(0).getInt("id")
        // The reply text travels URL-encoded in the query string with no body, so http sends an
        // empty POST body.
        http("POST", "/api/admin/support-tickets/$tid/reply?reply=Sent%20back", admin)
        // A fresh activity loads the list again, and the answered ticket shows its reply on a
        // second line after a Persian label.
        val again = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        val box2 = again.findViewById<LinearLayout>(R.id.ticketsBox)
        waitFor { lines(box2) == listOf("Refund · answered\nپاسخ: Sent back") }
    }

    @Test
    fun addSwitchAndLogoutAccounts() {
        val pat = login("09120001111", "passenger", "Pat")
        // Add account: onboarding despite the saved token, then a seller's OTP login.
        click(homeMenu(), R.id.btnAddAccount)
        // The add_account extra is passed straight into MainActivity, so the test follows the same
        // route the app takes.
        val add = started()
        assertTrue(add.getBooleanExtra("add_account", false))
        val main = Robolectric.buildActivity(MainActivity::class.java, add).setup().get()
        click(main, R.id.btnSeller)
        click(main, R.id.btnContinue)
        val auth = Robolectric.buildActivity(AuthActivity::class.java, started()).setup().get()
        auth.findViewById<EditText>(R.id.inputPhone).setText("09120002222")
        click(auth, R.id.btnPrimary)
        // The OTP field becomes visible only after the code request, and the test types in the
        // code the backend recorded for that phone.
        waitFor { backend.lastOtp("09120002222") != null && auth.findViewById<View>(R.id.otpWrap).visibility == View.VISIBLE }
        auth.findViewById<EditText>(R.id.inputOtp).setText(backend.lastOtp("09120002222"))
        click(auth, R.id.btnPrimary)
        // A successful OTP login finishes AuthActivity and starts home with a role extra.
        waitFor { auth.isFinishing }
        val sellerHome = started()
        assertEquals("seller", sellerHome.getStringExtra("role"))
        val sellerToken = session.token
        // The seller, added last, comes before the passenger in the saved list.
        assertEquals(listOf("seller", "passenger"), accounts.list().map { it.role })

        // Switch back to the passenger from the seller's menu.
        click(homeMenu(sellerHome), R.id.btnSwitchAccount)
        // Switch opens a list dialog of the other saved accounts. Item 0 is the passenger, the
        // only other account here.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(dialog).clickOnItem(0)
        val patHome = started()
        assertEquals(HomeActivity::class.java.name, patHome.component?.className)
        assertEquals("passenger", patHome.getStringExtra("role"))
        // Switching rewrites the session with the saved passenger's token and user id.
        assertEquals(pat.token, session.token)
        assertEquals(pat.userId, session.userId)

        // Logout: to the remaining seller, then to onboarding.
        click(homeMenu(patHome), R.id.btnLogout)
        // Logout removes the current account and, when another is saved, moves to that one instead
        // of leaving.
        val back = started()
        assertEquals("seller", back.getStringExtra("role"))
        assertEquals(sellerToken, session.token)
        assertEquals(listOf("seller"), accounts.list().map { it.role })
        // With the last account gone, logout opens MainActivity, leaving an empty token and no
        // saved accounts.
        click(homeMenu(back), R.id.btnLogout)
        assertEquals(MainActivity::class.java.name, started().component?.className)
        assertEquals("", session.token)
        assertTrue(accounts.list().isEmpty())
    }

    @Test
    fun savedTokenGoesHomeAndRejectedTokenWipesToOnboarding() {
        val sam = login("09120002222", "seller", "Sam")
        // A start closed before its check answers keeps the session.
        Robolectric.buildActivity(MainActivity::class.java).create().destroy()
        Thread.sleep(300)
        waitFor { true }
        assertEquals(sam.token, session.token)
        // Points left from another account give way to this one's (none yet).
        session.sellerPoints = 40
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A valid saved token makes MainActivity finish and start home with the role extra.
        waitFor { main.isFinishing }
        val home = started()
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        assertEquals("seller", home.getStringExtra("role"))
        assertEquals(0, session.sellerPoints)

        // The admin deletes the user: the stand-in rejects the token on the next start.
        http("DELETE", "/api/admin/users/${sam.userId}", adminToken())
        // A rejected token keeps MainActivity open on onboarding, with its continue button
        // present, and clears both the token and the user id.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { again.findViewById<View>(R.id.btnContinue) != null }
        assertFalse(again.isFinishing)
        assertEquals("", session.token)
        assertEquals(0, session.userId)
    }

    @Test
    fun languageChoicePersistsAcrossRestartAndChangesTexts() {
        // The fa qualifier starts the app in Persian with a right-to-left layout.
        RuntimeEnvironment.setQualifiers("fa")
        login("09120001111", "passenger", "Pat")
        val fa = homeMenu()
        assertEquals("خروج از حساب", fa.findViewById<Button>(R.id.btnLogout).text.toString())
        assertEquals(View.LAYOUT_DIRECTION_RTL, fa.window.decorView.layoutDirection)
        // The English button stores en in the session straight away.
        click(fa, R.id.btnLangEn)
        assertEquals("en", session.locale)

        // Restart with the saved token: the choice stays, and the system applies it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The restart goes through MainActivity's token check, which applies the saved locale, so
        // LocaleHelper.currentTag() then reports en.
        waitFor { main.isFinishing }
        val home = started()
        assertEquals("en", LocaleHelper.currentTag())
        assertEquals("en", session.locale)
        // The qualifiers are set from the applied tag, so the next activity resolves English
        // strings and a left-to-right layout.
        RuntimeEnvironment.setQualifiers(LocaleHelper.currentTag())
        val en = homeMenu(home)
        assertEquals("Sign out", en.findViewById<Button>(R.id.btnLogout).text.toString())
        assertEquals(View.LAYOUT_DIRECTION_LTR, en.window.decorView.layoutDirection)
    }

    @Test
    fun refusalsShowTheirMessages() {
        val me = login("09120001111", "passenger", "Pat")
        val h = homeMenu()
        // With only one saved account, switch gives a toast instead of a dialog.
        click(h, R.id.btnSwitchAccount)
        assertEquals(h.getString(R.string.no_other_accounts), ShadowToast.getTextOfLatestToast())

        val p = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitFor { p.findViewById<TextView>(R.id.txtProfileEmail).text.toString() == "passenger@example.com" }
        // A name of spaces only is refused locally: the toast is checked without waiting, and the
        // server name stays Pat.
        p.findViewById<EditText>(R.id.inputProfileName).setText("  ")
        click(p, R.id.btnSaveProfile)
        assertEquals(p.getString(R.string.name_required), ShadowToast.getTextOfLatestToast())
        assertEquals("Pat", JSONObject(http("GET", "/api/auth/me", me.token)).getString("full_name"))

        val s = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        s.findViewById<EditText>(R.id.inputSubject).setText("Only a subject")
        click(s, R.id.btnSendTicket)
        // A subject without a body is refused with a Persian toast, and the form keeps its text
        // instead of being cleared.
        waitFor { ShadowToast.getTextOfLatestToast() == "موضوع و متن پیام را وارد کنید" }
        assertEquals("Only a subject", s.findViewById<EditText>(R.id.inputSubject).text.toString())
    }
}
