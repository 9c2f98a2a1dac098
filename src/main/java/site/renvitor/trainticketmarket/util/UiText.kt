/*
 * Resolves station names between their Persian form and a display name, and turns raw server
 * values into localized UI text: cabin types, money amounts, ledger titles and statuses.
 * setStations must run first to fill two lookup maps; until then the station lookups find nothing
 * and return their input unchanged. Every station key passes through norm on both insert and
 * lookup, so Arabic and Persian letter variants match. Localized strings come from the passed
 * Context, while the language choice comes from LocaleHelper.currentTag.
 */
package site.renvitor.trainticketmarket.util

import android.content.Context
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.StationOut

/**
 * نمایش نام پویای ایستگاه‌ها بر اساس زبان (fa/en): نگاشت نام فارسی به عنوان کلید.
 * همچنین قالب‌بندی عدد/پول، نوع کوپه و عنوان/وضعیت تراکنش‌ها.
 */
object UiText {

    /**
     * Keyed by normalized Persian or display name and valued with the display name; setStations
     * replaces the whole map rather than mutating it.
     */
    @Volatile private var stationsByFa: Map<String, String> = emptyMap()
    /**
     * Keyed the same way but valued with the Persian name, so either spelling resolves back to
     * Persian.
     */
    @Volatile private var stationsByAny: Map<String, String> = emptyMap()

    /**
     * Builds both maps fresh and swaps them in only at the end. Example: name_fa F and name L give
     * byFa F→L, L→L and byAny F→F, L→F. A null name_fa makes the Persian form equal name; a blank
     * name makes the display form equal the Persian one. A later station overwrites an earlier one
     * with the same normalized key.
     */
    fun setStations(stations: List<StationOut>) {
        val map = LinkedHashMap<String, String>()
        val anyMap = LinkedHashMap<String, String>()
        for (s in stations) {
            val fa = (s.name_fa ?: s.name).trim()
            val displayLatin = s.name.trim().ifBlank { fa }
            if (fa.isNotBlank()) {
                map[norm(fa)] = displayLatin
                anyMap[norm(fa)] = fa
            }
            if (displayLatin.isNotBlank()) {
                anyMap[norm(displayLatin)] = fa.ifBlank { displayLatin }
                map[norm(displayLatin)] = displayLatin
            }
        }
        // The two fields are written one after the other, so another thread may briefly see the
        // new stationsByFa alongside the old stationsByAny.
        stationsByFa = map
        stationsByAny = anyMap
    }

    /** نام ایستگاه برای نمایش بر اساس زبان UI؛ fallback همان مقدار input. */
    fun stationDisplay(stored: String?): String {
        val s = stored?.trim().orEmpty()
        // Blank or null input shows a dash, unlike stationFa, which returns an empty string.
        if (s.isBlank()) return "—"
        // اگر ورودی فارسی باشد و در map بود، نسخه انگلیسی را بده
        return stationsByFa[norm(s)] ?: s
    }

    /** نام ایستگاه فارسی از ورودی (FA یا EN). */
    fun stationFa(storedOrLocal: String?): String {
        val s = storedOrLocal?.trim().orEmpty()
        if (s.isBlank()) return ""
        // اگر ورودی fa بود که در keys بود، همون
        return stationsByAny[norm(s)] ?: s
    }

    /** نام محلی ایستگاه برای یک نام فارسی؛ در غیر این صورت همان ورودی. */
    fun defaultStationLocal(faName: String): String {
        // Uses the same map as stationDisplay, but an unknown name comes back untrimmed.
        return stationsByFa[norm(faName)] ?: faName
    }

    fun cabinDisplay(ctx: Context, raw: String?): String {
        val s0 = raw?.trim().orEmpty()
        if (s0.isBlank()) return "—"
        // Persian digits become ASCII and whitespace runs collapse to one space, so the needles
        // below need only ASCII digits and single spaces.
        val normalizedDigits = s0
            .replace('۰', '0').replace('۱', '1').replace('۲', '2').replace('۳', '3').replace('۴', '4')
            .replace('۵', '5').replace('۶', '6').replace('۷', '7').replace('۸', '8').replace('۹', '9')
            .replace(Regex("\\s+"), " ")
            .trim()
        // "همه" or "all" maps to the localized all-prices label.
        if (normalizedDigits.contains("همه") || normalizedDigits.equals("all", ignoreCase = true)) {
            return ctx.getString(R.string.cabin_all_list_label)
        }
        var k = normalizedDigits
        // Needles are tried in order, and each replaces every occurrence in the running text, so a
        // longer phrase is listed before its shorter part. For example, "کوپه 2 تخته" becomes the
        // cabin2 label whole rather than leaving its prefix behind after "2 تخته" matched first.
        // Text matching no needle is returned as normalized.
        val pairs = listOf(
            "کوپه دربست" to R.string.cabin_private,
            "دربست" to R.string.cabin_private,
            "کوپه 2 تخته" to R.string.cabin2,
            "2 تخته" to R.string.cabin2,
            "2تخته" to R.string.cabin2,
            "کوپه 4 تخته" to R.string.cabin4,
            "4 تخته" to R.string.cabin4,
            "4تخته" to R.string.cabin4,
            "4نفره" to R.string.cabin4,
            "کوپه 6 تخته" to R.string.cabin6,
            "6 تخته" to R.string.cabin6,
            "6تخته" to R.string.cabin6,
            "سالنی (ردیفه\u200cای)" to R.string.cabin_hall_row,
            "سالنی" to R.string.cabin_hall,
            "همه قیمت\u200cها" to R.string.cabin_all,
            "همه قیمت ها" to R.string.cabin_all,
        )
        for ((needle, resId) in pairs) {
            if (k.contains(needle)) k = k.replace(needle, ctx.getString(resId))
        }
        return k
    }

    fun quoteLabel(ctx: Context, cabinKey: String?, label: String?): String {
        // Only Persian 2, 4 and 6 are mapped and plain spaces removed, so "۴ تخته" becomes "4تخته"
        // and matches exactly; any other key yields an empty string.
        val c = cabinKey?.trim().orEmpty().replace('۲', '2').replace('۴', '4').replace('۶', '6').replace(" ", "")
        val fromKey = when (c) {
            "2تخته" -> ctx.getString(R.string.cabin2)
            "4نفره" -> ctx.getString(R.string.cabin4)
            "4تخته" -> ctx.getString(R.string.cabin4)
            "6تخته" -> ctx.getString(R.string.cabin6)
            "سالنی" -> ctx.getString(R.string.cabin_hall)
            "دربست" -> ctx.getString(R.string.cabin_private)
            "همه" -> ctx.getString(R.string.cabin_all)
            else -> ""
        }
        if (fromKey.isNotBlank()) return fromKey
        // Without a known key, the free-text label, or the key itself when label is null, goes
        // through cabinDisplay's substring replacement.
        return cabinDisplay(ctx, label ?: cabinKey)
    }

    /**
     * Formats with US symbols and comma grouping, e.g. 1250000 gives "1,250,000". Only the tag
     * "en" keeps Latin digits; every other tag maps each digit to its Persian form, while commas
     * and a minus sign pass through.
     */
    fun money(amount: Int): String {
        val tag = LocaleHelper.currentTag()
        val symbols = DecimalFormatSymbols(Locale.US).apply { groupingSeparator = ',' }
        val latin = DecimalFormat("#,###", symbols).format(amount)
        if (tag == "en") return latin
        val persian = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
        return buildString {
            latin.forEach { c ->
                val d = c.digitToIntOrNull(10)
                append(if (d == null) c else persian[d])
            }
        }
    }

    /**
     * Inserts the formatted amount into the rial format string, so its digits follow the same
     * language rule as money.
     */
    fun moneyWithUnit(ctx: Context, amount: Int): String =
        ctx.getString(R.string.amount_rial_fmt, money(amount))

    fun paxMeta(ctx: Context, date: String, pax: Int): String =
        ctx.getString(R.string.row_meta_fmt, date, pax)

    /**
     * عنوان محلی تراکنش بر اساس reason؛ در غیر این صورت عنوان سرور.
     * در زبان غیر فارسی، عنوان سرورِ دارای حروف فارسی با عنوان پیش‌فرض جایگزین می‌شود.
     */
    fun ledgerTitle(ctx: Context, reason: String?, fallbackTitle: String?): String {
        // The reason must match exactly after trimming; matching is case-sensitive, and several
        // server reasons share one label.
        val r = reason?.trim().orEmpty()
        val resId = when (r) {
            "deposit", "wallet_deposit", "deposit_in" -> R.string.tx_reason_deposit
            "withdraw_hold" -> R.string.tx_reason_withdraw
            "withdraw_lock" -> R.string.tx_reason_withdraw
            "withdraw_paid" -> R.string.tx_reason_withdraw_paid
            "withdraw_reject", "withdraw_unlock" -> R.string.tx_reason_withdraw
            "withdraw" -> R.string.tx_reason_withdraw
            "fail_penalty", "seller_fail_penalty" -> R.string.tx_reason_penalty
            "seller_payout_out" -> R.string.tx_reason_seller_payout_out
            "seller_payout_in" -> R.string.tx_reason_seller_payout
            "seller_payout_pending" -> R.string.tx_reason_seller_payout_pending
            "seller_guarantee_lock", "seller_guarantee" -> R.string.tx_reason_guarantee
            "seller_guarantee_unlock" -> R.string.tx_reason_guarantee_release
            "passenger_escrow" -> R.string.tx_reason_lock
            "passenger_escrow_wallet" -> R.string.tx_reason_wallet_pay
            "passenger_escrow_restore", "refund" -> R.string.tx_reason_refund
            "flex_price_adjust", "flex_price_refund" -> R.string.tx_reason_flex_refund
            "withdraw_out" -> R.string.tx_reason_withdraw
            "ticket_lock", "escrow_lock", "payment_lock" -> R.string.tx_reason_lock
            "ticket_unlock", "escrow_unlock", "release" -> R.string.tx_reason_unlock
            "admin_tx_unlock" -> R.string.tx_reason_admin_tx
            "seller_escrow_release" -> R.string.tx_reason_unlock
            "guarantee_lock" -> R.string.tx_reason_guarantee
            "guarantee_release" -> R.string.tx_reason_guarantee_release
            "platform_fee", "platform_fee_capture", "fee" -> R.string.tx_reason_fee
            "platform_fee_unlock" -> R.string.tx_reason_fee_unlock
            "seller_guarantee_penalty", "penalty" -> R.string.tx_reason_penalty
            "seller_reject_clawback" -> R.string.tx_reason_clawback
            "admin_unlock_except_guarantee" -> R.string.tx_reason_admin_unlock
            "contest_prize" -> R.string.tx_reason_contest_prize
            else -> 0
        }
        if (resId != 0) return ctx.getString(resId)
        val fb = fallbackTitle?.trim().orEmpty()
        // Characters in U+0600–U+06FF mark the server title as Arabic-script text, which a UI in
        // any language other than Persian replaces with the default title; e.g. tag "en" with a
        // Persian title returns tx_default.
        if (LocaleHelper.currentTag() != "fa" && fb.any { it.code in 0x0600..0x06FF }) {
            return ctx.getString(R.string.tx_default)
        }
        return fb.ifBlank { ctx.getString(R.string.tx_default) }
    }

    /** وضعیت محلی تراکنش؛ در غیر این صورت در زبان فارسی مقدار فارسی سرور، وگرنه رشتهٔ خالی. */
    fun ledgerStatus(ctx: Context, status: String?, statusFa: String?): String {
        // The status is lowercased, so "Paid" and "paid" match alike, unlike the reasons in
        // ledgerTitle.
        val s = status?.trim().orEmpty().lowercase(Locale.ROOT)
        val resId = when (s) {
            "confirmed", "locked" -> R.string.tx_status_confirmed
            "blocked" -> R.string.tx_status_blocked
            "released", "done", "approved", "completed" -> R.string.tx_status_released
            "rejected", "failed" -> R.string.tx_status_rejected
            "awaiting_transfer" -> R.string.withdraw_status_awaiting
            "cancelled", "canceled" -> R.string.withdraw_status_cancelled
            "pending_admin" -> R.string.withdraw_status_pending_admin
            "paid" -> R.string.withdraw_status_paid
            "pending" -> R.string.tx_status_pending
            else -> 0
        }
        if (resId != 0) return ctx.getString(resId)
        // For unknown statuses only the Persian UI shows the server's Persian text; other
        // languages get an empty string.
        if (LocaleHelper.currentTag() == "fa") {
            return statusFa.orEmpty()
        }
        return ""
    }

    /**
     * Maps Arabic yeh and kaf to their Persian forms and trims, so the same name typed on an
     * Arabic or a Persian keyboard gives the same key.
     */
    private fun norm(s: String): String {
        return s
            .replace("\u064A", "\u06CC")
            .replace("\u0643", "\u06A9")
            .trim()
    }
}
