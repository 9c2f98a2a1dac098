package site.renvitor.trainticketmarket.data

import android.app.Activity
import android.content.Context
import org.json.JSONObject
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.util.JalaliDays
import site.renvitor.trainticketmarket.util.LocaleHelper
import site.renvitor.trainticketmarket.util.RajaWebQuotes
import site.renvitor.trainticketmarket.util.VpnDetect

/**
 * اول Alibaba از دستگاه؛ در صورت کم بودن نتایج، reserve/available با همان session WebView.
 */
object RajaLocalQuotes {
    data class Result(
        val ok: Boolean,
        val error: String? = null,
        val quotes: List<RajaQuote> = emptyList(),
        val source: String = "device-raja-direct",
    )

    suspend fun fetch(
        context: Context,
        origin: String,
        destination: String,
        goDate: String,
        originCode: Int?,
        destinationCode: Int?,
        adults: Int,
        children: Int,
        cabins: String,
        minPrice: Int,
        maxPrice: Int,
    ): Result {
        /**
         * A VPN block reason ends the search before any network call is made.
         */
        VpnDetect.blockReasonForRaja(context)?.let { return Result(false, it) }

        val originFa = origin.trim()
        val destFa = destination.trim()
        if (originFa.isBlank() || destFa.isBlank() || goDate.isBlank()) {
            return Result(false, context.getString(R.string.raja_need_route))
        }

        val jd = try {
            JalaliDays.parseJalali(goDate)
        } catch (_: Exception) {
            return Result(false, context.getString(R.string.raja_bad_date))
        }
        val (year, month, day) = jd
        val (gYear, gMonth, gDay) = JalaliDays.jalaliToGregorian(year, month, day)
        /**
         * The WebView request takes a zero-padded Gregorian date; the other sources keep the
         * Jalali string.
         */
        val goGreg = String.format("%04d-%02d-%02d", gYear, gMonth, gDay)

        /**
         * The code is resolved from the known-station table first, then by lookup, and only then
         * from the caller's code. A null here disables the WebView step and changes the final
         * error message.
         */
        val alibabaOrigin = knownStationCode(originFa)
            ?: resolveAlibabaCode(originFa)
            ?: originCode
        val alibabaDst = knownStationCode(destFa)
            ?: resolveAlibabaCode(destFa)
            ?: destinationCode

        var rows: List<RajaQuote> = emptyList()
        var serviceError: String? = null
        var serverQuotes: List<RajaQuote> = emptyList()
        var lastError: String? = null

        try {
            rows = mergeTrainRows(
                rows,
                searchAlibaba(originFa, destFa, goDate, adults, children, alibabaOrigin, alibabaDst),
            )
        } catch (e: QuoteServiceException) {
            serviceError = e.message
            lastError = e.message
        } catch (e: Exception) {
            lastError = e.message
        }

        /**
         * Fewer than 8 rows triggers the reserve/available call. It needs an Activity context and
         * both codes; otherwise it is silently skipped.
         */
        if (rows.size < 8) {
            val activity = context as? Activity
            if (activity != null && alibabaOrigin != null && alibabaDst != null) {
                try {
                    val j = RajaWebQuotes.fetchAvailableJson(activity, alibabaOrigin, alibabaDst, goGreg)
                    if (!j.isNullOrBlank()) {
                        val outTry = JSONObject(j)
                        // The first service error wins; later ones never overwrite it.
                        extractApiError(outTry)?.let { serviceError = serviceError ?: it }
                        rows = mergeTrainRows(rows, extractTrains(outTry))
                    }
                } catch (e: Exception) {
                    // Only the first failure message is kept, so the earliest source's error is
                    // the one reported.
                    if (lastError.isNullOrBlank()) lastError = e.message
                }
            }
        }

        if (rows.size < 8) {
            try {
                rows = mergeTrainRows(rows, searchRajaDirect(originFa, destFa, goDate))
            } catch (e: Exception) {
                if (lastError.isNullOrBlank()) lastError = e.message
            }
        }

        /**
         * The server is consulted below 10 rows, and only when a session token exists.
         */
        if (rows.size < 10) {
            try {
                val token = SessionStore(context).token
                if (token.isNotBlank()) {
                    val srv = ApiClient.api.rajaQuotes(
                        "Bearer $token",
                        originFa,
                        destFa,
                        goDate,
                        adults,
                        children,
                        cabins,
                        minPrice,
                        maxPrice,
                    )
                    if (srv.ok && srv.quotes.isNotEmpty()) {
                        serverQuotes = srv.quotes
                        if (rows.isEmpty()) {
                            // The server quotes are returned as-is when the device found nothing,
                            // skipping the cabin and price filtering below.
                            return Result(true, quotes = srv.quotes, source = "server-fallback")
                        }
                    }
                    // Auth-denied texts from the server are not surfaced, so a missing login does
                    // not mask device-side errors.
                    if (!srv.error.isNullOrBlank() && !looksLikeAuthDenied(srv.error)) {
                        serviceError = serviceError ?: srv.error
                        if (lastError.isNullOrBlank()) lastError = srv.error
                    }
                }
            } catch (e: Exception) {
                val message = e.message ?: ""
                if (!looksLikeAuthDenied(message) && lastError.isNullOrBlank()) {
                    lastError = message
                }
            }
        }

        if (rows.isEmpty() && serverQuotes.isNotEmpty()) {
            return Result(true, quotes = serverQuotes, source = "server-fallback")
        }

        if (rows.isEmpty()) {
            val serviceMessage = serviceError
            // Arabic-script messages are replaced by a generic text outside the Persian locale
            val message = if (!serviceMessage.isNullOrBlank()) {
                if (LocaleHelper.currentTag() != "fa" && serviceMessage.any { it >= '\u0600' && it < '\u0700' })
                    context.getString(R.string.raja_service_down)
                else
                    serviceMessage
            } else when {
                VpnDetect.isVpnActive(context) -> VpnDetect.turnOffMessage(context)
                alibabaOrigin != null && alibabaDst != null ->
                    if (!lastError.isNullOrBlank() && RajaLocalQuotes.looksLikeAuthDenied(lastError)) {
                        context.getString(R.string.raja_access_denied)
                    } else if (!lastError.isNullOrBlank() && RajaLocalQuotes.looksLikeSupplierOutage(lastError)) {
                        if (LocaleHelper.currentTag() != "fa" && lastError.any { it >= '\u0600' && it < '\u0700' })
                            context.getString(R.string.raja_service_down)
                        else
                            lastError
                    } else if (!lastError.isNullOrBlank()) {
                        // Only the Persian locale appends the raw error text to the generic
                        // message.
                        context.getString(R.string.raja_service_down) +
                            if (LocaleHelper.currentTag() == "fa") "\n(${lastError})" else ""
                    } else {
                        context.getString(R.string.raja_no_train, originFa, destFa, goDate)
                    }
                else ->
                    context.getString(R.string.raja_station_code_missing, originFa, destFa)
            }
            return Result(false, message)
        }

        /**
         * The cabins value is comma-separated, and blank entries are dropped, so "a, ,b" gives [a,
         * b].
         */
        val cabinKeys = cabins.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        var quotes = buildQuotes(rows, cabinKeys, minPrice, maxPrice)
        if (serverQuotes.isNotEmpty()) {
            // Server quotes are added only when their cabin|price pair is not already present.
            // Sorting happens only when this merge runs.
            val seen = quotes.map { "${it.cabin_key}|${it.price}" }.toMutableSet()
            for (q in serverQuotes) {
                val key = "${q.cabin_key}|${q.price}"
                if (seen.add(key)) quotes = quotes + q
            }
            quotes = quotes.sortedWith(compareBy({ it.cabin_key }, { it.price }))
        }
        /**
         * A zero or negative bound means no limit. This filter also covers the merged server
         * quotes.
         */
        quotes = quotes.filter { q ->
            (minPrice <= 0 || q.price >= minPrice) && (maxPrice <= 0 || q.price <= maxPrice)
        }

        if (quotes.isEmpty()) {
            // The "no private cabin" message applies only when "دربست" was requested with no
            // broader cabin key.
            val privateOnly = cabinKeys.any { it == "دربست" } &&
                cabinKeys.none { it in listOf("همه", "all", "4تخته", "6تخته", "سالنی") }
            return Result(
                false,
                if (privateOnly)
                    context.getString(R.string.raja_no_private)
                else
                    context.getString(R.string.raja_no_filter),
            )
        }

        return Result(true, quotes = quotes, source = "device-raja-direct")
    }
}
