/*
 * Tests the admin panel under Robolectric against the inherited backend. Each test first builds
 * server state by calling the API directly as passengers, sellers or the admin, then opens
 * AdminHomeActivity on a tab, taps row buttons, and checks both the toast and the server state
 * afterwards. api and its wrappers send bearer-token requests, parse the JSON with Gson into maps,
 * lists and numbers, and fail the test on any non-2xx reply. Scenario helpers chain these calls
 * into states such as a payment awaiting review, a pending deposit, a delivered job or a pending
 * KYC. signInApp writes the session directly, and idle waits for the panel's progress bar to hide
 * after every load.
 */
package site.renvitor.trainticketmarket

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.gson.Gson
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import site.renvitor.trainticketmarket.admin.AdminHomeActivity
import site.renvitor.trainticketmarket.admin.AdminLoginActivity
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.home.SupportActivity

class AdminTest : AppTest() {
    /**
     * A user's bearer token paired with their server user id.
     */
    private data class U(val token: String, val id: Int)

    private val http = OkHttpClient()
    private val gson = Gson()

    /** One call to the stand-in as another actor (passenger, seller, admin) would make it. */
    private fun api(method: String, path: String, who: U, body: RequestBody? = null): Any? {
        /**
         * A POST without a body gets an empty one, because OkHttp rejects a POST with none; other
         * methods send no body.
         */
        val b = body ?: if (method == "POST") ByteArray(0).toRequestBody() else null
        val req = Request.Builder().url("${backend.baseUrl()}/api/$path")
            .header("Authorization", "Bearer ${who.token}").method(method, b).build()
        http.newCall(req).execute().use { r ->
            val text = r.body!!.string()
            // Any non-2xx reply fails the test with the method, path, code and body, so a broken
            // setup step shows up at the call that failed.
            check(r.isSuccessful) { "$method $path -> ${r.code} $text" }
            // Parsing into Any yields maps, lists, strings and doubles, which is why callers cast
            // the result and pass numbers through num.
            return gson.fromJson(text, Any::class.java)
        }
    }

    /**
     * Narrows api's result to a JSON object map; a list reply would throw ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun obj(method: String, path: String, who: U, body: RequestBody? = null) = api(method, path, who, body) as Map<String, Any?>

    /**
     * Gson reads JSON numbers as Double here, so for example 12.0 becomes 12; a null or
     * non-numeric value throws.
     */
    private fun num(v: Any?) = (v as Number).toInt()

    /**
     * Gson serialises the pairs as one JSON object, nested lists and maps included.
     */
    private fun json(vararg kv: Pair<String, Any?>) = gson.toJson(mapOf(*kv)).toRequestBody("application/json".toMediaType())

    private fun form(vararg kv: Pair<String, String>) = FormBody.Builder().apply { kv.forEach { add(it.first, it.second) } }.build()

    /**
     * Each file part carries the same three bytes as a JPEG named after its field, for example
     * video.jpg.
     */
    private fun multipart(files: List<String>, vararg kv: Pair<String, String>) = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
        kv.forEach { addFormDataPart(it.first, it.second) }
        files.forEach { addFormDataPart(it, "$it.jpg", byteArrayOf(1, 2, 3).toRequestBody("image/jpeg".toMediaType())) }
    }.build()

    private fun user(phone: String, role: String): U {
        val t = backend.signIn(phone, role)
        // The first auth/me call uses id 0 because the id is not known yet; only the token is sent
        // with it.
        return U(t, num(obj("GET", "auth/me", U(t, 0))["user_id"]))
    }

    /**
     * Each call signs the admin in again, so one test can use several admin tokens.
     */
    private fun admin() = user(backend.adminPhone(), "admin")

    private fun status(who: U, rid: Int) = obj("GET", "passenger/requests/$rid", who)["status"]

    private fun wallet(who: U) = obj("GET", "wallet", who)

    /** A passenger's request, claimed paid by card: it waits in the admin's payments list. */
    private fun requestInReview(p: U): Int {
        // The request has one adult and a one-person passenger list, and its new id is read from
        // the nested request object in the reply.
        val out = obj("POST", "passenger/requests", p, json("origin" to "تهران", "destination" to "مشهد",
            "go_date" to "1405/06/01", "adults" to 1, "ticket_amount" to 1_000_000,
            "passengers" to listOf(mapOf("first_name" to "علی", "last_name" to "رضایی", "national_id" to "0012345678"))))
        @Suppress("UNCHECKED_CAST")
        val rid = num((out["request"] as Map<String, Any?>)["id"])
        // Paying with the card_to_card method leaves the request for the admin to decide; the
        // payment tests then expect open or awaiting_payment.
        obj("POST", "passenger/requests/$rid/pay", p, form("method" to "card_to_card"))
        return rid
    }

    /**
     * Starts a wallet deposit and returns its id without approving it, so it stays in the admin's
     * deposits tab.
     */
    private fun pendingDeposit(p: U, amount: Int) = num(obj("POST", "wallet/deposit/start", p, form("amount" to "$amount"))["id"])

    /** Money in the user's wallet, deposited and approved as the admin would. */
    private fun fund(u: U, amount: Int) = obj("POST", "admin/deposits/${pendingDeposit(u, amount)}/approve", admin())

    /**
     * Registers a card for the user and returns the new card id.
     */
    private fun card(u: U, number: String) = num(obj("POST", "wallet/cards", u, form("card_number" to number, "card_owner_name" to "علی رضایی"))["id"])

    /** A paid request accepted and delivered by the seller: its payout waits unreleased. */
    private fun deliveredJob(s: U): Int {
        // The request is paid and approved by the admin before the seller accepts it. It is then
        // delivered with a tracking code, a departure time and a ticket photo part.
        val rid = requestInReview(user("09121110000", "passenger"))
        obj("POST", "admin/payments/$rid/approve", admin())
        obj("POST", "seller/requests/$rid/accept", s, form("cabin_type" to "کوپه ۴ تخته"))
        obj("POST", "seller/requests/$rid/deliver", s, multipart(listOf("ticket_photo"), "tracking_code" to "T1", "departure_time" to "10:30"))
        return rid
    }

    private fun kycPending(s: U) {
        // KYC is started and then submitted as multipart with a video, an ID photo and the
        // identity fields. The full name is what the KYC tab row is later found by.
        obj("POST", "seller/kyc/start", s)
        obj("POST", "seller/kyc/submit", s, multipart(listOf("video", "id_photo"), "full_name" to "رضا احمدی",
            "national_id" to "0012345678", "father_name" to "محمد", "birth_date" to "1370/01/01"))
    }

    /**
     * Writes the session fields directly instead of going through a login screen, so the next
     * activity starts as this user.
     */
    private fun signInApp(u: U, role: String, phone: String) {
        val s = SessionStore(RuntimeEnvironment.getApplication())
        s.token = u.token; s.role = role; s.userId = u.id; s.phone = phone
    }

    /**
     * The panel shows adminProgress while loading, and GONE marks that the load has finished.
     */
    private fun idle(a: AdminHomeActivity) = waitFor { a.findViewById<ProgressBar>(R.id.adminProgress).visibility == View.GONE }

    /** The admin panel, signed in as the stand-in's admin, on the given tab. */
    private fun home(tab: Int = R.id.tabPayments): AdminHomeActivity {
        // The first idle waits for the default tab's load. The click then loads the requested tab,
        // and the second idle waits for it, so the rows come from the chosen tab.
        signInApp(admin(), "admin", backend.adminPhone())
        val a = Robolectric.buildActivity(AdminHomeActivity::class.java).setup().get()
        idle(a)
        a.findViewById<Button>(tab).performClick()
        idle(a)
        return a
    }

    /**
     * These are the content area's direct children: row views, a single TextView when the tab is
     * empty, or on settings the EditText fields followed by the save Button.
     */
    private fun rows(a: Activity) = a.findViewById<LinearLayout>(R.id.adminContent).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }

    /**
     * single() requires exactly one row whose title starts with the prefix. Children without a
     * title view, such as the empty message, never match.
     */
    private fun row(a: Activity, titleStart: String) =
        rows(a).single { it.findViewById<TextView>(R.id.txtAdminRowTitle)?.text?.startsWith(titleStart) == true }

    /** Taps a button that calls the stand-in and waits for its toast and the reload. */
    private fun tap(a: AdminHomeActivity, b: View): String {
        // Resetting first makes the wait end on this tap's toast rather than an older one. The
        // idle afterwards waits for the reload the action triggers.
        ShadowToast.reset()
        b.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        idle(a)
        return ShadowToast.getTextOfLatestToast()
    }

    private fun saved(a: Activity) = a.getString(R.string.admin_saved)

    /**
     * Both OK and No report success with the admin_saved string.
     */
    private fun ok(a: AdminHomeActivity, r: View) = assertEquals(saved(a), tap(a, r.findViewById(R.id.btnAdminOk)))

    private fun no(a: AdminHomeActivity, r: View) = assertEquals(saved(a), tap(a, r.findViewById(R.id.btnAdminNo)))

    /**
     * Seller actions sit in each row's adminRowActions group, and the label must match exactly one
     * button across all rows, so these tests keep a single seller.
     */
    private fun sellerButton(a: Activity, label: Int) = rows(a).flatMap { r ->
        r.findViewById<LinearLayout>(R.id.adminRowActions)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } }.orEmpty()
    }.single { (it as Button).text == a.getString(label) }

    // ------------------------------------------------------------------ login and session

    @Test
    fun passwordLoginOpensThePanel() {
        val a = Robolectric.buildActivity(AdminLoginActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.inputAdminPhone).setText(backend.adminPhone())
        a.findViewById<EditText>(R.id.inputAdminPass).setText(backend.adminPassword())
        a.findViewById<Button>(R.id.btnAdminLogin).performClick()
        // Login answers asynchronously, so the test waits until a start is queued before consuming
        // it.
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(AdminHomeActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        val s = SessionStore(a)
        assertEquals("admin", s.role)
        // The stored user id must equal the admin's server id as read from auth/me.
        assertEquals(admin().id, s.userId)
        assertTrue(s.token.isNotBlank() && a.isFinishing)
    }

    @Test
    fun savedAdminTokenSkipsTheForm() {
        // With an admin session already saved, the login screen moves to the panel during setup,
        // so no wait is needed.
        signInApp(admin(), "admin", backend.adminPhone())
        val a = Robolectric.buildActivity(AdminLoginActivity::class.java).setup().get()
        assertEquals(AdminHomeActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun logoutLeavesForTheStartScreen() {
        val a = home()
        // Logout returns to MainActivity and clears the saved token.
        a.findViewById<Button>(R.id.btnAdminLogout).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertEquals("", SessionStore(a).token)
    }

    @Test
    fun refusals() {
        // A non-admin account with a password, a wrong password and empty fields are refused at login.
        backend.setPassword("09123334444", "seller", "seller-pass")
        val login = Robolectric.buildActivity(AdminLoginActivity::class.java).setup().get()
        val phone = login.findViewById<EditText>(R.id.inputAdminPhone)
        val pass = login.findViewById<EditText>(R.id.inputAdminPass)
        val btn = login.findViewById<Button>(R.id.btnAdminLogin)
        val msg = login.findViewById<TextView>(R.id.adminLoginMsg)
        // With both fields empty, the refusal is a toast, checked without waiting, that shows the
        // phone label string.
        btn.performClick()
        assertEquals(login.getString(R.string.phone), ShadowToast.getTextOfLatestToast())
        phone.setText("09123334444"); pass.setText("seller-pass"); btn.performClick()
        // The button is disabled while a login call is in flight, and re-enabled once the answer
        // has arrived.
        waitFor { btn.isEnabled }
        assertEquals(login.getString(R.string.admin_not_admin), msg.text.toString())
        assertEquals("", SessionStore(login).token)
        phone.setText(backend.adminPhone()); pass.setText("wrong"); btn.performClick()
        // The wait also requires the message to change, because the not-admin text from the
        // previous attempt is still shown until the new answer replaces it.
        waitFor { btn.isEnabled && msg.text.toString() != login.getString(R.string.admin_not_admin) }
        assertEquals("شماره یا رمز عبور نادرست است", msg.text.toString())
        // None of the refused attempts started an activity.
        assertEquals(null, shadowOf(login).peekNextStartedActivity())
        // The panel sends a non-admin session to the login screen.
        signInApp(user("09123334444", "seller"), "seller", "09123334444")
        // A seller session opening the panel is sent to AdminLoginActivity, and the panel
        // finishes.
        val gate = Robolectric.buildActivity(AdminHomeActivity::class.java).setup().get()
        assertEquals(AdminLoginActivity::class.java.name, shadowOf(gate).nextStartedActivity.component?.className)
        assertTrue(gate.isFinishing)
        // A row already handled elsewhere shows the stand-in's refusal and stays; a seller with
        // nothing unreleased gets a toast, not a dialog.
        val p = user("09125556666", "passenger")
        val dep = pendingDeposit(p, 50_000)
        val a = home(R.id.tabDeposits)
        // The deposit row's body begins with a Persian user label followed by the passenger's id.
        assertTrue(row(a, "واریز #$dep").findViewById<TextView>(R.id.txtAdminRowBody).text.startsWith("کاربر ${p.id} ·"))
        // The deposit is rejected through the API behind the panel, so the later approve tap hits
        // a deposit that is no longer pending.
        obj("POST", "admin/deposits/$dep/reject", admin())
        // tap returns the server's Persian refusal as the toast, and one row remaining after the
        // reload shows the list was not emptied.
        assertEquals("این واریز در انتظار بررسی نیست", tap(a, row(a, "واریز #$dep").findViewById(R.id.btnAdminOk)))
        assertEquals(1, rows(a).size)
        a.findViewById<Button>(R.id.tabSellers).performClick(); idle(a)
        ShadowToast.reset()
        // This seller has nothing unreleased, so the button gives the admin_empty toast and opens
        // no dialog.
        sellerButton(a, R.string.admin_unreleased_txs).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(a.getString(R.string.admin_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }

    // ------------------------------------------------------------------ payments, deposits, withdraws

    @Test
    fun paymentApprovedOpensTheRequest() {
        val p = user("09121234567", "passenger")
        // The request waits in payments review, and the deposit gives the deposits tab exactly one
        // row.
        val rid = requestInReview(p)
        // A tab tapped while the first still loads shows its own rows alone, once its spinner is gone.
        val dep = pendingDeposit(p, 50_000)
        signInApp(admin(), "admin", backend.adminPhone())
        // Only create() runs and the deposits tab is tapped at once, so the payments load may
        // still be pending when the deposits load starts.
        val quick = Robolectric.buildActivity(AdminHomeActivity::class.java).create().get()
        quick.findViewById<Button>(R.id.tabDeposits).performClick()
        idle(quick)
        // The sleep and the always-true waitFor give the earlier load time to land, and the single
        // deposit row shows it added no rows of its own.
        Thread.sleep(300)
        waitFor { true }
        assertTrue(rows(quick).single().findViewById<TextView>(R.id.txtAdminRowTitle).text.startsWith("واریز #$dep"))
        val a = home()
        // The row is matched by its request id prefix. Approving sets the request to open and
        // empties the tab.
        ok(a, row(a, "#$rid ·"))
        assertEquals("open", status(p, rid))
        assertEquals(a.getString(R.string.admin_empty), (rows(a).single() as TextView).text.toString())
    }

    @Test
    fun paymentRejectedAsksToPayAgain() {
        val p = user("09121234567", "passenger")
        val rid = requestInReview(p)
        val a = home()
        // Rejecting puts the request back to awaiting_payment.
        no(a, row(a, "#$rid ·"))
        assertEquals("awaiting_payment", status(p, rid))
    }

    // ------------------------------------------------------------------ cards

    @Suppress("UNCHECKED_CAST")
    private fun cardStatus(u: U) = (wallet(u)["cards"] as List<Map<String, Any?>>).associate { num(it["id"]) to it["status"] }

    @Test
    fun cardDeleted() {
        val p = user("09121234567", "passenger")
        val c = card(p, "6219861012345678")
        val a = home(R.id.tabCards)
        ok(a, row(a, "حذف کارت #$c"))
        // cardStatus maps card id to status, and an empty map shows the card was removed outright
        // rather than given a new status.
        assertEquals(emptyMap<Int, Any?>(), cardStatus(p))
    }

    // ------------------------------------------------------------------ KYC and support

    @Test
    fun kycRejectedWithANote() {
        val s = user("09351234567", "seller")
        kycPending(s)
        val a = home(R.id.tabKyc)
        // The KYC row is found by the submitted full name. Rejecting from the app stores a fixed
        // Persian note on the seller profile.
        no(a, row(a, "رضا احمدی"))
        val profile = obj("GET", "seller/profile", s)
        assertEquals("rejected", profile["kyc_status"])
        assertEquals("رد شده از اپ ادمین", profile["kyc_admin_note"])
    }

    @Test
    fun supportReplyReachesTheUser() {
        val p = user("09121234567", "passenger")
        val tid = num(obj("POST", "support/tickets", p, json("subject" to "بلیط", "body" to "کمک"))["id"])
        val a = home(R.id.tabSupport)
        // OK on a ticket sends a default reply. The session is then switched to the passenger to
        // see that reply in SupportActivity.
        ok(a, row(a, "#$tid ·"))
        signInApp(p, "passenger", "09121234567")
        val support = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        val box = support.findViewById<LinearLayout>(R.id.ticketsBox)
        waitFor { box.childCount > 0 && (box.getChildAt(0) as TextView).text.contains("پاسخ:") }
        assertEquals("بلیط · answered\nپاسخ: پاسخ پیش‌فرض", (box.getChildAt(0) as TextView).text.toString())
    }

    // ------------------------------------------------------------------ passengers and sellers

    @Test
    fun passengerWithAnActiveRequestIsDeletedOnTheForcedRetry() {
        val p = user("09121234567", "passenger")
        requestInReview(p)
        val a = home(R.id.tabPassengers)
        // A passenger without a name is listed with a Persian no-name label before the phone, and
        // No asks to delete them.
        row(a, "بدون نام · 09121234567").findViewById<Button>(R.id.btnAdminNo).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The first delete is refused because of the active request, and the dialog message ends
        // with admin_force_delete. The positive button retries the delete as forced.
        assertTrue(shadowOf(dialog).message.toString().endsWith(a.getString(R.string.admin_force_delete)))
        assertEquals(saved(a), tap(a, dialog.getButton(DialogInterface.BUTTON_POSITIVE)))
        assertEquals(a.getString(R.string.admin_empty), (rows(a).single() as TextView).text.toString())
        @Suppress("UNCHECKED_CAST")
        val left = api("GET", "admin/users?role=passenger", admin()) as List<Any?>
        // After the forced delete, no passengers remain, and the request has also left the pending
        // payments.
        assertEquals(0, left.size)
        assertEquals(0, (api("GET", "admin/payments/pending", admin()) as List<*>).size)
    }

    @Test
    fun sellerDeleted() {
        user("09351234567", "seller")
        val a = home(R.id.tabSellers)
        // With the single seller deleted, the admin user list for sellers is empty.
        assertEquals(saved(a), tap(a, sellerButton(a, R.string.admin_delete_user)))
        assertEquals(0, (api("GET", "admin/users?role=seller", admin()) as List<*>).size)
    }

    @Test
    fun sellerGuaranteeReleased() {
        val s = user("09351234567", "seller")
        fund(s, 10_000_000)
        // The guarantee is required only while the job runs, and finally restores the flag even if
        // a step throws.
        backend.setConfig("seller_require_guarantee", true)
        try {
            deliveredJob(s)
        } finally {
            backend.setConfig("seller_require_guarantee", false)
        }
        // The whole funded 10,000,000 ends up locked as guarantee.
        assertEquals(10_000_000, num(wallet(s)["guarantee_locked"]))
        val a = home(R.id.tabSellers)
        assertEquals(saved(a), tap(a, sellerButton(a, R.string.admin_release_guarantee)))
        assertEquals(0, num(wallet(s)["guarantee_locked"]))
        // Releasing the guarantee empties guarantee_locked, while the job's payout remains
        // unreleased.
        assertTrue(num(wallet(s)["unreleased"]) > 0)
    }

    @Test
    fun sellerLockedFundsReleasedExceptGuarantee() {
        val s = user("09351234567", "seller")
        deliveredJob(s); deliveredJob(s)
        // Two delivered jobs make up the unreleased total. Releasing all except the guarantee
        // moves exactly that amount to available, since nothing is locked here.
        val locked = num(wallet(s)["unreleased"])
        val a = home(R.id.tabSellers)
        assertEquals(saved(a), tap(a, sellerButton(a, R.string.admin_release_except_guarantee)))
        assertEquals(0, num(wallet(s)["unreleased"]))
        assertEquals(locked, num(wallet(s)["available"]))
    }

    @Test
    fun unreleasedTransactionUnlockedFromTheDialog() {
        val s = user("09351234567", "seller")
        val first = deliveredJob(s)
        deliveredJob(s)
        val a = home(R.id.tabSellers)
        val b = sellerButton(a, R.string.admin_unreleased_txs)
        // A positive width shows the button was laid out, not only added to the row.
        assertTrue(b.width > 0)
        b.performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // There is one dialog item per delivered job, and item 0 starts with the first job's
        // request id followed by a space.
        assertEquals(2, dialog.items.size)
        assertTrue(dialog.items[0].startsWith("#$first "))
        ShadowToast.reset()
        dialog.clickOnItem(0)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        idle(a)
        assertEquals(saved(a), ShadowToast.getTextOfLatestToast())
        @Suppress("UNCHECKED_CAST")
        val left = api("GET", "admin/users/${s.id}/unreleased-txs", admin()) as List<Map<String, Any?>>
        // Only the second job remains unreleased, and the first job's payout is now available.
        assertEquals(1, left.size)
        assertTrue(num(left.single()["request_id"]) != first)
        assertTrue(num(wallet(s)["available"]) > 0)
    }

    // ------------------------------------------------------------------ settings

    @Test
    fun settingsLoadedEditedAndSavedAsTheHelperSendsThem() {
        val a = home(R.id.tabSettings)
        // Settings rows are eight EditText fields with the save button last. Fields are picked by
        // position: 0 card number, 1 card owner, 4 support phone, 7 client proxies, matching the
        // keys asserted below.
        val fields = rows(a).filterIsInstance<EditText>()
        assertEquals(8, fields.size)
        assertEquals("6037997512345678", fields[0].text.toString())
        assertEquals("02191000000", fields[4].text.toString())
        // The surrounding spaces here and the trailing newline in the proxies are trimmed on save.
        fields[1].setText("  مالک تازه  ")
        fields[4].setText("02188888888")
        fields[7].setText("socks5://10.0.0.1:1080\nsocks5://10.0.0.2:1080\n")
        ShadowToast.reset()
        (rows(a).last() as Button).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(saved(a), ShadowToast.getTextOfLatestToast())
        // Untouched settings, such as the API base and the auto-approve flag, must come back
        // unchanged after the save.
        val s = obj("GET", "admin/settings", admin())
        assertEquals("مالک تازه", s["card_owner"])
        assertEquals("02188888888", s["support_phone"])
        assertEquals("socks5://10.0.0.1:1080\nsocks5://10.0.0.2:1080", s["client_proxies"])
        assertEquals("https://shop.example", s["card_to_card_api_base"])
        assertEquals(true, s["card_to_card_auto_approve"])
        assertEquals("6037997512345678", s["card_number"])
    }
}
