/*
 * Collects train fares for a route on a Jalali date by trying several sources in turn, and turns
 * them into per-cabin price quotes. fetch resolves station codes, then queries the Alibaba
 * availability endpoint with polling. If it has fewer than 8 rows it adds the WebView-backed
 * available JSON and the direct raja endpoints, and below 10 rows it adds the app server's quote
 * endpoint. Rows from every device source go through extractTrains, expandItem and normTrain into
 * TrainRow, and mergeTrainRows de-duplicates them on price, cabin type, wagon name and departure.
 * buildQuotes then sorts rows into cabin buckets, derives whole-compartment prices, applies the
 * cabin and price filters and drops salon outliers; error texts are carried along and become the
 * user message when nothing is found.
 */
package site.renvitor.trainticketmarket.data

import android.app.Activity
import android.content.Context
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.util.IranDirectHttp
import site.renvitor.trainticketmarket.util.JalaliDays
import site.renvitor.trainticketmarket.util.LocaleHelper
import site.renvitor.trainticketmarket.util.RajaWebQuotes
import site.renvitor.trainticketmarket.util.VpnDetect

/**
 * اول Alibaba از دستگاه؛ در صورت کم بودن نتایج، reserve/available با همان session WebView.
 */
object RajaLocalQuotes {

    /**
     * Mobile Chrome user-agent string sent in every header map this object builds, for both the
     * Alibaba and raja hosts.
     */
    private const val UA =
        "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"

    /**
     * When ok is false, error carries the user-facing message and quotes stays empty. source is
     * "server-fallback" when the quotes came only from the app server, and "device-raja-direct"
     * otherwise.
     */
    data class Result(
        val ok: Boolean,
        val error: String? = null,
        val quotes: List<RajaQuote> = emptyList(),
        val source: String = "device-raja-direct",
    )

    /**
     * Must be called from a coroutine. Station lookups and HTTP searches switch to Dispatchers.IO,
     * while RajaWebQuotes.fetchAvailableJson is called on the caller's context because it needs
     * the Activity.
     */
    suspend fun fetch(
        context: Context,
        origin: String,
        destination: String,
        goDate: String,
        adults: Int,
        children: Int,
        originCode: Int?,
        destinationCode: Int?,
        cabins: String,
        minPrice: Int,
        maxPrice: Int,
    ): Result {
        /**
         * A VPN block reason ends the call before any parsing or network work.
         */
        VpnDetect.blockReasonForRaja(context)?.let { return Result(false, it) }

        val originFa = origin.trim()
        val destFa = destination.trim()
        if (originFa.isBlank() || destFa.isBlank() || goDate.isBlank()) {
            return Result(false, context.getString(R.string.raja_need_route))
        }

        /**
         * A goDate that JalaliDays cannot parse returns the bad-date message. The Gregorian form
         * goGreg built below is used only by the WebView step.
         */
        val (year, month, day) = try {
            JalaliDays.parseJalali(goDate)
        } catch (_: Exception) {
            return Result(false, context.getString(R.string.raja_bad_date))
        }
        val (gYear, gMonth, gDay) = JalaliDays.jalaliToGregorian(year, month, day)
        val goGreg = String.format(Locale.US, "%04d-%02d-%02d", gYear, gMonth, gDay)

        /**
         * Code precedence: the built-in table first, then a station-list lookup on IO, then the
         * caller's code. A null here, for either end, later selects the station-code-missing
         * message and skips the WebView step.
         */
        val alibabaOrigin = knownStationCode(originFa)
            ?: withContext(Dispatchers.IO) { resolveAlibabaCode(originFa) }
            ?: originCode
        val alibabaDst = knownStationCode(destFa)
            ?: withContext(Dispatchers.IO) { resolveAlibabaCode(destFa) }
            ?: destinationCode

        /**
         * serviceError keeps the first text reported by a service itself (a QuoteServiceException
         * or an API error field). lastError keeps the first failure text of any kind, and both
         * feed the final error message.
         */
        var rows: List<TrainRow> = emptyList()
        var serviceError: String? = null
        var serverQuotes: List<RajaQuote> = emptyList()
        var lastError: String? = null

        /**
         * A QuoteServiceException counts as a service message; any other exception, such as a
         * parse failure, only fills lastError.
         */
        try {
            rows = mergeTrainRows(
                rows,
                withContext(Dispatchers.IO) { searchAlibaba(originFa, destFa, goDate, adults, children, alibabaOrigin, alibabaDst) },
            )
        } catch (e: QuoteServiceException) {
            serviceError = e.message
            lastError = e.message
        } catch (e: Exception) {
            lastError = e.message
        }

        /**
         * The WebView path runs only when fewer than 8 rows exist, the context really is an
         * Activity and both codes are known. An API error found in its JSON does not replace an
         * earlier serviceError.
         */
        if (rows.size < 8) {
            val activity = context as? Activity
            if (activity != null && alibabaOrigin != null && alibabaDst != null) {
                try {
                    val availableJson = RajaWebQuotes.fetchAvailableJson(activity, alibabaOrigin, alibabaDst, goGreg)
                    if (!availableJson.isNullOrBlank()) {
                        val available = JSONObject(availableJson)
                        extractApiError(available)?.let { serviceError = serviceError ?: it }
                        rows = mergeTrainRows(rows, extractTrains(available))
                    }
                } catch (e: Exception) {
                    if (lastError.isNullOrBlank()) lastError = e.message
                }
            }
        }

        /**
         * The direct raja search still runs when fewer than 8 rows exist after the WebView step.
         * Its failures only set lastError if nothing set it before.
         */
        if (rows.size < 8) {
            try {
                rows = mergeTrainRows(rows, withContext(Dispatchers.IO) { searchRajaDirect(originFa, destFa, goDate) })
            } catch (e: Exception) {
                if (lastError.isNullOrBlank()) lastError = e.message
            }
        }

        /**
         * The server is asked only below 10 rows and only with a stored token. If the device
         * produced no rows, its quotes are returned at once; otherwise they are merged after
         * buildQuotes. Auth-denied texts are ignored, so a missing role does not hide another
         * error.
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
                            return Result(true, quotes = srv.quotes, source = "server-fallback")
                        }
                    }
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

        /**
         * Message choice when nothing was found: a service message wins, then an active VPN. With
         * both codes known, the choice falls to auth denial, a supplier outage text, any other
         * error (raw text appended only in the Persian locale) or a no-train message. Without both
         * codes the station-code message is shown.
         */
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
         * Example: cabins "2تخته, سالنی," gives ["2تخته", "سالنی"]; trailing commas and blank
         * entries are dropped.
         */
        val cabinKeys = cabins.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        var quotes = buildQuotes(rows, cabinKeys, minPrice, maxPrice)
        /**
         * A server quote is added only when its cabin_key and price pair is new. The merged list
         * is then re-sorted by cabin key and then price, so the price-first order from buildQuotes
         * is not kept in this case.
         */
        if (serverQuotes.isNotEmpty()) {
            val seen = quotes.map { "${it.cabin_key}|${it.price}" }.toMutableSet()
            for (q in serverQuotes) {
                val key = "${q.cabin_key}|${q.price}"
                if (seen.add(key)) quotes = quotes + q
            }
            quotes = quotes.sortedWith(compareBy({ it.cabin_key }, { it.price }))
        }
        /**
         * The price bounds are applied again to the merged list, so server quotes are also held to
         * them; a bound of zero or less is switched off.
         */
        quotes = quotes.filter { q ->
            (minPrice <= 0 || q.price >= minPrice) && (maxPrice <= 0 || q.price <= maxPrice)
        }

        if (quotes.isEmpty()) {
            // privateOnly is true when "دربست" is requested alone, without "all" or a berth or
            // salon cabin, and it selects the dedicated no-private-compartment message.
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

    /**
     * One normalized fare row. price is the positive value read by money. departure holds HH:mm
     * when the source gave an ISO-style date-time, otherwise the raw text. isCompartment and
     * exclusive are already false when salon wording was found.
     */
    internal data class TrainRow(
        val price: Int,
        val cabinType: String,
        val wagonName: String,
        val wagonType: String,
        val seatType: String,
        val wagonClass: String,
        val isCompartment: Boolean,
        val compartmentCapacity: Int,
        val exclusive: Boolean,
        val company: String,
        val departure: String,
    )

    internal fun knownStationCode(name: String): Int? {
        /**
         * Arabic yeh and kaf are mapped to the Persian letters first. An exact name hit wins;
         * otherwise the first table entry (in listed order) that contains the input, or is
         * contained in it, supplies the code.
         */
        val n = name.replace("ي", "ی").replace("ك", "ک").trim()
        val map = mapOf(
            "تهران" to 1, "مشهد" to 191, "اصفهان" to 21, "شیراز" to 255,
            "تبریز" to 55, "اهواز" to 25, "یزد" to 219, "کرمان" to 167,
            "قم" to 161, "کرج" to 165, "ساری" to 100, "رشت" to 451,
            "همدان" to 117, "اراک" to 14, "بندرعباس" to 37, "کرمانشاه" to 195,
            "ارومیه" to 448, "قزوین" to 160, "سمنان" to 116, "گرگان" to 175,
            "زنجان" to 97, "زاهدان" to 259,
        )
        map[n]?.let { return it }
        return map.entries.firstOrNull { n.contains(it.key) || it.key.contains(n) }?.value
    }

    // ─── علی‌بابا API ─────────────────────────────
    internal fun resolveAlibabaCode(name: String): Int? = try {
        // The whole station list is downloaded on each call. Any exception yields null, and so
        // does a code that is not numeric, because the value is converted with toString and
        // toIntOrNull.
        val stations = fetchAlibabaStations()
        val st = matchStation(stations, name)
        stationCode(st)?.toString()?.toIntOrNull()
    } catch (_: Exception) {
        null
    }

    private fun fetchAlibabaStations(): List<JSONObject> {
        // The v1 URL is tried before v2. Each response may hold the array under result,
        // result.stations, data or stations. The first non-empty list wins and getJson's error
        // text is discarded, so failures end as an empty list.
        val urls = listOf(
            "https://ws.alibaba.ir/api/v1/train/stations",
            "https://ws.alibaba.ir/api/v2/train/stations",
        )
        val headers = mapOf(
            "User-Agent" to UA,
            "Accept" to "application/json",
            "Origin" to "https://www.alibaba.ir",
            "Referer" to "https://www.alibaba.ir/train",
        )
        for (url in urls) {
            val (obj, _) = getJson(url, headers)
            if (obj == null) continue
            val arr = obj.optJSONArray("result")
                ?: obj.optJSONObject("result")?.optJSONArray("stations")
                ?: obj.optJSONArray("data")
                ?: obj.optJSONArray("stations")
                ?: continue
            val list = ArrayList<JSONObject>()
            for (i in 0 until arr.length()) {
                arr.optJSONObject(i)?.let { list.add(it) }
            }
            if (list.isNotEmpty()) return list
        }
        return emptyList()
    }

    private fun matchStation(stations: List<JSONObject>, name: String): JSONObject? {
        // Stations are scanned in list order and each station's name keys in the order listed.
        // Equality or containment in either direction matches, so the first partial hit wins over
        // a later exact one.
        val n = name.replace("ي", "ی").replace("ك", "ک").trim()
        if (n.isEmpty()) return null
        for (st in stations) {
            for (key in listOf("name", "Name", "title", "persianName", "nameFa", "name_fa", "displayName")) {
                val s = st.optString(key, "")
                if (s.isBlank()) continue
                val clean = s.replace("ي", "ی").replace("ك", "ک")
                if (n == clean || clean.contains(n) || n.contains(clean)) return st
            }
        }
        return null
    }

    private fun stationCode(s: JSONObject?): Any? {
        // The first present, non-null key's raw value is returned as-is, which may be a number or
        // a string.
        if (s == null) return null
        for (k in listOf("code", "Code", "id", "Id", "stationCode", "domainCode")) {
            if (s.has(k) && !s.isNull(k)) return s.get(k)
        }
        return null
    }

    /**
     * Blocks the calling thread: after one POST it may poll up to 36 times with a 550 ms sleep,
     * about 20 seconds. It is run under Dispatchers.IO by fetch. Explicit codes win over
     * station-list codes, and the plain name is the last resort.
     */
    internal fun searchAlibaba(
        origin: String,
        destination: String,
        goDate: String,
        adults: Int,
        children: Int,
        originCode: Int?,
        destinationCode: Int?,
    ): List<TrainRow> {
        val (jy, jm, jd) = JalaliDays.parseJalali(goDate)
        val (gy, gm, gd) = JalaliDays.jalaliToGregorian(jy, jm, jd)
        val gregorian = "%04d-%02d-%02d".format(Locale.US, gy, gm, gd)

        val stations = fetchAlibabaStations()
        val orig = matchStation(stations, origin)
        val dest = matchStation(stations, destination)
        val origRef = originCode ?: stationCode(orig) ?: origin
        val destRef = destinationCode ?: stationCode(dest) ?: destination

        val headers = mapOf(
            "User-Agent" to UA,
            "Accept" to "application/json, text/plain, */*",
            "Accept-Language" to "fa-IR,fa;q=0.9",
            "Origin" to "https://www.alibaba.ir",
            "Referer" to "https://www.alibaba.ir/train",
            "Content-Type" to "application/json",
        )
        // A reference whose text parses as an integer is sent as a number; otherwise the raw
        // value, such as a station name, is sent.
        val body = JSONObject()
            .put("origin", origRef.toString().toIntOrNull() ?: origRef)
            .put("destination", destRef.toString().toIntOrNull() ?: destRef)
            .put("departureDate", gregorian)
            .put("passengerCount", 1)
            .put("adult", 1)
            .put("child", 0)
            .put("infant", 0)

        val (first, firstErr) = postJson(
            "https://ws.alibaba.ir/api/v2/train/available",
            body.toString(),
            headers,
        )
        // With no parsed body, any error text, network failures included, becomes a
        // QuoteServiceException, so fetch shows it as a service message.
        if (first == null) {
            if (!firstErr.isNullOrBlank()) throw QuoteServiceException(firstErr)
            return emptyList()
        }
        // Even with a parsed body, an error text that reads like a supplier outage aborts the
        // search.
        if (!firstErr.isNullOrBlank() && looksLikeSupplierOutage(firstErr)) {
            throw QuoteServiceException(firstErr)
        }

        var aggregate = extractTrains(first)
        val result = first.optJSONObject("result") ?: first
        // requestId is taken from result first and then from the top level. Without one, no
        // polling is possible, so an API error is thrown or the first-page rows are returned.
        var reqId = result.optString("requestId").ifBlank { first.optString("requestId") }
        if (reqId.isBlank()) {
            val err = extractApiError(first)
            if (err != null) throw QuoteServiceException(err)
            return aggregate
        }

        // A search already marked complete with rows needs no polling.
        val isCompleted = result.optBoolean("isCompleted", false)
        if (isCompleted && aggregate.isNotEmpty()) return aggregate

        var lastPollError: String? = null
        // Each poll merges new rows into aggregate. A missing page only records its error and
        // tries again. Polling stops when the search is complete or success is false, throwing the
        // API error only if no rows were gathered.
        repeat(36) {
            Thread.sleep(550)
            val (page, pageErr) = getJson("https://ws.alibaba.ir/api/v2/train/available/$reqId", headers)
            if (page == null) {
                if (pageErr != null) lastPollError = pageErr
                return@repeat
            }
            if (!pageErr.isNullOrBlank()) {
                lastPollError = pageErr
                if (looksLikeSupplierOutage(pageErr)) throw QuoteServiceException(pageErr)
            }
            val pageResult = page.optJSONObject("result") ?: page
            aggregate = mergeTrainRows(aggregate, extractTrains(pageResult))
            val done = pageResult.optBoolean("isCompleted", false)
            val ok = page.optBoolean("success", false)
            if (done || !ok) {
                if (aggregate.isEmpty()) {
                    extractApiError(page)?.let { throw QuoteServiceException(it) }
                }
                return aggregate
            }
        }
        // After 36 polls without completion, gathered rows win over any recorded poll error.
        if (aggregate.isNotEmpty()) return aggregate
        val pollErr = lastPollError
        if (!pollErr.isNullOrBlank()) throw QuoteServiceException(pollErr)
        return emptyList()
    }

    internal fun searchRajaDirect(origin: String, destination: String, goDate: String): List<TrainRow> {
        val (jy, jm, jd) = JalaliDays.parseJalali(goDate)
        // The raja endpoints get the Jalali date, zero-padded with slashes, for example
        // 1403/01/05.
        val moveDate = "%04d/%02d/%02d".format(Locale.US, jy, jm, jd)
        val bodies = listOf(
            JSONObject()
                .put("From", origin)
                .put("To", destination)
                .put("MoveDate", moveDate)
                .put("PassengerCount", 1),
            JSONObject()
                .put("origin", origin)
                .put("destination", destination)
                .put("date", moveDate),
        )
        val endpoints = listOf(
            "https://hostservice.raja.ir/Api/TrainAvailability/GetAvailability",
            "https://www.raja.ir/api/train/available",
        )
        val headers = mapOf(
            "User-Agent" to UA,
            "Accept" to "application/json, text/plain, */*",
            "Accept-Language" to "fa-IR,fa;q=0.9",
            "Content-Type" to "application/json",
        )
        // The endpoint and body combinations are tried in order (two endpoints times two body
        // shapes), and the first that yields any row wins. Error texts are discarded, so total
        // failure returns an empty list rather than throwing.
        for (url in endpoints) {
            for (body in bodies) {
                val (obj, _) = postJson(url, body.toString(), headers)
                if (obj == null) continue
                // The first key present decides the data node. The array is either that node
                // itself or its Trains or trains field.
                val data = when {
                    obj.has("Data") -> obj.opt("Data")
                    obj.has("data") -> obj.opt("data")
                    obj.has("result") -> obj.opt("result")
                    obj.has("trains") -> obj.opt("trains")
                    else -> null
                }
                val arr = when (data) {
                    is JSONArray -> data
                    is JSONObject -> data.optJSONArray("Trains") ?: data.optJSONArray("trains")
                    else -> null
                } ?: continue

                val out = ArrayList<TrainRow>()
                for (i in 0 until arr.length()) {
                    val o = arr.optJSONObject(i) ?: continue
                    out.addAll(expandItem(o))
                }
                if (out.isNotEmpty()) return out
            }
        }
        return emptyList()
    }

    internal fun extractTrains(payload: Any?): List<TrainRow> {
        // Anything other than a JSONObject gives an empty list. Rows are kept in discovery order,
        // and rows with a price of zero or less are dropped.
        if (payload !is JSONObject) return emptyList()
        val raw = ArrayList<TrainRow>()
        collectTrainNodes(payload, raw)
        // حذف تکراری بر اساس قیمت/نوع کابین/نام واگن/ساعت حرکت
        val seen = LinkedHashSet<String>()
        val out = ArrayList<TrainRow>()
        for (t in raw) {
            if (t.price <= 0) continue
            val k = "${t.price}|${t.cabinType}|${t.wagonName}|${t.departure}"
            if (seen.add(k)) out.add(t)
        }
        return out
    }

    /**
     * Rows of a come first and rows of b are appended when their key is new. Duplicates already
     * inside a are left alone, and when one side is empty the other list object is returned
     * unchanged.
     */
    internal fun mergeTrainRows(a: List<TrainRow>, b: List<TrainRow>): List<TrainRow> {
        if (a.isEmpty()) return b
        if (b.isEmpty()) return a
        val seen = a.map { "${it.price}|${it.cabinType}|${it.wagonName}|${it.departure}" }.toMutableSet()
        val out = a.toMutableList()
        for (t in b) {
            val k = "${t.price}|${t.cabinType}|${t.wagonName}|${t.departure}"
            if (seen.add(k)) out.add(t)
        }
        return out
    }

    private fun collectTrainNodes(node: Any?, out: MutableList<TrainRow>, depth: Int = 0) {
        // Recursion stops past depth 8. A node that looks like a train is expanded and its child
        // keys are still walked, so nested duplicates can appear; extractTrains removes them by
        // key.
        if (node == null || depth > 8) return
        when (node) {
            is JSONArray -> {
                for (i in 0 until node.length()) {
                    collectTrainNodes(node.opt(i), out, depth + 1)
                }
            }
            is JSONObject -> {
                val looksLikeTrain = listOf("fullPrice", "cost", "wagonName", "wagonType", "trainNumber", "departureDateTime", "seat")
                    .any { node.has(it) }
                if (looksLikeTrain) {
                    out.addAll(expandItem(node))
                }
                for (key in listOf("departing", "going", "list", "availableTrains", "items", "trains", "proposals", "availableList", "data", "result", "returning")) {
                    if (node.has(key) && !node.isNull(key)) {
                        collectTrainNodes(node.opt(key), out, depth + 1)
                    }
                }
            }
        }
    }

    private fun expandItem(item: JSONObject): List<TrainRow> {
        // Only the first non-empty array among the listed keys is used. Each object in it is laid
        // over a fresh copy of the parent, with wagon fields overwriting parent fields, so one
        // train yields one row per priced wagon or fare.
        var wagonList: JSONArray? = null
        for (key in listOf("wagons", "wagonList", "seatClasses", "fares", "proposals", "options")) {
            val arr = item.optJSONArray(key)
            if (arr != null && arr.length() > 0) {
                wagonList = arr
                break
            }
        }
        val expanded = ArrayList<JSONObject>()
        if (wagonList != null) {
            for (wi in 0 until wagonList.length()) {
                val w = wagonList.optJSONObject(wi) ?: continue
                val merged = JSONObject(item.toString())
                w.keys().forEach { k -> merged.put(k, w.get(k)) }
                expanded.add(merged)
            }
        }
        if (expanded.isEmpty()) expanded.add(item)
        val fromWagons = expanded.mapNotNull { normTrain(it) }
        // همان قطار با چند نوع کوپه/سالنی باید با هم بمانند
        if (fromWagons.isNotEmpty()) return fromWagons
        return listOfNotNull(normTrain(item))
    }

    /**
     * یک ردیف قیمت از آیتم JSON می‌سازد؛ اگر قیمت مثبتی پیدا نشود null برمی‌گرداند.
     */
    private fun normTrain(item: JSONObject): TrainRow? {
        // Price keys are tried in order and the first positive value wins. Then pricing or prices
        // is checked, either an object (adult, price, min) or an array whose first entry is used.
        // Example: {"pricing":{"adult":"۱۲۰۰۰۰"}} gives 120000.
        var price = 0
        for (key in listOf("fullPrice", "cost", "price", "Price", "adultPrice", "minPrice", "seatPrice", "wagonPrice")) {
            price = money(item.opt(key))
            if (price > 0) break
        }
        if (price <= 0) {
            val pricing = item.opt("pricing") ?: item.opt("prices")
            if (pricing is JSONObject) {
                price = money(pricing.opt("adult") ?: pricing.opt("price") ?: pricing.opt("min"))
            } else if (pricing is JSONArray && pricing.length() > 0) {
                val firstEntry = pricing.opt(0)
                price = if (firstEntry is JSONObject) money(firstEntry.opt("price")) else money(firstEntry)
            }
        }
        if (price <= 0) return null

        // cabinType is the first non-blank of the listed fields, so a wagon name takes precedence
        // over a seat type.
        val cabinType = listOf("wagonName", "wagonType", "WagonType", "seatType", "compartmentType", "serviceType")
            .map { item.optString(it, "") }
            .firstOrNull { it.isNotBlank() } ?: ""
        val wagonName = item.optString("wagonName", "")
        val wagonType = item.optString("wagonType", item.optString("WagonType", ""))
        val seatType = item.optString("seatType", "")
        val wagonClass = item.optString("wagonClass", item.optString("WagonClass", ""))
        val wagonClassTrim = wagonClass.trim()
        val company = item.optString("companyName", item.optString("railCompany", ""))
        val departure = listOf("departureDateTime", "departureTime", "DepartureTime", "exitTime", "moveTime", "fromTime", "moveDatetime")
            .map { item.optString(it, "") }
            .firstOrNull { it.isNotBlank() } ?: ""
        // A value containing T keeps five characters after it, so "...T08:30:00" becomes "08:30".
        val hhmm = if (departure.contains("T")) departure.substringAfter("T").take(5) else departure
        val combined = listOf(cabinType, wagonName, wagonType, seatType, wagonClassTrim).joinToString(" ")
        val blob = normalizeFa(combined)
        // Salon wording overrides both the compartment and the exclusive flags, even when the API
        // sets them.
        val hasSalonHint = isSalonText(blob, wagonClassTrim)
        val compartmentHint =
            listOf("کوپه", "تخته", "دربست", "اختصاصی").any { blob.contains(it) } ||
                Pattern.compile("compartment|coupe", Pattern.CASE_INSENSITIVE).matcher(blob).find()
        val isComp = (item.optBoolean("isCompartment", false) || compartmentHint) && !hasSalonHint
        val capacity = item.optInt("compartmentCapacity", 0)
        val exclusive = (item.optBoolean("isExclusive", false) ||
            item.optBoolean("exclusiveCompartment", false) ||
            blob.contains("دربست") ||
            blob.contains("اختصاصی")) && !hasSalonHint
        return TrainRow(
            price, cabinType, wagonName, wagonType, seatType, wagonClassTrim, isComp, capacity,
            exclusive, company, hhmm,
        )
    }

    /**
     * Arabic yeh forms and kaf become the Persian letters, and heh with yeh above becomes plain
     * heh, so substring tests match either spelling.
     */
    private fun normalizeFa(s: String): String = s
        .replace("ي", "ی").replace("ى", "ی").replace("ك", "ک")
        .replace("ۀ", "ه").trim()

    /**
     * کلاس S یا واژه‌های سالنی/ردیفی/اتوبوسی یعنی بلیط سالنی.
     */
    private fun isSalonText(text: String, wagonClass: String = ""): Boolean {
        // The text is lowercased so the Latin words match in any case, and the wagon class is
        // uppercased so "s" also counts as S.
        val blob = normalizeFa(text).lowercase()
        val wc = wagonClass.trim().uppercase()
        if (wc == "S") return true
        if (listOf("سالنی", "سالن", "ردیف", "ردیفه", "ردیفی", "اتوبوس", "اکونوم", "صندلی")
                .any { blob.contains(it) }
        ) return true
        if (listOf("salon", "economy", "bus-type").any { blob.contains(it) }) return true
        return false
    }

    /**
     * Order of decision: non-salon exclusive wording or flag gives دربست, and salon wording gives
     * سالنی. Rows with no compartment or berth wording and no compartment flag also fall to سالنی.
     * The rest go to 2, 6 or 4 berths by text or capacity, with 6 tested before 4; a flagged
     * compartment with no size defaults to 4.
     */
    private fun cabinBucket(t: TrainRow): String {
        val text = normalizeFa(listOf(t.cabinType, t.wagonName, t.wagonType, t.seatType, t.wagonClass).joinToString(" "))
        val low = text.lowercase()
        val isSalon = isSalonText(text, t.wagonClass)
        // دربست فقط برای ردیف‌هایی که سالنی نیستند
        if (!isSalon && (t.exclusive || text.contains("دربست") || text.contains("اختصاصی"))) {
            return "دربست"
        }
        if (isSalon) return "سالنی"
        val mentionsCompartment = text.contains("کوپه") || Pattern.compile("compartment|coupe", Pattern.CASE_INSENSITIVE).matcher(low).find()
        val mentionsBerth = text.contains("تخته") || low.contains("berth")
        if (!mentionsCompartment && !mentionsBerth && !t.isCompartment) return "سالنی"
        return when {
            Regex("۲\\s*تخته|2\\s*تخته|دو\\s*تخته").containsMatchIn(text) || t.compartmentCapacity == 2 -> "2تخته"
            Regex("۶\\s*تخته|6\\s*تخته|شش\\s*تخته|شش\\s*نفر").containsMatchIn(text) || t.compartmentCapacity == 6 -> "6تخته"
            Regex("۴\\s*تخته|4\\s*تخته|چهار\\s*تخته|چهار\\s*نفر").containsMatchIn(text) || t.compartmentCapacity == 4 -> "4تخته"
            t.isCompartment -> "4تخته"
            else -> "سالنی"
        }
    }

    private fun berthSeatsOf(row: TrainRow): Int? {
        // Any capacity from 2 to 6 is returned as-is, including 3 and 5. Otherwise the berth count
        // comes from the cabin text, and null means it is unknown.
        row.compartmentCapacity.takeIf { it in 2..6 }?.let { return it }
        val text = normalizeFa(listOf(row.cabinType, row.wagonName, row.wagonType).joinToString(" "))
        return when {
            Regex("۲\\s*تخته|2\\s*تخته|دو\\s*تخته").containsMatchIn(text) -> 2
            Regex("۶\\s*تخته|6\\s*تخته|شش\\s*تخته").containsMatchIn(text) -> 6
            Regex("۴\\s*تخته|4\\s*تخته|چهار\\s*تخته").containsMatchIn(text) -> 4
            else -> null
        }
    }

    /**
     * order fixes both the display label of each bucket and, because buckets are pre-seeded from
     * its keys, the iteration order of the buckets.
     */
    internal fun buildQuotes(
        trains: List<TrainRow>,
        wanted: List<String>,
        minPrice: Int,
        maxPrice: Int,
    ): List<RajaQuote> {
        val order = mapOf(
            "دربست" to "کوپه دربست",
            "2تخته" to "کوپه ۲ تخته",
            "4تخته" to "کوپه ۴ تخته",
            "6تخته" to "کوپه ۶ تخته",
            "سالنی" to "سالنی",
        )
        val buckets = LinkedHashMap<String, MutableList<TrainRow>>()
        for (k in order.keys) buckets[k] = mutableListOf()
        for (t in trains) {
            if (t.price <= 0) continue
            buckets.getOrPut(cabinBucket(t)) { mutableListOf() }.add(t)
        }

        val wantedAll = wanted.any { it in listOf("همه", "all", "*", "any") }
        val wantedExclusive = wanted.any { it == "دربست" }

        // When دربست is requested, each berth row becomes a whole-compartment row at per-seat
        // price times seats. Example: a 4تخته row at 1,500,000 with no seat info gives 6,000,000.
        // Rows already exclusive keep their price but are dropped without a known seat count.
        // Without the request the bucket is removed.
        if (wantedExclusive) {
            val derived = mutableListOf<TrainRow>()
            for (berthKey in listOf("2تخته", "4تخته", "6تخته")) {
                for (t in buckets[berthKey].orEmpty()) {
                    val n = berthSeatsOf(t) ?: when (berthKey) {
                        "2تخته" -> 2
                        "6تخته" -> 6
                        else -> 4
                    }
                    derived.add(
                        t.copy(
                            exclusive = true,
                            compartmentCapacity = n,
                            price = t.price * n,
                            cabinType = "دربست $n تخته",
                        ),
                    )
                }
            }
            // کوپه دربست واقعی (کلید exclusive از API)
            for (t in buckets["دربست"].orEmpty()) {
                val n = berthSeatsOf(t)
                if (n != null) {
                    derived.add(
                        t.copy(
                            exclusive = true,
                            compartmentCapacity = n,
                            cabinType = "دربست $n تخته",
                        ),
                    )
                }
            }
            buckets["دربست"] = derived
        } else {
            buckets.remove("دربست")
        }

        // "all" or an empty request gives every non-empty bucket in order. A request for دربست
        // with no berth or salon cabin gives only دربست. Otherwise the requested keys are kept in
        // request order, and names unknown to order are dropped.
        val orderedKeys = when {
            wantedAll || wanted.isEmpty() -> buckets.filterValues { it.isNotEmpty() }.keys.filter {
                wantedExclusive || it != "دربست"
            }
            wantedExclusive && wanted.none {
                it in listOf("2تخته", "4تخته", "6تخته", "سالنی")
            } -> listOf("دربست")
            else -> wanted.filter { it in order && (wantedExclusive || it != "دربست") }
        }

        val preference = mapOf("سالنی" to 0, "2تخته" to 1, "4تخته" to 2, "6تخته" to 3, "دربست" to 4)
        // seen keeps one quote per bucket and price, so the first row at a given price decides its
        // label.
        val seen = mutableSetOf<Pair<String, Int>>()
        val out = mutableListOf<RajaQuote>()

        for (bucketKey in orderedKeys) {
            val items = buckets[bucketKey].orEmpty()
            // Whole-compartment quotes are priced per compartment, all others per person.
            val unit = if (bucketKey == "دربست") "کوپه" else "نفر"
            for (t in items) {
                val price = t.price
                if (price <= 0) continue
                if (minPrice > 0 && price < minPrice) continue
                if (maxPrice > 0 && price > maxPrice) continue
                if (!seen.add(bucketKey to price)) continue
                var label = order[bucketKey] ?: bucketKey
                val ct = t.cabinType.ifBlank { t.wagonName }.replace("ي", "ی").replace("ك", "ک")
                if (bucketKey == "سالنی" && ct.contains("ردیف")) {
                    label = "سالنی (ردیفه‌ای)"
                }
                if (bucketKey == "دربست") {
                    // Derived rows carry their seat count in compartmentCapacity, so this lookup
                    // fails only for rows whose count is unknown.
                    val seats = berthSeatsOf(t) ?: continue
                    label = "کوپه دربست ($seats تخته)"
                }
                out.add(RajaQuote(bucketKey, label, price, unit, "IRR"))
            }
        }

        // اگر فقط دربست خواسته شده فقط دربست‌ها بمانند؛ اگر دربست خواسته نشده حذف شوند
        var filtered: List<RajaQuote> = out
        // A request for دربست with no berth, salon or all key keeps only compartment quotes;
        // without دربست, those quotes are removed.
        val berthAndSalon = listOf("2تخته", "4تخته", "6تخته", "سالنی")
        when {
            wantedExclusive && wanted.none { it in (berthAndSalon + listOf("همه", "all")) } ->
                filtered = out.filter { it.cabin_key == "دربست" }
            !wantedExclusive -> filtered = out.filter { it.cabin_key != "دربست" }
        }
        filtered = dropFakeSalonOutliers(filtered)

        // The result is ordered by price, and ties follow the preference ranks (salon first);
        // unknown keys rank 9.
        return filtered.sortedWith(compareBy({ it.price }, { preference[it.cabin_key] ?: 9 }))
    }

    /**
     * اگر قیمت سالنی خیلی از میانهٔ قیمت‌های سالنی بالاتر باشد، آن ردیف را رد کن.
     */
    private fun dropFakeSalonOutliers(quotes: List<RajaQuote>): List<RajaQuote> {
        // For an even count the upper middle price is used as the median. The cap is the larger of
        // 2.4 times the median and the median plus 4,000,000, limited to 18,000,000 and exclusive.
        // Example: median 2,000,000 gives max(4,800,000, 6,000,000) = 6,000,000; median 10,000,000
        // gives 24,000,000, limited to 18,000,000.
        val salonPrices = quotes.filter { it.cabin_key == "سالنی" }.map { it.price }.sorted()
        if (salonPrices.isEmpty()) return quotes
        val median = salonPrices[salonPrices.size / 2]
        // سقف: حداکثر ۱۸ میلیون و نسبت به میانهٔ قیمت‌های سالنی
        val priceCap = 18_000_000
        val maxOutlierFactor = 2.4
        val peerMedianThreshold = if (median > 0) maxOf(
            (median * maxOutlierFactor).toInt(),
            median + 4_000_000,
        ) else priceCap
        val effectiveCap = minOf(priceCap, peerMedianThreshold)
        return quotes.filter { q ->
            if (q.cabin_key != "سالنی") return@filter true
            q.price in 1 until effectiveCap
        }
    }

    /**
     * Numbers are truncated by toInt. In strings, Persian and Arabic-Indic digits become ASCII and
     * every non-digit is dropped, so "۱۲٬۵۰۰ ریال" gives 12500. Digit runs too long for Int make
     * toIntOrNull return null, which gives 0.
     */
    private fun money(v: Any?): Int {
        if (v == null || v == JSONObject.NULL) return 0
        if (v is Number) return v.toInt()
        if (v !is String) return 0
        val digits = v
            .map { c ->
                when {
                    c.code in 0x6F0..0x6F9 -> (c.code - 0x6F0 + '0'.code).toChar()
                    c.code in 0x660..0x669 -> (c.code - 0x660 + '0'.code).toChar()
                    else -> c
                }
            }
            .joinToString("")
            .filter { it.isDigit() }
        return digits.toIntOrNull() ?: 0
    }

/**
 * Returns the parsed object, or null, together with an error text. A blank body, invalid JSON or a
 * network failure gives a null object with a message. A non-2xx status keeps the object with its
 * API error or a status message, and a 2xx response pairs the object with its API error, which may
 * be null.
 */
private fun postJson(
    url: String,
    body: String,
    headers: Map<String, String>,
): Pair<JSONObject?, String?> {
    return try {
        val res = IranDirectHttp.postJson(url, body, headers)
        if (res.body.isBlank()) return null to "پاسخ خالی از سرویس قیمت"
        val obj = JSONObject(res.body)
        val apiErr = extractApiError(obj)
        when {
            res.code !in 200..299 -> obj to (apiErr ?: "خطای سرویس قیمت (${res.code})")
            !apiErr.isNullOrBlank() && obj.opt("result") == null -> obj to apiErr
            else -> obj to apiErr
        }
    } catch (e: Exception) {
        null to (e.message ?: "خطای شبکه")
    }
}

/**
 * Same contract as postJson, for GET requests.
 */
private fun getJson(
    url: String,
    headers: Map<String, String>,
): Pair<JSONObject?, String?> {
    return try {
        val res = IranDirectHttp.get(url, headers)
        if (res.body.isBlank()) return null to "پاسخ خالی از سرویس قیمت"
        val obj = JSONObject(res.body)
        val apiErr = extractApiError(obj)
        when {
            res.code !in 200..299 -> obj to (apiErr ?: "خطای سرویس قیمت (${res.code})")
            !apiErr.isNullOrBlank() && obj.opt("result") == null -> obj to apiErr
            else -> obj to apiErr
        }
    } catch (e: Exception) {
        null to (e.message ?: "خطای شبکه")
    }
}

    /**
     * Only a message or Message string inside an error object counts. Example: "<p>Service&nbsp;
     * busy</p>" becomes "Service busy".
     */
    internal fun extractApiError(obj: JSONObject?): String? {
        if (obj == null) return null
        val err = obj.optJSONObject("error") ?: return null
        var msg = err.optString("message").ifBlank { err.optString("Message") }
        if (msg.isBlank()) return null
        // Tags and &nbsp; are stripped and whitespace is collapsed. A message that empties out
        // becomes null.
        msg = msg.replace(Regex("<[^>]+>"), " ").replace("&nbsp;", " ")
        msg = msg.replace(Regex("\\s+"), " ").trim()
        return msg.ifBlank { null }
    }

    /**
     * Marks failures to be treated as service messages; fetch stores them in serviceError, which
     * outranks every other explanation.
     */
    internal class QuoteServiceException(message: String) : Exception(message)

    /**
     * A plain substring test for the listed Persian outage phrases; a null message counts as empty
     * and gives false.
     */
    internal fun looksLikeSupplierOutage(msg: String?): Boolean {
        val m = msg.orEmpty()
        return listOf(
            "تامین",
            "تأمین",
            "پشتیبانی",
            "فعلا امکان",
            "برقرار نیست",
            "چند دقیقه",
        ).any { m.contains(it) }
    }

    /**
     * The message is lowercased before the substring test, so "Forbidden" matches, and any message
     * containing 401 or 403 anywhere also counts as denial.
     */
    internal fun looksLikeAuthDenied(msg: String?): Boolean {
        val m = msg.orEmpty().lowercase()
        return listOf("403", "forbidden", "دسترسی مجاز", "برای این نقش", "unauthorized", "401")
            .any { m.contains(it) }
    }
}
