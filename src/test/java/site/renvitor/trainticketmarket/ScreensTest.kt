/*
 * Opens each screen of the app under Robolectric with the extras it reads, and for each one waits
 * for one of its own views to be shown, then checks that no clickable view on screen overlaps the
 * badge. Screens that need server data get it first. A passenger is signed in, a request is
 * created over HTTP, and its id and payment options feed the detail and payment intents. Sign-in
 * writes the session through SessionStore, so the switch to seller and then admin must come before
 * the screens that read those roles.
 */
package site.renvitor.trainticketmarket

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import site.renvitor.trainticketmarket.admin.AdminLoginActivity
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.data.SessionSync
import site.renvitor.trainticketmarket.home.PaymentGatewayActivity
import site.renvitor.trainticketmarket.home.ProfileActivity
import site.renvitor.trainticketmarket.home.RequestDetailActivity
import site.renvitor.trainticketmarket.home.SupportActivity
import site.renvitor.trainticketmarket.seller.KycRecordActivity
import site.renvitor.trainticketmarket.seller.SellerKycActivity
import site.renvitor.trainticketmarket.wallet.AddCardActivity
import site.renvitor.trainticketmarket.wallet.DepositGatewayActivity
import site.renvitor.trainticketmarket.wallet.WalletActivity

class ScreensTest : AppTest() {
    /**
     * A getter, so each use asks Robolectric for the application of the running test instead of
     * holding one instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Gets a token from the backend and also writes token, role and phone into SessionStore, so
     * activities started afterwards see this user as signed in. The token is returned for direct
     * HTTP calls.
     */
    private fun signInAs(phone: String, role: String): String {
        val token = backend.signIn(phone, role)
        SessionStore(app).apply { this.token = token; this.role = role; this.phone = phone }
        return token
    }

    /** A passenger's new request as the create page posts it: the answer, with its payment options. */
    private fun createRequest(token: String): JSONObject {
        // One adult and one passenger record, so the adult count matches the passenger list. The
        // answer carries a request object and payment_options, both read by the caller.
        val body = JSONObject(mapOf("origin" to "تهران", "destination" to "مشهد", "go_date" to "1406/01/20",
            "adults" to 1, "ticket_amount" to 1_500_000))
            .put("passengers", JSONArray().put(JSONObject(mapOf("first_name" to "Ali", "last_name" to "Karimi",
                "national_id" to "0012345678"))))
        val req = Request.Builder().url("${backend.baseUrl()}/api/passenger/requests")
            .header("Authorization", "Bearer $token").post(body.toString().toRequestBody("application/json".toMediaType())).build()
        // use closes the response once the body is read. A missing body or a non-JSON answer
        // throws here and fails the test.
        OkHttpClient().newCall(req).execute().use { return JSONObject(it.body!!.string()) }
    }

    private fun intent(cls: Class<out Activity>) = Intent(app, cls)

    /** No control lies under the e-trust badge that SystemBars lays over every screen. */
    private fun assertBadgeCoversNoControl(a: Activity) {
        val content = a.findViewById<FrameLayout>(android.R.id.content)
        // The badge is taken to be the last child of the content frame. A screen that adds a view
        // after it would fail the description check on the next line.
        val badge = content.getChildAt(content.childCount - 1)
        assertEquals(a.getString(R.string.enamad_badge), badge.contentDescription)
        // The badge's rectangle in window coordinates, the same space as the rectangles taken for
        // each control.
        val br = Rect().also { badge.getGlobalVisibleRect(it) }
        fun walk(v: View) {
            val r = Rect()
            // Only views that are shown, clickable and have a visible area are compared, and the
            // badge itself is skipped. A hidden or fully clipped view never fails the check.
            if (v !== badge && v.isShown && v.isClickable && v.getGlobalVisibleRect(r)) {
                assertTrue("${a.javaClass.simpleName}: badge over ${v.javaClass.simpleName} ${v.id}", !Rect.intersects(r, br))
            }
            // Recurses depth-first through every ViewGroup, so controls nested at any depth are
            // checked, not only direct children.
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(content)
    }

    private fun shows(i: Intent, view: Int) {
        @Suppress("UNCHECKED_CAST")
        val a = Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get()
        // The expected view may only appear after the screen loads its data, so the badge check
        // waits for it.
        waitFor { a.findViewById<View>(view)?.isShown == true }
        assertBadgeCoversNoControl(a)
    }

    @Test
    fun everyActivityShowsItsLayout() {
        shows(intent(MainActivity::class.java), R.id.btnContinue) // before sign-in: onboarding
        val passenger = signInAs("09121112001", "passenger")
        // The created request's id and payment options drive the detail and payment-gateway
        // intents below, so those screens load a real request.
        val created = createRequest(passenger)
        val id = created.getJSONObject("request").getInt("id")
        val pay = created.getJSONObject("payment_options")
        // Each pair is an intent and a view id that must become shown on that screen. All of these
        // open under the passenger session.
        val screens = listOf(
            SessionSync.authIntent(app, "passenger", "fa") to R.id.tabLogin,
            SessionSync.homeIntent(app, "passenger") to R.id.bottomNav,
            intent(RequestDetailActivity::class.java).putExtra("id", id).putExtra("mine", true) to R.id.routeCard,
            intent(PaymentGatewayActivity::class.java).putExtra("request_id", id)
                .putExtra("amount", pay.getInt("deposit_amount")).putExtra("deposit_amount", pay.getInt("deposit_amount"))
                .putExtra("base_amount", pay.getInt("base_amount")).putExtra("card_number", pay.getString("card_number"))
                .putExtra("card_owner", pay.getString("card_owner")).putExtra("card_sheba", pay.getString("card_sheba"))
                .putExtra("payment_expire_minutes", pay.getInt("payment_expire_minutes")).putExtra("auto_confirm", true)
                .putExtra("customer_message", pay.getString("customer_message")) to R.id.txtGatewayTitle,
            intent(ProfileActivity::class.java) to R.id.inputProfileName,
            intent(SupportActivity::class.java) to R.id.btnCallSupport,
            intent(WalletActivity::class.java) to R.id.txtBalance,
            intent(DepositGatewayActivity::class.java).putExtra("amount", 500_000).putExtra("card_number", "6037991234567890")
                .putExtra("card_owner", "Bilitman").putExtra("card_sheba", "IR120000000000000000000001") to R.id.txtGatewayTitle,
            intent(AddCardActivity::class.java) to R.id.inputCardNumber,
            intent(KycRecordActivity::class.java).putExtra("challenge", "سه دو یک") to R.id.btnToggleRecord,
            intent(AdminLoginActivity::class.java) to R.id.btnAdminLogin,
        )
        for ((i, view) in screens) shows(i, view)
        // The seller sign-in replaces the passenger session before the KYC screen opens. Its token
        // is not kept because that screen reads the session.
        signInAs("09121112002", "seller")
        shows(intent(SellerKycActivity::class.java), R.id.txtKycStatus)
        // Admin comes last, since its home intent is built for the admin role and the session must
        // already say admin.
        signInAs(backend.adminPhone(), "admin")
        shows(SessionSync.homeIntent(app, "admin"), R.id.adminTabRow)
    }
}
