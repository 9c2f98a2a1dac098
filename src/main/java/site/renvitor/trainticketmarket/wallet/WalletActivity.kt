/*
 * Shows the signed-in user's wallet: balances, saved cards, pending deposits, withdraw requests
 * and a filterable ledger, all rebuilt from one wallet fetch. refresh() is the single data path.
 * It runs from onCreate, onResume, after a successful withdraw, and every six seconds from the
 * poll job that onStart starts and onStop cancels. Each run replaces view contents and keeps the
 * ledger in allTxs. The filter buttons only change txFilter and redraw allTxs through filteredTxs,
 * with no network call. Deposit and withdraw share one amount field: deposit needs at least 1000,
 * and withdraw needs at least 1 plus, for sellers, the minimum cached by the last refresh.
 */
package site.renvitor.trainticketmarket.wallet

import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.data.WalletTx
import site.renvitor.trainticketmarket.data.WithdrawBody
import site.renvitor.trainticketmarket.util.AccountHeader
import site.renvitor.trainticketmarket.util.AmountInput
import site.renvitor.trainticketmarket.util.LocaleHelper
import site.renvitor.trainticketmarket.util.MoneyFormat
import site.renvitor.trainticketmarket.util.SystemBars
import site.renvitor.trainticketmarket.util.UiText

class WalletActivity : AppCompatActivity() {
    private lateinit var session: SessionStore
    /**
     * Minimum withdraw amount cached from the last successful refresh. It is 0 for non-sellers or
     * when the server sends a negative value, and 0 turns off the minimum check in withdraw.
     */
    private var withdrawMinAmount = 0
    /**
     * Full ledger from the latest wallet response. Filtering builds new lists and never changes
     * this one, so switching filters can always return to the complete list.
     */
    private var allTxs: List<WalletTx> = emptyList()
    /**
     * Holds one of "all", "locked", "deposits" or "withdraws". Any other value falls to the else
     * branch of filteredTxs and shows everything, and it gets no highlighted button because
     * highlightFilter matches these exact keys.
     */
    private var txFilter = "all"
    /**
     * Kept across refreshes so polling does not collapse or expand the card list behind the user's
     * back. refresh resets it to false when the server reports no cards.
     */
    private var cardsShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        SystemBars.apply(this)
        session = SessionStore(this)
        AccountHeader.bindAndRefreshKyc(this, session)

        findViewById<Button>(R.id.btnAddCard).setOnClickListener {
            startActivity(Intent(this, AddCardActivity::class.java))
        }
        findViewById<Button>(R.id.btnShowCards).setOnClickListener {
            val box = findViewById<LinearLayout>(R.id.cardsBox)
            val btn = findViewById<Button>(R.id.btnShowCards)
            // The flag, not the view's current visibility, decides the state, so refresh can
            // rebuild cardsBox and restore the same expanded or collapsed look.
            cardsShown = !cardsShown
            if (cardsShown) {
                box.visibility = View.VISIBLE
                btn.setText(R.string.hide_cards)
            } else {
                box.visibility = View.GONE
                btn.setText(R.string.show_cards)
            }
        }
        findViewById<Button>(R.id.btnPickDepositReceipt).setOnClickListener {
            val i = Intent(Intent.ACTION_GET_CONTENT).apply { type = "image/*" }
            // Request code 61 must match the check in onActivityResult, which stores the chosen
            // image URI in receiptUri.
            startActivityForResult(Intent.createChooser(i, "receipt"), 61)
        }
        findViewById<Button>(R.id.btnDeposit).setOnClickListener {
            val digits = AmountInput.parseDigits(findViewById<EditText>(R.id.inputAmount).text)
            // parseDigits gives a Long. Clamping before toInt stops a very long entry from being
            // truncated into an arbitrary or negative Int; a 12-digit entry becomes 2147483647.
            val amount = digits.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
            // Deposits below 1000 show the generic amount message and stop before any request is
            // made.
            if (amount < 1000) {
                Toast.makeText(this, getString(R.string.amount), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            lifecycleScope.launch { startDeposit(amount) }
        }
        findViewById<Button>(R.id.btnWithdraw).setOnClickListener { withdraw() }
        findViewById<Button>(R.id.btnPickDepositReceipt)?.visibility = View.GONE
        findViewById<TextView>(R.id.txtDepositReceipt)?.visibility = View.GONE
        AmountInput.attach(
            findViewById(R.id.inputAmount),
            findViewById(R.id.txtAmountWords),
        )

        findViewById<Button>(R.id.btnTxAll).setOnClickListener { setTxFilter("all") }
        findViewById<Button>(R.id.btnTxLocked).setOnClickListener { setTxFilter("locked") }
        findViewById<Button>(R.id.btnTxDeposits).setOnClickListener { setTxFilter("deposits") }
        findViewById<Button>(R.id.btnTxWithdraws).setOnClickListener { setTxFilter("withdraws") }
        // Highlighting before the first fetch makes the default "all" button look selected even if
        // the network call fails.
        highlightFilter()
        // onResume also calls refresh, so a fresh start sends two fetches. Each one rebuilds the
        // same views, so whichever finishes last decides what is shown.
        refresh()
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onStart() {
        super.onStart()
        // Cancels any earlier loop first, so at most one poll job exists even if onStart runs
        // without a matching onStop.
        pollJob?.cancel()
        pollJob = lifecycleScope.launch {
            while (isActive) {
                // The delay comes before the fetch, so the first poll happens six seconds after
                // start; onResume covers the immediate refresh. Cancelling the job also interrupts
                // the delay.
                delay(6000)
                refresh()
            }
        }
    }

    override fun onStop() {
        // Polling stops while the activity is not visible, so no wallet requests are sent in the
        // background.
        pollJob?.cancel()
        pollJob = null
        super.onStop()
    }

    private var pollJob: kotlinx.coroutines.Job? = null

    /**
     * The header is built from the session token on every call, so a token changed in SessionStore
     * is used by the next request.
     */
    fun auth() = "Bearer ${session.token}"

    /**
     * Redraws from the cached allTxs only; new server data arrives through refresh.
     */
    private fun setTxFilter(f: String) {
        txFilter = f
        highlightFilter()
        bindTransactions(filteredTxs())
    }

    private fun highlightFilter() {
        // The keys must equal the filter strings used by setTxFilter and filteredTxs, or the
        // matching button is never shown as active.
        val btns = mapOf(
            "all" to R.id.btnTxAll,
            "locked" to R.id.btnTxLocked,
            "deposits" to R.id.btnTxDeposits,
            "withdraws" to R.id.btnTxWithdraws,
        )
        for ((key, id) in btns) {
            val b = findViewById<Button>(id)
            val active = key == txFilter
            val bg = ContextCompat.getColor(this, if (active) R.color.selected else R.color.unselected)
            val txt = ContextCompat.getColor(this, if (active) R.color.selected_text else R.color.unselected_text)
            // MaterialButton gets tint and stroke colors, while a plain Button gets a flat
            // background color instead.
            if (b is MaterialButton) {
                b.backgroundTintList = ColorStateList.valueOf(bg)
                b.setTextColor(txt)
                b.strokeColor = ColorStateList.valueOf(
                    ContextCompat.getColor(this, if (active) R.color.selected else R.color.line)
                )
            } else {
                b.setBackgroundColor(bg)
                b.setTextColor(txt)
            }
            // Every button is reset to fully opaque, whether active or not.
            b.alpha = 1f
        }
    }

    /**
     * The categories overlap. A negative "seller_guarantee_lock" entry counts as locked (its
     * reason contains "lock") and also as a withdraw (negative amount, and the reason has neither
     * "fee" nor "escrow_out").
     */
    private fun filteredTxs(): List<WalletTx> = when (txFilter) {
        "locked" -> allTxs.filter { isLockedTx(it) }
        "deposits" -> allTxs.filter { isDepositTx(it) }
        "withdraws" -> allTxs.filter { isWithdrawTx(it) }
        else -> allTxs
    }

    /**
     * A null status or reason is treated as empty. The status is checked first,
     * case-insensitively. Otherwise the reason decides: "lock" counts unless it is part of
     * "unlock", and any "escrow" counts. "seller_payout_in" counts only until its status is
     * "released"; for example, "seller_payout_in" with status "held" is locked.
     */
    private fun isLockedTx(tx: WalletTx): Boolean {
        val s = (tx.status ?: "").lowercase()
        if (s in listOf("pending", "confirmed", "blocked")) return true
        val r = (tx.reason ?: "").lowercase()
        return (r.contains("lock") && !r.contains("unlock")) || r.contains("escrow") ||
            r == "seller_guarantee_lock" || r == "seller_guarantee_penalty" ||
            r == "seller_payout_pending" || (r == "seller_payout_in" && s != "released")
    }

    private fun isDepositTx(tx: WalletTx): Boolean {
        // A reason containing "deposit" always counts. payout_in or credit reasons count only for
        // positive amounts: "seller_payout_in" with 50000 is a deposit, but with -50000 it is not.
        val r = (tx.reason ?: "").lowercase()
        return r.contains("deposit") || r == "wallet_deposit" ||
            (tx.amount > 0 && (r.contains("payout_in") || r.contains("credit")))
    }

    private fun isWithdrawTx(tx: WalletTx): Boolean {
        // Any reason containing "withdraw" counts, and so does any negative amount unless the
        // reason mentions a fee or escrow_out. For example, -2000 with "platform_fee" is excluded,
        // while -2000 with "ticket_purchase" is included.
        val r = (tx.reason ?: "").lowercase()
        return r.startsWith("withdraw") || r.contains("withdraw") ||
            (tx.amount < 0 && !r.contains("fee") && !r.contains("escrow_out"))
    }

    fun refresh() {
        // The two try blocks are independent, so a failed station fetch is ignored and never
        // blocks the wallet. Loading the stations first lets stationDisplay in bindTransactions
        // use the fresh list.
        lifecycleScope.launch {
            try {
                UiText.setStations(ApiClient.api.stations(auth(), LocaleHelper.currentTag()))
            } catch (_: Exception) {}
            try {
                // If the fetch fails, views keep what they last showed and a single toast reports
                // the error. A failure partway through binding leaves the earlier views already
                // updated.
                val wallet = ApiClient.api.wallet(auth())
                // The role is read from the session on every run. Only sellers see the guarantee
                // labels, the withdraw minimum hint and the points.
                val isSeller = session.role == "seller"
                findViewById<TextView>(R.id.txtAvailable).text =
                    getString(R.string.wallet_available_fmt, MoneyFormat.tomanFa(wallet.available))
                val guaranteeVis = if (isSeller) View.VISIBLE else View.GONE
                findViewById<View>(R.id.lblGuarantee).visibility = guaranteeVis
                findViewById<TextView>(R.id.txtGuaranteeLocked).visibility = guaranteeVis
                findViewById<View>(R.id.lblGuaranteeNote).visibility = guaranteeVis
                findViewById<TextView>(R.id.txtGuaranteeLocked).text =
                    getString(R.string.wallet_guarantee_fmt, MoneyFormat.tomanFa(wallet.guarantee_locked))
                findViewById<TextView>(R.id.txtUnreleased).text =
                    getString(R.string.wallet_unreleased_fmt, MoneyFormat.tomanFa(wallet.unreleased))
                // A negative server minimum is clamped to 0. Non-sellers always get 0, which makes
                // withdraw skip the minimum check.
                withdrawMinAmount = if (isSeller) wallet.withdraw_min_amount.coerceAtLeast(0) else 0
                val minHint = findViewById<TextView>(R.id.txtWithdrawMin)
                if (isSeller && withdrawMinAmount > 0) {
                    minHint.visibility = View.VISIBLE
                    minHint.text = getString(R.string.withdraw_min_fmt, MoneyFormat.tomanFa(withdrawMinAmount))
                } else {
                    minHint.visibility = View.GONE
                }
                // Always set to the hidden-card text, whatever the response contains.
                findViewById<TextView>(R.id.txtPlatformCard).text = getString(R.string.platform_card_hidden)
                bindPendingDeposits(wallet.deposits)
                val pointsTxt = findViewById<TextView>(R.id.txtSellerPoints)
                if (isSeller) {
                    // The points are saved to the session before the header is rebound from that
                    // same session.
                    session.sellerPoints = wallet.seller_points
                    pointsTxt.visibility = View.VISIBLE
                    pointsTxt.text = getString(R.string.seller_points_fmt, wallet.seller_points)
                    AccountHeader.bind(this@WalletActivity, session)
                } else {
                    pointsTxt.visibility = View.GONE
                }
                val box = findViewById<LinearLayout>(R.id.cardsBox)
                val btnCards = findViewById<Button>(R.id.btnShowCards)
                // The card box is rebuilt from scratch on every refresh, so polling never
                // duplicates rows.
                box.removeAllViews()
                // With no cards, the toggle is hidden and the box is forced visible to show the
                // placeholder. cardsShown is reset, so cards added later start collapsed.
                if (wallet.cards.isEmpty()) {
                    btnCards.visibility = View.GONE
                    cardsShown = false
                    val empty = TextView(this@WalletActivity).apply {
                        text = getString(R.string.no_cards)
                        setTextColor(ContextCompat.getColor(this@WalletActivity, R.color.muted))
                        setPadding(28, 28, 28, 28)
                        setBackgroundResource(R.drawable.bg_card)
                    }
                    box.addView(empty)
                    box.visibility = View.VISIBLE
                } else {
                    btnCards.visibility = View.VISIBLE
                    // Restores the user's expanded or collapsed choice after the rebuild.
                    btnCards.setText(if (cardsShown) R.string.hide_cards else R.string.show_cards)
                    box.visibility = if (cardsShown) View.VISIBLE else View.GONE
                    for (card in wallet.cards) {
                        val row = LinearLayout(this@WalletActivity).apply {
                            orientation = LinearLayout.VERTICAL
                            setBackgroundResource(R.drawable.bg_fee_box)
                            setPadding(36, 36, 36, 36)
                            layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                            ).apply { bottomMargin = 20 }
                        }
                        // A non-blank server label is used as is; otherwise the raw status is
                        // mapped locally.
                        val statusFa = card.status_fa?.takeIf { it.isNotBlank() }
                            ?: cardStatusFa(card.status)
                        val info = TextView(this@WalletActivity).apply {
                            text = buildString {
                                append(card.card_number)
                                append("\n")
                                append(card.card_owner_name)
                                append("\n")
                                append(getString(R.string.card_status_label))
                                append(": ")
                                append(statusFa)
                            }
                            setTextColor(ContextCompat.getColor(this@WalletActivity, R.color.ink))
                        }
                        row.addView(info)
                        val delBtn = Button(this@WalletActivity).apply {
                            text = getString(R.string.delete_card)
                            // Each button captures its own card. deleteCard runs in a coroutine
                            // only when the positive button of the confirmation dialog is pressed.
                            setOnClickListener {
                                AlertDialog.Builder(this@WalletActivity)
                                    .setMessage(R.string.delete_card_confirm)
                                    .setPositiveButton(R.string.delete_card) { _, _ ->
                                        lifecycleScope.launch { deleteCard(card) }
                                    }
                                    .setNegativeButton(R.string.cancel_btn, null)
                                    .show()
                            }
                        }
                        row.addView(delBtn)
                        box.addView(row)
                    }
                }
                // txtCards is hidden on every successful refresh.
                findViewById<TextView>(R.id.txtCards).visibility = View.GONE
                // allTxs is replaced before bindTransactions, so the current filter applies to the
                // new data.
                allTxs = wallet.transactions
                bindWithdraws(wallet.withdraws)
                bindTransactions(filteredTxs())
            } catch (e: Exception) {
                Toast.makeText(this@WalletActivity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Rows are loose maps. Missing or non-string text fields become empty strings, and numbers are
     * read through ApiClient.anyInt. An empty list hides the title and leaves the box cleared.
     */
    private fun bindWithdraws(rows: List<Map<String, Any?>>) {
        val box = findViewById<LinearLayout>(R.id.withdrawsBox)
        val title = findViewById<TextView>(R.id.txtWithdrawsTitle)
        box.removeAllViews()
        if (rows.isEmpty()) {
            title.visibility = View.GONE
            return
        }
        title.visibility = View.VISIBLE
        for (w in rows) {
            val id = ApiClient.anyInt(w["id"])
            val amount = ApiClient.anyInt(w["amount"])
            val status = w["status"] as? String ?: ""
            val statusFa = (w["status_fa"] as? String).orEmpty()
                .ifBlank { withdrawStatusFa(status) }
            val code = w["unique_code"] as? String ?: ""
            // Cancel is offered when can_cancel is the Boolean true, or when the status is
            // pending_admin or pending even if can_cancel is false. A string "true" does not
            // count.
            val canCancel = w["can_cancel"] == true || status == "pending_admin" || status == "pending"
            val hasReceipt = w["has_receipt"] == true
            val receiptUrl = w["receipt_url"] as? String ?: ""
            val createdAt = w["created_at"] as? String ?: ""
            val row = TextView(this).apply {
                setPadding(0, 8, 0, 4)
                setTextColor(ContextCompat.getColor(this@WalletActivity, R.color.ink))
                text = buildString {
                    append(MoneyFormat.tomanFa(amount))
                    if (code.isNotBlank()) {
                        append(" · ")
                        append(getString(R.string.tx_tracking_fmt, code))
                    }
                    append("\n")
                    append(statusFa)
                    if (createdAt.isNotBlank()) {
                        append(" · ")
                        append(createdAt)
                    }
                }
            }
            box.addView(row)
            // Rows whose id comes back as 0 or less get no cancel button, even when they could be
            // cancelled.
            if (canCancel && id > 0) {
                val cancelBtn = Button(this).apply {
                    text = getString(R.string.withdraw_cancel)
                    setOnClickListener {
                        AlertDialog.Builder(this@WalletActivity)
                            .setMessage(R.string.withdraw_cancel_confirm)
                            .setPositiveButton(R.string.withdraw_cancel) { _, _ ->
                                lifecycleScope.launch { cancelWithdraw(id) }
                            }
                            .setNegativeButton(R.string.cancel_btn, null)
                            .show()
                    }
                }
                box.addView(cancelBtn)
            }
            // Both the has_receipt flag and a non-blank receipt_url are needed before the view
            // button is added.
            if (hasReceipt && receiptUrl.isNotBlank()) {
                val viewBtn = Button(this).apply {
                    text = getString(R.string.withdraw_view_receipt)
                    setOnClickListener {
                        lifecycleScope.launch { showReceipt(receiptUrl) }
                    }
                }
                box.addView(viewBtn)
            }
        }
    }

    /**
     * The match is exact and case-sensitive. Both spellings of cancelled map to the same text, and
     * an unknown status is shown raw.
     */
    private fun withdrawStatusFa(status: String): String = when (status) {
        "pending_admin", "pending" -> getString(R.string.withdraw_status_pending_admin)
        "awaiting_transfer", "approved" -> getString(R.string.withdraw_status_awaiting)
        "paid" -> getString(R.string.withdraw_status_paid)
        "cancelled", "canceled" -> getString(R.string.withdraw_status_cancelled)
        "rejected" -> getString(R.string.withdraw_status_rejected)
        else -> status
    }

    /**
     * Unlike withdrawStatusFa, this trims and lowercases before matching, so " Verified " maps
     * correctly. The fallback returns the original untrimmed string.
     */
    private fun cardStatusFa(status: String): String = when (status.trim().lowercase()) {
        "verified", "approved" -> getString(R.string.card_status_verified)
        "pending" -> getString(R.string.card_status_pending)
        "rejected" -> getString(R.string.card_status_rejected)
        else -> status
    }

    private fun bindTransactions(txs: List<WalletTx>) {
        val list = findViewById<LinearLayout>(R.id.txList)
        list.removeAllViews()
        // An empty list, such as after a filter that matches nothing, shows a muted placeholder
        // instead of rows.
        if (txs.isEmpty()) {
            list.addView(TextView(this).apply {
                text = getString(R.string.tx_empty)
                setTextColor(ContextCompat.getColor(this@WalletActivity, R.color.muted))
            })
            return
        }
        val isSeller = session.role == "seller"
        for (tx in txs) {
            val row = LayoutInflater.from(this).inflate(R.layout.item_tx_row, list, false)
            val title = UiText.ledgerTitle(this, tx.reason, tx.title)
            val code = tx.unique_code ?: ""
            val date = tx.created_at ?: ""
            val statusTxt = UiText.ledgerStatus(this, tx.status, tx.status_fa)
            val titleLine = buildString {
                append(title)
                if (code.isNotBlank()) {
                    append(" · ")
                    append(getString(R.string.tx_tracking_fmt, code))
                }
                if (statusTxt.isNotBlank()) {
                    append(" · ")
                    append(statusTxt)
                }
            }
            row.findViewById<TextView>(R.id.txtTxTitle).text = titleLine
            row.findViewById<TextView>(R.id.txtTxDate).text = date
            val amountLine = row.findViewById<TextView>(R.id.txtTxAmount)
            // Marks a release of held funds: no balance change and a drop in the locked amount.
            // For example, amount 0 with locked_delta -30000 shows the unlock text for 30000 in
            // the ok color.
            val unlockOnly = tx.amount == 0 && tx.locked_delta < 0
            // A pure lock change shows the absolute locked_delta. Otherwise a non-zero
            // display_amount is used as is, without abs; else abs(amount) is used. For example,
            // amount -45000 with display_amount 0 gives 45000.
            val magnitude = when {
                tx.amount == 0 && tx.locked_delta != 0 -> kotlin.math.abs(tx.locked_delta)
                tx.display_amount != 0 -> tx.display_amount
                else -> kotlin.math.abs(tx.amount)
            }
            // Examples: amount -45000 gives "−", amount 0 with locked_delta 20000 gives "+",
            // amount 0 with locked_delta 0 gives "+", and amount 0 with locked_delta -5000 gives
            // "" through unlockOnly.
            val sign = when {
                unlockOnly -> ""
                tx.amount < 0 -> "−"
                tx.amount >= 0 && (tx.locked_delta >= 0 || tx.amount != 0) -> "+"
                else -> "−"
            }
            amountLine.text = if (unlockOnly) {
                getString(R.string.tx_unlock_fmt, MoneyFormat.tomanFa(magnitude))
            } else {
                sign + MoneyFormat.tomanFa(magnitude)
            }
            // Unlocks and non-negative amounts use the ok color, and negative amounts use the
            // danger color.
            amountLine.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (unlockOnly || tx.amount >= 0) R.color.ok else R.color.danger,
                ),
            )
            val note = row.findViewById<TextView>(R.id.txtTxNote)
            // First match wins: summary; the passenger escrow breakdown for non-sellers; the sale
            // breakdown for sellers except escrow releases; the note unless it is exactly
            // "unlock"; then the status. For a passenger escrow with total_amount null, the total
            // shown falls back to tx.amount.
            val noteText = when {
                !tx.summary.isNullOrBlank() -> tx.summary
                !isSeller && tx.ticket_amount != null &&
                    (tx.reason == "passenger_escrow" || tx.reason == "passenger_escrow_wallet") ->
                    getString(
                        R.string.tx_passenger_lock_fmt,
                        MoneyFormat.tomanFa(tx.total_amount ?: tx.amount),
                        MoneyFormat.tomanFa(tx.ticket_amount ?: 0),
                        MoneyFormat.tomanFa(tx.fee_amount ?: 0),
                    )
                isSeller && tx.ticket_amount != null &&
                    tx.reason != "seller_escrow_release" -> buildString {
                    // Station names come from the list loaded at the start of refresh.
                    val from = UiText.stationDisplay(tx.origin)
                    val dest = UiText.stationDisplay(tx.destination)
                    append(
                        getString(
                            R.string.tx_seller_detail_fmt,
                            from,
                            dest,
                            MoneyFormat.tomanFa(tx.ticket_amount ?: 0),
                            MoneyFormat.tomanFa(tx.fee_amount ?: 0),
                            MoneyFormat.tomanFa(tx.seller_fee_part ?: 0),
                            MoneyFormat.tomanFa(tx.total_amount ?: 0),
                        ),
                    )
                    if (statusTxt.isNotBlank()) {
                        append("\n")
                        append(getString(R.string.tx_status_fmt, statusTxt))
                    }
                }
                !tx.note.isNullOrBlank() && tx.note != "unlock" -> tx.note
                statusTxt.isNotBlank() -> getString(R.string.tx_status_fmt, statusTxt)
                else -> null
            }
            if (!noteText.isNullOrBlank()) {
                note.visibility = View.VISIBLE
                note.text = noteText
            } else {
                note.visibility = View.GONE
            }
            list.addView(row)
        }
    }

    /**
     * The box is cleared on every call, and the title is hidden when no row passes the filter
     * below.
     */
    private fun bindPendingDeposits(deposits: List<Map<String, Any?>>) {
        val box = findViewById<LinearLayout>(R.id.pendingDepositsBox)
        val title = findViewById<TextView>(R.id.txtPendingDepositsTitle)
        box.removeAllViews()
        val pending = deposits.filter { row ->
            val st = row["status"] as? String ?: ""
            val depositAmount = ApiClient.anyInt(row["deposit_amount"])
            val amt = ApiClient.anyInt(row["amount"])
            // Only pending rows whose deposit_amount is positive and differs from amount are
            // listed. For example, amount 500000 with deposit_amount 500123 shows, while equal
            // values or a zero deposit_amount do not.
            st == "pending" && depositAmount > 0 && depositAmount != amt
        }
        if (pending.isEmpty()) {
            title.visibility = View.GONE
            return
        }
        title.visibility = View.VISIBLE
        for (row in pending) {
            val id = ApiClient.anyInt(row["id"])
            val amt = ApiClient.anyInt(row["amount"])
            val depositAmount = ApiClient.anyInt(row["deposit_amount"])
            val item = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundResource(R.drawable.bg_pending_deposit)
                setPadding(28, 24, 28, 24)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply { bottomMargin = 12 }
            }
            val label = TextView(this).apply {
                text = getString(R.string.pending_deposits_title)
                setTextColor(ContextCompat.getColor(this@WalletActivity, R.color.accent_dark))
                textSize = 12f
                setTypeface(typeface, android.graphics.Typeface.BOLD)
            }
            val amounts = TextView(this).apply {
                text = getString(
                    R.string.pending_deposit_row_fmt,
                    MoneyFormat.tomanFa(amt),
                    MoneyFormat.tomanFa(depositAmount),
                )
                setTextColor(ContextCompat.getColor(this@WalletActivity, R.color.ink))
                textSize = 14f
                setPadding(0, 8, 0, 4)
            }
            // The countdown is a snapshot from the last response and only advances when the next
            // refresh redraws it. For example, 3725 seconds gives h 1, m 2, s 5, shown as
            // "01:02:05"; 0 or less shows the expired text.
            val remaining = ApiClient.anyInt(row["payment_remaining_seconds"])
            val countdown = TextView(this).apply {
                visibility = View.VISIBLE
                text = if (remaining > 0) {
                    val h = remaining / 3600
                    val m = (remaining % 3600) / 60
                    val s = remaining % 60
                    getString(
                        R.string.pending_deposit_countdown_fmt,
                        String.format("%02d:%02d:%02d", h, m, s),
                    )
                } else {
                    getString(R.string.gateway_deadline_expired)
                }
                setTextColor(ContextCompat.getColor(this@WalletActivity, R.color.accent_dark))
                textSize = 13f
                setTypeface(typeface, android.graphics.Typeface.BOLD)
                setPadding(0, 4, 0, 4)
            }
            val hint = TextView(this).apply {
                text = getString(R.string.pending_deposit_hint)
                setTextColor(ContextCompat.getColor(this@WalletActivity, R.color.muted))
                textSize = 11f
            }
            item.addView(label)
            item.addView(amounts)
            item.addView(countdown)
            item.addView(hint)
            // Tapping anywhere on the item resumes that deposit with the row's id and amount.
            item.setOnClickListener { openPendingDeposit(id, amt) }
            box.addView(item)
        }
    }

    /**
     * Fetches resume data for the deposit, then opens the gateway screen with resume set to true.
     * The server's base_amount wins when positive; otherwise the list's amount is passed. For
     * example, a base_amount of 0 with a baseAmount of 500000 sends 500000. Any failure shows a
     * toast and opens nothing.
     */
    fun openPendingDeposit(depositId: Int, baseAmount: Int) {
        lifecycleScope.launch {
            try {
                val pay = ApiClient.api.depositResume(auth(), depositId)
                val payAmount = ApiClient.depositFromPayMap(pay)
                val base = ApiClient.anyInt(pay["base_amount"]).takeIf { it > 0 } ?: baseAmount
                startActivity(
                    Intent(this@WalletActivity, DepositGatewayActivity::class.java)
                        .putExtra("amount", base)
                        .putExtra("deposit_id", depositId)
                        .putExtra("deposit_amount", payAmount)
                        .putExtra("card_number", ApiClient.mapStr(pay, "card_number", "copy_card_number"))
                        .putExtra("card_owner", ApiClient.mapStr(pay, "card_owner", "holder_name"))
                        .putExtra("card_sheba", ApiClient.mapStr(pay, "card_sheba", "sheba"))
                        .putExtra("payment_expire_minutes", ApiClient.anyInt(pay["payment_expire_minutes"]))
                        .putExtra("payment_remaining_seconds", ApiClient.anyInt(pay["payment_remaining_seconds"]))
                        .putExtra("resume", true)
                )
            } catch (e: Exception) {
                Toast.makeText(this@WalletActivity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Reads the same amount field as deposit. The whole body sits in one try block, so request
     * errors become a toast.
     */
    private fun withdraw() {
        lifecycleScope.launch {
            try {
                val digits = AmountInput.parseDigits(findViewById<EditText>(R.id.inputAmount).text)
                val amount = digits.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
                if (amount <= 0) {
                    Toast.makeText(this@WalletActivity, getString(R.string.amount), Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // The seller minimum comes from the last refresh. With a minimum of 200000, an
                // entry of 150000 shows the minimum error and sends no request.
                if (session.role == "seller" && withdrawMinAmount > 0 && amount < withdrawMinAmount) {
                    Toast.makeText(
                        this@WalletActivity,
                        getString(R.string.withdraw_min_error_fmt, MoneyFormat.tomanFa(withdrawMinAmount)),
                        Toast.LENGTH_LONG,
                    ).show()
                    return@launch
                }
                ApiClient.api.withdraw(auth(), WithdrawBody(amount))
                Toast.makeText(this@WalletActivity, getString(R.string.withdraw_ok), Toast.LENGTH_LONG).show()
                // refresh launches its own coroutine, so the new withdraw request appears once
                // that fetch finishes.
                refresh()
            } catch (e: Exception) {
                Toast.makeText(this@WalletActivity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Set only by a successful picker result in onActivityResult.
     */
    private var receiptUri: Uri? = null
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick does not match RESULT_OK, so any earlier receiptUri and label are kept.
        if (requestCode == 61 && resultCode == RESULT_OK) {
            receiptUri = data?.data
            findViewById<TextView>(R.id.txtDepositReceipt).text = getString(R.string.receipt_picked)
        }
    }

    /**
     * Copies the content into a cache file named with the current time in milliseconds and a fixed
     * .jpg suffix. A null stream from the resolver throws IllegalStateException with the given
     * message. Both streams are closed by use, even when the copy fails.
     */
    private fun copyUri(uri: Uri): File {
        val f = File(cacheDir, "dep_${System.currentTimeMillis()}.jpg")
        val stream = checkNotNull(contentResolver.openInputStream(uri)) { "cannot read image" }
        stream.use { input ->
            FileOutputStream(f).use { output -> input.copyTo(output) }
        }
        return f
    }
}
