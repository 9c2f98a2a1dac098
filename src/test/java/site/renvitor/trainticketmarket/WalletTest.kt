/*
 * Robolectric tests that drive WalletActivity, DepositGatewayActivity and AddCardActivity against
 * the backend object the test base provides, and check each screen's effect on both the views and
 * the server. Each test first calls signIn with its own phone number, which gets a token and
 * stores the session in SessionStore. Each user therefore starts with an empty wallet even if
 * backend state carries over between tests. The http helper then plays the other actors, such as
 * the admin approving deposits, withdraws and cards, or the user's own earlier visits. The screens
 * are built with Robolectric, clicked, and awaited with waitFor, and timers are moved with
 * advance. Results are read from views, toasts, dialogs and started intents, and then read again
 * from the server through walletOf.
 */
package site.renvitor.trainticketmarket

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO
import java.time.Duration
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
import site.renvitor.trainticketmarket.util.MoneyFormat
import site.renvitor.trainticketmarket.wallet.AddCardActivity
import site.renvitor.trainticketmarket.wallet.DepositGatewayActivity
import site.renvitor.trainticketmarket.wallet.WalletActivity

class WalletTest : AppTest() {
    /**
     * Read on each use; it is the Robolectric application the activities under test run in.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun str(id: Int, vararg a: Any) = app.getString(id, *a)

    // ---- stand-in calls, as the other actors (or the user earlier) make them
    private fun http(method: String, path: String, token: String, form: String? = null): JsonObject {
        // Requests go straight to the backend rather than through the app's client, so they stand
        // for the admin or for the user's earlier steps.
        val c = URL(backend.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", "Bearer $token")
        if (form != null) {
            // doOutput must be set before getOutputStream; the form is sent as is, so it must
            // already be URL-encoded.
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            c.outputStream.use { it.write(form.toByteArray()) }
        }
        // Any status outside 2xx fails the test here with the path and code, so a refused setup
        // step shows at its cause rather than as a wrong balance later.
        check(c.responseCode in 200..299) { "$path -> ${c.responseCode}" }
        // Only object replies can be read; an array body would make asJsonObject throw.
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
    }
    /**
     * A new admin sign-in on every call; no admin token is kept between calls.
     */
    private fun admin() = backend.signIn(backend.adminPhone(), "admin")
    private fun walletOf(token: String) = http("GET", "/api/wallet", token)

    /** Signs in as a login would and stores the session. */
    private fun signIn(phone: String, role: String): String {
        val token = backend.signIn(phone, role)
        // The user id is only known from /api/auth/me, since signIn returns just the token.
        val me = http("GET", "/api/auth/me", token)
        SessionStore(app).apply {
            this.token = token; this.role = role; userId = me["user_id"].asInt; this.phone = phone
        }
        return token
    }

    /** A deposit the admin approves, and a bank card the admin verifies. */
    private fun fundWithCard(token: String, amount: Int) {
        // The deposit is credited at the server's deposit_amount, which need not equal amount
        // (depositWithReceiptWaitsUntilAdminApproves shows it differs), so callers read the
        // balance back instead of assuming it.
        val d = http("POST", "/api/wallet/deposit/start", token, "amount=$amount")
        http("POST", "/api/admin/deposits/${d["deposit_id"].asInt}/approve", admin())
        // Verifying a card as well means the tests that withdraw start with an approved card
        // beside their balance.
        val c = http("POST", "/api/wallet/cards", token, "card_number=6037991234567890&card_owner_name=Sara")
        http("POST", "/api/admin/cards/${c["id"].asInt}/approve", admin())
    }

    private fun openWallet(): WalletActivity = wallet().get()
    /**
     * setup() runs create, start and resume. The wait then holds until the first load has put a
     * row into txList, so assertions see loaded data. The controller is returned so a test can
     * pause and resume the screen.
     */
    private fun wallet() = Robolectric.buildActivity(WalletActivity::class.java).setup().also { c ->
        waitFor { c.get().findViewById<LinearLayout>(R.id.txList).childCount > 0 }
    }
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * Setting the text runs the field's text watchers at once, which amountFieldShowsItsWords
     * relies on.
     */
    private fun type(a: Activity, text: String) = a.v<EditText>(R.id.inputAmount).setText(text)
    private fun nextStarted(a: Activity): Intent {
        // A start can follow an async server call, so it is awaited with peek, which leaves it
        // queued. nextStartedActivity then removes it, so the next call sees a later start.
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }
    /**
     * Runs the main-looper tasks due within ms, which drives the gateway's countdown and any
     * delayed checks.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Clicks OK on the most recent dialog, so it must come right after the click that opened that
     * dialog.
     */
    private fun positive() = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    /**
     * Only direct Button children count; buttons nested inside row layouts are not seen.
     */
    private fun buttons(box: LinearLayout) = (0 until box.childCount).map { box.getChildAt(it) }.filterIsInstance<Button>()

    @Test
    fun balancesAndTransactionFilter() {
        // A seller, so the guarantee line and the 200,000 withdraw minimum appear.
        val t = signIn("09121110001", "seller")
        fundWithCard(t, 300_000)
        // The withdraw stays pending, so its 200,000 is held out of available and shows as a
        // locked row.
        http("POST", "/api/wallet/withdraw", t, "amount=200000")
        val home = walletOf(t)
        val w = openWallet()
        // available is compared to the server's figure read after the withdraw, not to 100,000,
        // because the deposit may be credited at another amount.
        waitFor { w.v<TextView>(R.id.txtAvailable).text == str(R.string.wallet_available_fmt, MoneyFormat.tomanFa(home["available"].asInt)) }
        assertEquals(View.VISIBLE, w.v<View>(R.id.txtGuaranteeLocked).visibility)
        assertEquals(str(R.string.withdraw_min_fmt, MoneyFormat.tomanFa(200_000)), w.v<TextView>(R.id.txtWithdrawMin).text.toString())
        val list = w.v<LinearLayout>(R.id.txList)
        fun amounts() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtTxAmount).text.toString() }
        assertEquals(2, list.childCount)
        w.v<Button>(R.id.btnTxDeposits).performClick()
        // The deposit row is rebuilt from the balance. If 300,350 was credited and 200,000 is
        // held, 100,350 is available, so the row must read +300,350.
        assertEquals(listOf("+" + MoneyFormat.tomanFa(home["available"].asInt + 200_000)), amounts())
        w.v<Button>(R.id.btnTxWithdraws).performClick()
        // Debits are shown with the Unicode minus sign, not an ASCII hyphen.
        assertEquals(listOf("−" + MoneyFormat.tomanFa(200_000)), amounts())
        w.v<Button>(R.id.btnTxLocked).performClick()
        // The pending withdraw's hold is the only locked row.
        assertEquals(listOf("−" + MoneyFormat.tomanFa(200_000)), amounts())
        w.v<Button>(R.id.btnTxAll).performClick()
        assertEquals(2, list.childCount)
    }

    @Test
    fun depositWithReceiptWaitsUntilAdminApproves() {
        val t = signIn("09121110002", "passenger")
        val w = openWallet()
        type(w, "50000")
        w.v<Button>(R.id.btnDeposit).performClick()
        val start = nextStarted(w)
        assertEquals(DepositGatewayActivity::class.java.name, start.component?.className)
        assertEquals(50_000, start.getIntExtra("amount", 0))
        val platformCard = walletOf(t)["platform_card_number"].asString
        assertEquals(platformCard, start.getStringExtra("card_number"))

        val g = Robolectric.buildActivity(DepositGatewayActivity::class.java, start).setup().get()
        // The deposit is read from the server only once Confirm has turned enabled.
        waitFor { g.v<Button>(R.id.btnConfirmPay).isEnabled }
        val dep = walletOf(t)["deposits"].asJsonArray[0].asJsonObject
        val unique = dep["deposit_amount"].asInt
        // The amount to transfer is the server's deposit_amount, which must differ from the 50,000
        // asked for, and the screen must show that figure.
        assertTrue(unique != 50_000)
        assertEquals(str(R.string.gateway_amount_fmt, MoneyFormat.tomanFa(unique)), g.v<TextView>(R.id.txtPayAmount).text.toString())
        assertEquals(platformCard, g.v<TextView>(R.id.txtPayCard).text.toString())
        assertTrue(g.v<TextView>(R.id.txtPayDeadline).text.toString() != str(R.string.gateway_deadline_expired))
        val clip = g.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        g.v<Button>(R.id.btnCopyAmount).performClick()
        // Copy gives plain digits, not the formatted toman text shown on screen.
        assertEquals(unique.toString(), clip.primaryClip!!.getItemAt(0).text.toString())
        g.v<Button>(R.id.btnCopyCard).performClick()
        assertEquals(platformCard, clip.primaryClip!!.getItemAt(0).text.toString())

        g.v<Button>(R.id.btnPickPayReceipt).performClick()
        // Taking the picker intent removes it from the queue and gives receiveResult the request
        // to answer.
        val pick = shadowOf(g).nextStartedActivity
        val uri = Uri.parse("content://media/receipt/1")
        // The fake content stream lets the screen read the chosen file's bytes without a real
        // provider.
        shadowOf(g.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(byteArrayOf(1, 2, 3, 4)) }
        shadowOf(g).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(str(R.string.receipt_selected), g.v<TextView>(R.id.txtPayReceipt).text.toString())
        g.v<Button>(R.id.btnConfirmPay).performClick()
        // Confirm uploads the receipt. The deposit then waits for the admin, so the screen stays
        // open.
        waitFor { ShadowToast.getTextOfLatestToast() == str(R.string.gateway_awaiting_sms) }
        assertTrue(walletOf(t)["deposits"].asJsonArray[0].asJsonObject["has_receipt"].asBoolean)
        assertFalse(g.isFinishing)

        http("POST", "/api/admin/deposits/${dep["id"].asInt}/approve", admin())
        // The approval reaches the screen only through work run on the main looper, so the clock
        // is moved 3 s before waiting for the screen to close.
        advance(3000)
        waitFor { g.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(g).resultCode)
        assertEquals(str(R.string.gateway_confirmed), ShadowToast.getTextOfLatestToast())
        // The wallet is credited the server's amount, not the 50,000 typed.
        assertEquals(unique, walletOf(t)["available"].asInt)
    }

    @Test
    fun gatewayCancelAndExpiry() {
        val t = signIn("09121110003", "passenger")
        // Only an amount is passed, with no card or deposit extras, so the gateway must start the
        // deposit itself.
        val start = Intent(app, DepositGatewayActivity::class.java).putExtra("amount", 20_000)
        val g = Robolectric.buildActivity(DepositGatewayActivity::class.java, start).setup().get()
        waitFor { g.v<Button>(R.id.btnConfirmPay).isEnabled }
        // Cancelling asks first; the deposit is cancelled on the server only after OK.
        g.v<Button>(R.id.btnCancelReservationPay).performClick()
        positive()
        waitFor { g.isFinishing }
        assertEquals(str(R.string.cancel_payment_ok), ShadowToast.getTextOfLatestToast())
        assertEquals("cancelled", walletOf(t)["deposits"].asJsonArray[0].asJsonObject["status"].asString)

        // The server gives the last second of the deadline: the countdown runs out and the deposit ends.
        backend.setConfig("payment_expire_minutes", 0)
        try {
            val e = Robolectric.buildActivity(DepositGatewayActivity::class.java, Intent(start).putExtra("amount", 30_000)).setup().get()
            // The countdown first reads 00:00:01. Moving the clock 1 s takes it to zero, which
            // closes the screen and leaves Confirm disabled.
            waitFor { e.v<TextView>(R.id.txtPayDeadline).text.contains("00:00:01") }
            advance(1000)
            waitFor { e.isFinishing }
            assertEquals(str(R.string.gateway_deadline_expired), ShadowToast.getTextOfLatestToast())
            assertFalse(e.v<Button>(R.id.btnConfirmPay).isEnabled)
        } finally {
            // Restored even on failure, because the last part of this test expects a 30-minute
            // window.
            backend.setConfig("payment_expire_minutes", 30)
        }

        // A server that gives only the expiry minutes: the countdown runs from them.
        backend.setConfig("deposit_sends_remaining_seconds", false)
        val m = Robolectric.buildActivity(DepositGatewayActivity::class.java, Intent(start).putExtra("amount", 40_000)).setup().get()
        // Waiting for either state keeps the test from hanging if the screen closes instead. It
        // must not close, since 30 minutes remain.
        waitFor { m.v<Button>(R.id.btnConfirmPay).isEnabled || m.isFinishing }
        assertFalse(m.isFinishing)
        // With payment_expire_minutes back at 30, the countdown starts at 00:30:00.
        assertTrue(m.v<TextView>(R.id.txtPayDeadline).text.contains("00:30:00"))
    }

    @Test
    fun pendingDepositResumedFromItsRowAndReusedByDeposit() {
        val t = signIn("09121110004", "passenger")
        // Started straight on the server, as on an earlier visit, so the wallet finds it pending
        // when it loads.
        val dep = http("POST", "/api/wallet/deposit/start", t, "amount=40000")
        val w = openWallet()
        val box = w.v<LinearLayout>(R.id.pendingDepositsBox)
        waitFor { box.childCount == 1 }
        // Tapping the row resumes that deposit. Its id, its server amount and resume=true are
        // passed in the intent.
        box.getChildAt(0).performClick()
        val resume = nextStarted(w)
        assertEquals(dep["deposit_id"].asInt, resume.getIntExtra("deposit_id", 0))
        assertEquals(dep["deposit_amount"].asInt, resume.getIntExtra("deposit_amount", 0))
        assertTrue(resume.getBooleanExtra("resume", false))
        // Depositing the same amount again opens that pending deposit instead of a new one.
        type(w, "40000")
        w.v<Button>(R.id.btnDeposit).performClick()
        val again = nextStarted(w)
        assertEquals(dep["deposit_id"].asInt, again.getIntExtra("deposit_id", 0))
        assertTrue(again.getBooleanExtra("resume", false))
        val g = Robolectric.buildActivity(DepositGatewayActivity::class.java, again).setup().get()
        // A resumed gateway shows the passed deposit_amount at once, with the progress indicator
        // already hidden.
        assertEquals(str(R.string.gateway_amount_fmt, MoneyFormat.tomanFa(dep["deposit_amount"].asInt)), g.v<TextView>(R.id.txtPayAmount).text.toString())
        assertEquals(View.GONE, g.v<View>(R.id.payProgress).visibility)
        // Still one deposit on the server, so neither the second tap nor the resumed gateway
        // created another.
        assertEquals(1, walletOf(t)["deposits"].asJsonArray.size())
    }

    @Test
    fun withdrawThenCancelIt() {
        val t = signIn("09121110005", "seller")
        fundWithCard(t, 300_000)
        val before = walletOf(t)["available"].asInt
        val w = openWallet()
        // Withdrawing waits until the minimum line shows, so the screen has the seller's minimum
        // when it checks 250,000.
        waitFor { w.v<View>(R.id.txtWithdrawMin).visibility == View.VISIBLE }
        type(w, "250000")
        w.v<Button>(R.id.btnWithdraw).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == str(R.string.withdraw_ok) }
        // The 250,000 leaves available at once, while the withdraw is still pending.
        assertEquals(before - 250_000, walletOf(t)["available"].asInt)
        val box = w.v<LinearLayout>(R.id.withdrawsBox)
        waitFor { buttons(box).any { it.text == str(R.string.withdraw_cancel) } }
        // The cancel button is taken from the withdraws box, and cancelling goes through the
        // confirm dialog.
        buttons(box).first { it.text == str(R.string.withdraw_cancel) }.performClick()
        positive()
        waitFor { ShadowToast.getTextOfLatestToast() == str(R.string.withdraw_cancel_ok) }
        assertEquals("cancelled", walletOf(t)["withdraws"].asJsonArray[0].asJsonObject["status"].asString)
        assertEquals(before, walletOf(t)["available"].asInt)
        // The released +amount row (withdraw_unlock) is not listed as locked.
        val list = w.v<LinearLayout>(R.id.txList)
        // Three rows now: the deposit, the 250,000 hold, and the release that undid it.
        waitFor { list.childCount == 3 }
        w.v<Button>(R.id.btnTxLocked).performClick()
        // Neither the hold nor its release is listed under Locked. Rows without an amount field
        // are skipped, so an empty-state row counts as nothing.
        assertEquals(emptyList<String>(), (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.txtTxAmount)?.text?.toString() })
    }

    @Test
    fun paidWithdrawReceiptShownAsImage() {
        val t = signIn("09121110006", "passenger")
        fundWithCard(t, 100_000)
        val wd = http("POST", "/api/wallet/withdraw", t, "amount=60000")
        // Approval pays the withdraw, after which it carries a receipt_url.
        http("POST", "/api/admin/withdraws/${wd["id"].asInt}/approve", admin())
        val w = openWallet()
        val box = w.v<LinearLayout>(R.id.withdrawsBox)
        waitFor { buttons(box).any { it.text == str(R.string.withdraw_view_receipt) } }
        buttons(box).first { it.text == str(R.string.withdraw_view_receipt) }.performClick()
        // The dialog may open only after a load, hence the wait.
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(str(R.string.withdraw_view_receipt), shadowOf(dialog).title.toString())
        // The dialog's view must be an ImageView holding a bitmap.
        val shown = ((shadowOf(dialog).view as ImageView).drawable as BitmapDrawable).bitmap
        val c = URL(walletOf(t)["withdraws"].asJsonArray[0].asJsonObject["receipt_url"].asString).openConnection()
        c.setRequestProperty("Authorization", "Bearer $t")
        // The same receipt is fetched with the user's token and decoded with ImageIO. Only width
        // and height are compared, not pixels.
        val fetched = c.getInputStream().use { ImageIO.read(it) }
        assertEquals(fetched.width to fetched.height, shown.width to shown.height)
    }

    @Test
    fun cardAddedListedPendingShownHiddenAndDeleted() {
        val t = signIn("09121110007", "passenger")
        // The controller is kept so the wallet can be paused and resumed after the card is added.
        val wc = wallet()
        val w = wc.get()
        w.v<Button>(R.id.btnAddCard).performClick()
        // Add card is started without waiting, so the intent is taken at once.
        val addIntent = shadowOf(w).nextStartedActivity
        assertEquals(AddCardActivity::class.java.name, addIntent.component?.className)
        val a = Robolectric.buildActivity(AddCardActivity::class.java, addIntent).setup().get()
        a.v<Button>(R.id.btnPickPhoto).performClick()
        val pick = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val uri = Uri.parse("content://media/id/1")
        shadowOf(a.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(byteArrayOf(5, 6, 7)) }
        // Answering the picker with the fake file sets the selected-photo text and shows the ID
        // preview.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(str(R.string.id_photo_selected), a.v<TextView>(R.id.txtPhoto).text.toString())
        assertEquals(View.VISIBLE, a.v<View>(R.id.imgIdPreview).visibility)
        // Typed with dashes, the number comes back from the server as 16 plain digits.
        a.v<EditText>(R.id.inputCardNumber).setText("6037-9912-3456-7890")
        a.v<EditText>(R.id.inputOwner).setText("Sara Ahmadi")
        a.v<Button>(R.id.btnSubmitCard).performClick()
        waitFor { a.isFinishing }
        assertEquals(str(R.string.card_pending), ShadowToast.getTextOfLatestToast())
        val card = walletOf(t)["cards"].asJsonArray[0].asJsonObject
        assertEquals("6037991234567890", card["card_number"].asString)
        // has_id_photo shows the picked file was sent with the card.
        assertTrue(card["has_id_photo"].asBoolean)

        // Back on the wallet: the card is listed as pending, behind the show/hide toggle.
        wc.pause().resume()
        val box = w.v<LinearLayout>(R.id.cardsBox)
        // The single child must be a row layout, not the no-cards text, before the card counts as
        // listed.
        waitFor { box.childCount == 1 && box.getChildAt(0) is LinearLayout }
        assertEquals(View.GONE, box.visibility)
        w.v<Button>(R.id.btnShowCards).performClick()
        assertEquals(View.VISIBLE, box.visibility)
        val row = box.getChildAt(0) as LinearLayout
        // The row's first text ends with the server's status_fa for the pending card.
        assertTrue((row.getChildAt(0) as TextView).text.endsWith(card["status_fa"].asString))
        w.v<Button>(R.id.btnShowCards).performClick()
        assertEquals(View.GONE, box.visibility)
        // The count is taken before deleting, so the wait below can tell that a new toast came.
        val toasts = ShadowToast.shownToastCount()
        (row.getChildAt(1) as Button).performClick()
        positive()
        // A refresh still in flight may list no cards before the delete's own reply shows its toast.
        waitFor { box.childCount == 1 && (box.getChildAt(0) as? TextView)?.text == str(R.string.no_cards) && ShadowToast.shownToastCount() > toasts }
        assertEquals(str(R.string.admin_saved), ShadowToast.getTextOfLatestToast())
        assertEquals(0, walletOf(t)["cards"].asJsonArray.size())
    }

    @Test
    fun amountFieldShowsItsWords() {
        signIn("09121110008", "passenger")
        // An empty locale list means the app's default, Persian, which is the language of the
        // expected words.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList()) // the app's default: Persian
        val w = openWallet()
        val words = w.v<TextView>(R.id.txtAmountWords)
        type(w, "50000")
        assertEquals(View.VISIBLE, words.visibility)
        assertEquals("پنجاه هزار تومان", words.text.toString())
        // Persian digits are turned into Latin digits and grouped by thousands as they are typed.
        type(w, "۱۲۳۴۵۶۷")
        assertEquals("1,234,567", w.v<EditText>(R.id.inputAmount).text.toString())
        assertEquals("یک میلیون و دویست و سی و چهار هزار و پانصد و شصت و هفت تومان", words.text.toString())
        type(w, "")
        assertEquals(View.GONE, words.visibility)
    }

    /** A Long too big for an Int is clamped before toInt, not wrapped (2^32 + 1000 would wrap to 1000). */
    @Test
    fun oversizedAmountIsClampedNotWrapped() {
        val t = signIn("09121110009", "passenger")
        // Funding 20,000 matters here. A wrapped amount of 1000 would fit in that balance and
        // succeed, so an unchanged balance shows the amount was clamped.
        fundWithCard(t, 20_000)
        val before = walletOf(t)["available"].asInt
        val w = openWallet()
        type(w, "4294968296")
        w.v<Button>(R.id.btnDeposit).performClick()
        // The deposit intent carries Int.MAX_VALUE, which is 2,147,483,647.
        assertEquals(Int.MAX_VALUE, nextStarted(w).getIntExtra("amount", 0))
        w.v<Button>(R.id.btnWithdraw).performClick()
        // The server refuses the clamped withdraw for lack of balance, and the screen shows its
        // message.
        waitFor { ShadowToast.getTextOfLatestToast() == "موجودی قابل برداشت کافی نیست" }
        assertEquals(before, walletOf(t)["available"].asInt)
    }

    @Test
    fun refusals() {
        val t = signIn("09121110010", "seller")
        val w = openWallet()
        waitFor { w.v<View>(R.id.txtWithdrawMin).visibility == View.VISIBLE }
        // Deposit below 1000 and a zero withdraw are refused on the screen.
        type(w, "999")
        w.v<Button>(R.id.btnDeposit).performClick()
        assertEquals(str(R.string.amount), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(w).peekNextStartedActivity())
        type(w, "")
        w.v<Button>(R.id.btnWithdraw).performClick()
        // Two toasts so far, the deposit's and this one; the withdraw refusal may arrive after the
        // click returns.
        waitFor { ShadowToast.shownToastCount() == 2 }
        assertEquals(str(R.string.amount), ShadowToast.getTextOfLatestToast())
        // A seller's withdraw under the minimum is refused before any call.
        type(w, "150000")
        w.v<Button>(R.id.btnWithdraw).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == str(R.string.withdraw_min_error_fmt, MoneyFormat.tomanFa(200_000)) }
        // The server's refusal is shown.
        type(w, "250000")
        w.v<Button>(R.id.btnWithdraw).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "موجودی قابل برداشت کافی نیست" }
        // None of the refusals recorded a withdraw.
        assertEquals(0, walletOf(t)["withdraws"].asJsonArray.size())
        // A card without a number is refused before any call.
        val a = Robolectric.buildActivity(AddCardActivity::class.java).setup().get()
        a.v<EditText>(R.id.inputOwner).setText("Sara")
        a.v<Button>(R.id.btnSubmitCard).performClick()
        assertEquals(str(R.string.fill_required), ShadowToast.getTextOfLatestToast())
        // The form stays open for the user to complete.
        assertFalse(a.isFinishing)
        assertEquals(0, walletOf(t)["cards"].asJsonArray.size())
    }
}
