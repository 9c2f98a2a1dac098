/*
 * Shows the admin console: a row of tab buttons picks one of nine lists (payments, deposits,
 * withdrawals, cards, KYC, support, passengers, sellers, settings), and each list is fetched from
 * the API and drawn as rows in one shared container. Every tab change goes through paintTabs then
 * reload, which clears the container, cancels the previous load and launches the matching show
 * function. Each show function turns the API's loosely typed maps into title and body text and
 * attaches suspend callbacks to the row's buttons. Those callbacks run in their own coroutines
 * through helper actions, not through the tab's load job.
 */
package site.renvitor.trainticketmarket.admin

import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.data.SessionSync
import site.renvitor.trainticketmarket.util.MoneyFormat
import site.renvitor.trainticketmarket.util.SystemBars

/**
 * Entry point for an admin session; a session that is not an admin one never gets past onCreate.
 */
class AdminHomeActivity : AppCompatActivity() {

    private lateinit var session: SessionStore
    private lateinit var content: LinearLayout
    private lateinit var progress: ProgressBar
    /**
     * The current tab key. It must match a key in both tab maps and a branch in reload's when; an
     * unmatched key loads nothing and only hides the spinner.
     */
    private var tab = "payments"
    /** The tab's load; the next reload cancels it, so its rows never join the next tab's. */
    private var load: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ApiClient.init(this)
        session = SessionStore(this)
        // A blank token or any role other than "admin" sends the user to the login screen. The
        // early return skips setContentView, so content and progress stay uninitialised and
        // nothing that touches them may run on this path.
        if (session.token.isBlank() || session.role != "admin") {
            startActivity(Intent(this, AdminLoginActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_admin_home)
        SystemBars.apply(this)
        content = findViewById(R.id.adminContent)
        progress = findViewById(R.id.adminProgress)
        findViewById<Button>(R.id.btnAdminLogout).setOnClickListener { SessionSync.logout(this, session) }
        // Each button just sets the key and redraws. Adding a tab means adding it here, in
        // paintTabs' map and in reload's when.
        mapOf(
            R.id.tabPayments to "payments",
            R.id.tabDeposits to "deposits",
            R.id.tabWithdraws to "withdraws",
            R.id.tabCards to "cards",
            R.id.tabKyc to "kyc",
            R.id.tabSupport to "support",
            R.id.tabPassengers to "passengers",
            R.id.tabSellers to "sellers",
            R.id.tabSettings to "settings",
        ).forEach { (id, key) ->
            findViewById<Button>(id).setOnClickListener { tab = key; paintTabs(); reload() }
        }
        // The first paint and load use the default "payments" tab.
        paintTabs()
        reload()
    }

    /**
     * Tints each tab button by comparing its key with the current tab, so exactly one button shows
     * the selected colours whenever tab holds a known key.
     */
    private fun paintTabs() {
        mapOf(
            "payments" to R.id.tabPayments, "deposits" to R.id.tabDeposits, "withdraws" to R.id.tabWithdraws,
            "cards" to R.id.tabCards, "kyc" to R.id.tabKyc, "support" to R.id.tabSupport,
            "passengers" to R.id.tabPassengers, "sellers" to R.id.tabSellers, "settings" to R.id.tabSettings,
        ).forEach { (key, id) ->
            val active = key == tab
            val btn = findViewById<Button>(id)
            btn.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this,
                if (active) R.color.selected else R.color.unselected))
            btn.setTextColor(ContextCompat.getColor(this,
                if (active) R.color.selected_text else R.color.unselected_text))
        }
    }

    /**
     * Built from the session token each time it is called, so every request uses whatever token is
     * stored at that moment.
     */
    internal fun auth() = "Bearer ${session.token}"

    /**
     * The container is cleared and the spinner shown before the old job is cancelled. Any row a
     * cancelled job might still add is stopped because the job is cancelled at its next suspension
     * point.
     */
    internal fun reload() {
        progress.visibility = View.VISIBLE
        content.removeAllViews()
        load?.cancel()
        load = lifecycleScope.launch {
            try {
                when (tab) {
                    "payments" -> showPayments()
                    "deposits" -> showDeposits()
                    "withdraws" -> showWithdraws()
                    "cards" -> showCards()
                    "kyc" -> showKyc()
                    "support" -> showSupport()
                    "passengers" -> showPassengers()
                    "sellers" -> showSellers()
                    "settings" -> showSettings()
                }
            } catch (e: Exception) {
                // A cancelled load is silent. Every other failure, including an API error from any
                // show function, becomes a long toast with the message from ApiErrors, and the tab
                // is left with whatever rows were drawn before the failure.
                if (e !is CancellationException) Toast.makeText(this@AdminHomeActivity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
            } finally {
                // The spinner is hidden on success and on failure alike, but not by a load the next one cancelled.
                if (isActive) progress.visibility = View.GONE
            }
        }
    }

    /**
     * Placeholder row that every list tab adds when its filtered list is empty.
     */
    private fun empty() {
        content.addView(TextView(this).apply {
            text = getString(R.string.admin_empty)
            setTextColor(ContextCompat.getColor(this@AdminHomeActivity, R.color.muted))
            setPadding(8, 24, 8, 8)
        })
    }

    /**
     * Generic two-button row. A null callback hides its button instead of leaving it inert. Clicks
     * start a new lifecycleScope coroutine, so an action keeps running even if the admin switches
     * tab meanwhile.
     */
    private fun addRow(
        title: String,
        body: String,
        onOk: (suspend () -> Unit)?,
        onNo: (suspend () -> Unit)?,
        okLabel: String = getString(R.string.admin_approve),
        noLabel: String = getString(R.string.admin_reject),
    ) {
        val row = LayoutInflater.from(this).inflate(R.layout.item_admin_row, content, false)
        row.findViewById<TextView>(R.id.txtAdminRowTitle).text = title
        row.findViewById<TextView>(R.id.txtAdminRowBody).text = body
        val btnOk = row.findViewById<Button>(R.id.btnAdminOk)
        val btnNo = row.findViewById<Button>(R.id.btnAdminNo)
        btnOk.text = okLabel
        btnNo.text = noLabel
        if (onOk == null) btnOk.visibility = View.GONE
        else btnOk.setOnClickListener {
            lifecycleScope.launch { runOkAction(this@AdminHomeActivity, onOk) }
        }
        if (onNo == null) btnNo.visibility = View.GONE
        else btnNo.setOnClickListener {
            lifecycleScope.launch { runNoAction(this@AdminHomeActivity, onNo) }
        }
        content.addView(row)
    }

    /**
     * Lists pending payment requests with approve and reject actions keyed by request_id.
     */
    private suspend fun showPayments() {
        val items = ApiClient.api.adminPendingPayments(auth())
        if (items.isEmpty()) { empty(); return }
        for (p in items) {
            // Missing or non-numeric values fall back to 0. Number.toInt truncates, so an amount
            // of 1500.9 is shown as 1500.
            val id = (p["request_id"] as? Number)?.toInt() ?: 0
            val amount = (p["amount"] as? Number)?.toInt() ?: 0
            val code = p["unique_code"]?.toString().orEmpty()
            val origin = p["origin"]?.toString().orEmpty()
            val destination = p["destination"]?.toString().orEmpty()
            val autoStatus = p["auto_confirm_status"]?.toString().orEmpty()
            // created_at is placed in the body as is, so a missing value prints as "null".
            addRow(
                title = "#$id · $code · ${MoneyFormat.tomanFa(amount)}",
                body = "$origin → $destination\n${p["created_at"]}\nخودکار: $autoStatus",
                onOk = { approvePaymentCall(this, id) },
                onNo = { rejectPaymentCall(this, id) },
            )
        }
    }

    /**
     * The filter runs on the client over every deposit returned. A missing status becomes "" and
     * is dropped, so only rows whose status is exactly "pending" are shown.
     */
    private suspend fun showDeposits() {
        val items = ApiClient.api.adminDeposits(auth())
            .filter { (it["status"]?.toString() ?: "") == "pending" }
        if (items.isEmpty()) { empty(); return }
        for (d in items) {
            val id = (d["id"] as? Number)?.toInt() ?: 0
            val amount = (d["amount"] as? Number)?.toInt() ?: 0
            addRow(
                title = "واریز #$id · ${MoneyFormat.tomanFa(amount)}",
                body = "کاربر ${(d["user_id"] as? Number)?.toInt()} · ${d["created_at"]}\n${d["transfer_ref"]}",
                onOk = { approveDepositCall(this, id) },
                onNo = { rejectDepositCall(this, id) },
            )
        }
    }

    /**
     * Same client-side "pending" filter as deposits. Withdrawals get only an approve button,
     * because onNo is null.
     */
    private suspend fun showWithdraws() {
        val items = ApiClient.api.adminWithdraws(auth())
            .filter { (it["status"]?.toString() ?: "") == "pending" }
        if (items.isEmpty()) { empty(); return }
        for (w in items) {
            val id = (w["id"] as? Number)?.toInt() ?: 0
            val amount = (w["amount"] as? Number)?.toInt() ?: 0
            addRow(
                title = "برداشت #$id · ${MoneyFormat.tomanFa(amount)}",
                body = "کاربر ${(w["user_id"] as? Number)?.toInt()} · کارت ${w["card_number"]}\n${w["created_at"]}",
                onOk = { approveWithdraw(id) },
                onNo = null,
            )
        }
    }

    /**
     * Every card gets a delete row. A card whose status is "pending" also gets an approve/reject
     * row before it. For example, three cards with one pending produce four rows.
     */
    private suspend fun showCards() {
        val items = ApiClient.api.adminCards(auth())
        if (items.isEmpty()) { empty(); return }
        for (c in items) {
            val id = (c["id"] as? Number)?.toInt() ?: 0
            val status = c["status"]?.toString().orEmpty()
            if (status == "pending") {
                addRow(
                    title = "کارت #$id · ${c["card_number"]}",
                    body = "${c["card_owner_name"]} · کاربر ${(c["user_id"] as? Number)?.toInt()} · $status",
                    onOk = { approveCard(this, id) },
                    onNo = { rejectCard(this, id) },
                )
            }
            addRow(
                title = "حذف کارت #$id · ${c["card_number"]}",
                body = "${c["card_owner_name"]} · کاربر ${(c["user_id"] as? Number)?.toInt()} · $status",
                onOk = { deleteCard(this, id) },
                onNo = null,
                okLabel = getString(R.string.delete_card),
            )
        }
    }

    /**
     * One row per pending KYC user. The body lists agency, identity and challenge fields line by
     * line, and any missing field prints as "null".
     */
    private suspend fun showKyc() {
        val items = ApiClient.api.adminKycPending(auth())
        if (items.isEmpty()) { empty(); return }
        for (u in items) {
            val id = (u["user_id"] as? Number)?.toInt() ?: 0
            val body = buildString {
                append("کاربر $id · ${u["phone"]}\n")
                append("آژانس: ${u["agency_name"]} (${u["agency_code"]})\n")
                append("شهر: ${u["agency_city"]} · آدرس: ${u["agency_address"]}\n")
                append("نام مدرک: ${u["kyc_full_name"]}\n")
                append("کد ملی: ${u["kyc_national_id"]} · پدر: ${u["kyc_father_name"]}\n")
                append("تولد: ${u["kyc_birth_date"]}\n")
                append(u["kyc_challenge"])
            }
            addRow(
                title = "${u["kyc_full_name"] ?: u["full_name"]} · ${u["agency_name"]}",
                body = body,
                onOk = { approveKycCall(this, id) },
                onNo = { rejectKycCall(this, id) },
            )
        }
    }

    /**
     * Unlike the deposit and withdrawal filters, this one excludes only status "answered". Tickets
     * with a missing or any other status are listed.
     */
    private suspend fun showSupport() {
        val items = ApiClient.api.adminSupportTickets(auth())
            .filter { (it["status"]?.toString() ?: "") != "answered" }
        if (items.isEmpty()) { empty(); return }
        for (t in items) {
            val id = (t["id"] as? Number)?.toInt() ?: 0
            // The only action sends a fixed default reply text for the ticket id. There is no
            // free-text answer here.
            addRow(
                title = "#$id · ${t["subject"]}",
                body = "کاربر ${(t["user_id"] as? Number)?.toInt()}\n${t["body"]}\n${t["created_at"]}",
                onOk = { ApiClient.api.adminReplySupport(auth(), id, "پاسخ پیش‌فرض") },
                onNo = null,
                okLabel = "پاسخ پیش‌فرض",
            )
        }
    }

    /**
     * Passenger rows show balance and request count. Since showRelease is false, the only action
     * is delete.
     */
    private suspend fun showPassengers() {
        val items = ApiClient.api.adminUsers(auth(), "passenger")
        if (items.isEmpty()) { empty(); return }
        for (u in items) {
            val userId = (u["id"] as? Number)?.toInt() ?: 0
            // A blank or missing full_name is replaced with a fixed placeholder label.
            val name = u["full_name"]?.toString().orEmpty().ifBlank { "بدون نام" }
            val balance = (u["balance"] as? Number)?.toInt() ?: 0
            val requests = (u["request_count"] as? Number)?.toInt() ?: 0
            addUserRow(
                title = "$name · ${u["phone"]}",
                body = "#$userId · ${u["email"]}\nموجودی: ${MoneyFormat.tomanFa(balance)} · درخواست‌ها: $requests",
                uid = userId,
                showRelease = false,
            )
        }
    }

    private suspend fun showSellers() {
        val items = ApiClient.api.adminUsers(auth(), "seller")
        if (items.isEmpty()) { empty(); return }
        for (u in items) {
            val userId = (u["id"] as? Number)?.toInt() ?: 0
            val name = u["full_name"]?.toString().orEmpty().ifBlank { "بدون نام" }
            val agency = u["agency_name"]?.toString().orEmpty()
            val balance = (u["balance"] as? Number)?.toInt() ?: 0
            val locked = (u["locked"] as? Number)?.toInt() ?: 0
            val guaranteeLocked = (u["guarantee_amount_locked"] as? Number)?.toInt() ?: 0
            val unreleased = (u["unreleased"] as? Number)?.toInt() ?: 0
            val points = (u["seller_points"] as? Number)?.toInt() ?: 0
            val soldOk = (u["sold_ok"] as? Number)?.toInt() ?: 0
            val cancelled = (u["cancelled"] as? Number)?.toInt() ?: 0
            val damage = (u["damage"] as? Number)?.toInt() ?: 0
            // Every numeric stat falls back to 0 when missing. sold_ok, cancelled and damage go
            // into a format string resource, and the money fields go through the toman formatter.
            addSellerRow(
                title = "$name · ${u["phone"]}",
                body = "#$userId · $agency\nموجودی: ${MoneyFormat.tomanFa(balance)} · ضمانت: ${MoneyFormat.tomanFa(guaranteeLocked)} · قفل بلیط: ${MoneyFormat.tomanFa(unreleased)}\n${getString(R.string.admin_seller_stats_fmt, soldOk, cancelled, damage)} · امتیاز: $points · کل قفل: ${MoneyFormat.tomanFa(locked)}",
                uid = userId,
            )
        }
    }

    /**
     * Seller rows reuse the generic row layout but replace its action area with four full-width
     * buttons: release guarantee, release locked except guarantee, unreleased transactions, and
     * delete user.
     */
    private fun addSellerRow(title: String, body: String, uid: Int) {
        val row = LayoutInflater.from(this).inflate(R.layout.item_admin_row, content, false)
        row.findViewById<TextView>(R.id.txtAdminRowTitle).text = title
        row.findViewById<TextView>(R.id.txtAdminRowBody).text = body
        // Replace the default two-button row with the seller action buttons, stacked vertically
        row.findViewById<LinearLayout>(R.id.adminRowActions).apply {
            // Removes the layout's default OK/No buttons, so none of addRow's wiring applies to
            // seller rows.
            removeAllViews()
            // Only these two release actions go through runSellerAction. The other two buttons are
            // wired by hand below.
            addSellerButton(this, getString(R.string.admin_release_guarantee)) {
                ApiClient.api.adminReleaseGuarantee(auth(), uid)
            }
            addSellerButton(this, getString(R.string.admin_release_except_guarantee)) {
                ApiClient.api.adminReleaseLockedExceptGuarantee(auth(), uid)
            }
            val unreleasedBtn = Button(this@AdminHomeActivity).apply {
                text = getString(R.string.admin_unreleased_txs)
                textSize = 11f
                minHeight = 44
                setOnClickListener {
                    lifecycleScope.launch { openUnreleasedDialog(this@AdminHomeActivity, uid) }
                }
            }
            val unreleasedLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            unreleasedLp.marginEnd = 4; unreleasedLp.marginStart = 4
            addView(unreleasedBtn, unreleasedLp)
            val deleteBtn = Button(this@AdminHomeActivity).apply {
                text = getString(R.string.admin_delete_user)
                textSize = 11f
                setOnClickListener { confirmDeleteUser(uid, force = false) }
            }
            addView(deleteBtn, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Set after the children are added, which still takes effect on the next layout pass,
            // so the buttons stack vertically.
            orientation = LinearLayout.VERTICAL
        }
        content.addView(row)
    }

    /**
     * Builds one 11sp action button with a 44px minimum height and adds it full width, with 4px
     * start and end margins, to the given parent.
     */
    private fun addSellerButton(parent: LinearLayout, label: String, onClick: suspend () -> Unit) {
        Button(this).apply {
            text = label
            textSize = 11f
            minHeight = 44
            setOnClickListener {
                lifecycleScope.launch { runSellerAction(this@AdminHomeActivity, onClick) }
            }
        }.also {
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.marginEnd = 4; lp.marginStart = 4
            parent.addView(it, lp)
        }
    }

    /**
     * Fetches the seller's unreleased transactions. An empty list only shows a short toast and no
     * dialog.
     */
    internal suspend fun showUnreleasedDialog(uid: Int) {
        val items = ApiClient.api.adminUnreleasedTxs(auth(), uid)
        if (items.isEmpty()) {
            Toast.makeText(this, getString(R.string.admin_empty), Toast.LENGTH_SHORT).show()
            return
        }
        // labels and ids are mapped from the same list in the same order, so index i in one always
        // refers to the same transaction as index i in the other. A missing request_id becomes 0
        // in both.
        val labels = items.map { t ->
            val id = (t["request_id"] as? Number)?.toInt() ?: 0
            val amount = (t["amount"] as? Number)?.toInt() ?: 0
            val code = t["unique_code"]?.toString().orEmpty()
            val route = "${t["origin"]}-${t["destination"]}"
            "#$id $code $route · ${MoneyFormat.tomanFa(amount)}"
        }.toTypedArray()
        val ids = items.map { (it["request_id"] as? Number)?.toInt() ?: 0 }.toIntArray()
        // The dialog is built on the main dispatcher, whichever dispatcher the caller is on.
        withContext(Dispatchers.Main) {
            buildUnreleasedDialog(labels, ids, uid)
        }
    }

    /**
     * With showRelease false the OK button is hidden. The second button is always relabelled as
     * delete user.
     */
    private fun addUserRow(title: String, body: String, uid: Int, showRelease: Boolean) {
        val row = LayoutInflater.from(this).inflate(R.layout.item_admin_row, content, false)
        row.findViewById<TextView>(R.id.txtAdminRowTitle).text = title
        row.findViewById<TextView>(R.id.txtAdminRowBody).text = body
        val btnOk = row.findViewById<Button>(R.id.btnAdminOk)
        val btnNo = row.findViewById<Button>(R.id.btnAdminNo)
        if (showRelease) {
            btnOk.text = getString(R.string.admin_release_guarantee)
            btnOk.setOnClickListener {
                lifecycleScope.launch { releaseUserGuarantee(this@AdminHomeActivity, uid) }
            }
        } else {
            btnOk.visibility = View.GONE
        }
        btnNo.text = getString(R.string.admin_delete_user)
        btnNo.setOnClickListener { confirmDeleteUser(uid, force = false) }
        content.addView(row)
    }

    /**
     * First tries a normal delete, and reloads the current tab on success. If that fails with a
     * message mentioning an active request, a confirmation dialog retries with force = true. Any
     * failure of the forced call goes to a toast, so the admin is asked at most once per tap.
     */
    private fun confirmDeleteUser(uid: Int, force: Boolean) {
        lifecycleScope.launch {
            try {
                ApiClient.api.adminDeleteUser(auth(), uid, force)
                Toast.makeText(this@AdminHomeActivity, getString(R.string.admin_saved), Toast.LENGTH_SHORT).show()
                reload()
            } catch (e: Exception) {
                val msg = ApiErrors.message(e)
                if (!force && msg.contains("درخواست فعال")) {
                    AlertDialog.Builder(this@AdminHomeActivity)
                        .setMessage(msg + "\n" + getString(R.string.admin_force_delete))
                        .setPositiveButton(android.R.string.ok) { _, _ -> confirmDeleteUser(uid, force = true) }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                } else {
                    Toast.makeText(this@AdminHomeActivity, msg, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Draws the settings form: eight EditTexts prefilled from the admin settings map, where
     * missing keys become empty text, followed by a Save button.
     */
    private suspend fun showSettings() {
        val settings = ApiClient.api.adminSettings(auth())
        val cardNumber = EditText(this).apply { setText(settings["card_number"]?.toString().orEmpty()); hint = "شماره کارت پلتفرم" }
        val cardOwner = EditText(this).apply { setText(settings["card_owner"]?.toString().orEmpty()); hint = "صاحب کارت" }
        val apiKey = EditText(this).apply { setText(settings["card_to_card_api_key"]?.toString().orEmpty()); hint = "API Key تأیید خودکار" }
        // When no base URL is stored, a default is shown. A stored value has one host name
        // replaced by another before display, so saving writes back the replaced form.
        val apiBase = EditText(this).apply { setText((settings["card_to_card_api_base"]?.toString() ?: "https://ticket-api.example").replace("ticket-legacy.example", "ticket-api.example")); hint = "API Base" }
        val supportPhone = EditText(this).apply { setText(settings["support_phone"]?.toString().orEmpty()); hint = "تلفن پشتیبانی" }
        val notifyEmail = EditText(this).apply { setText(settings["admin_notify_email"]?.toString().orEmpty()); hint = "ایمیل اعلان ادمین"; inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS }
        val notifyPhone = EditText(this).apply { setText(settings["admin_notify_phone"]?.toString().orEmpty()); hint = "موبایل اعلان ادمین"; inputType = android.text.InputType.TYPE_CLASS_PHONE }
        val proxies = EditText(this).apply {
            setText(settings["client_proxies"]?.toString().orEmpty())
            hint = "پروکسی‌ها (هر خط یکی: socks5://host:port)"
            setMinLines(3)
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }
        // All fields share the same 24px padding, surface background and 12px bottom margin, and
        // are added in this order above the Save button.
        listOf(cardNumber, cardOwner, apiKey, apiBase, supportPhone, notifyEmail, notifyPhone, proxies).forEach { view ->
            view.setPadding(24, 24, 24, 24)
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.surface))
            content.addView(view, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = 12 })
        }
        content.addView(Button(this).apply {
            text = getString(R.string.admin_save)
            setOnClickListener {
                // The EditText views themselves are passed, not their text at draw time, so what
                // the fields hold when Save is tapped is what the call can read.
                lifecycleScope.launch { updateSettingsCall(this@AdminHomeActivity, cardNumber, cardOwner, apiKey, apiBase, supportPhone, notifyEmail, notifyPhone, proxies) }
            }
        })
    }
}
