/*
 * ApiClient builds one shared Retrofit ApiService only after finding a backend that answers. init
 * fetches a bootstrap JSON and builds ordered, de-duplicated lists of candidate bases and proxy
 * specs from saved preferences and the bootstrap. It probes each base's /api/health directly
 * first, then through each proxy in turn, and saves the winning pair for the next start. On the
 * main thread, init hands this work to a background thread, and the api getter joins that thread,
 * so init must have been called before api is read. The object also holds small helpers for
 * loosely typed JSON maps and multipart uploads.
 */
package site.renvitor.trainticketmarket.data

import android.content.Context
import android.os.Looper
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit service; transport is chosen at runtime probe/fallback:
 * direct → proxies from bootstrap.
 */
object ApiClient {
    private const val PREFS = ""
    /**
     * Holds the base chosen by the last init, so it is probed again on later starts.
     */
    private const val KEY_BASE = "api_base"
    private const val KEY_PROXY = "api_proxy" // empty = direct

    /**
     * fetchBootstrap tries this source first, unless the system property ttm.bootstrap replaces
     * it, and then the second one.
     */
    private const val BOOTSTRAP_IP = "https://203.0.113.10/iran-entry.json"
    private const val BOOTSTRAP_IR = "https://app-backend.example/ttm/api/app/bootstrap"

    /**
     * Written together with ready under the lock and marked volatile so other threads see the
     * finished service.
     */
    @Volatile private var apiService: ApiService? = null
    @Volatile private var ready = false
    /** The probe that a main-thread [init] started; [api] waits for it. */
    @Volatile private var starting: Thread? = null

    val api: ApiService
        get() {
            // Waits for a background probe started from the main thread. If init was never called,
            // no thread exists and checkNotNull throws IllegalStateException.
            starting?.join()
            return checkNotNull(apiService) { "ApiClient.init() must be called first" }
        }

    fun init(context: Context) {
        // Returns at once after a successful init, so repeated calls cost nothing.
        if (ready && apiService != null) return
        // Android refuses network calls on the main thread: there the bootstrap and probes run on a thread of their own.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // A second main-thread call while the probe thread is still alive starts no new
            // thread.
            if (starting?.isAlive != true) starting = thread { init(context) }
            return
        }
        synchronized(this) {
            // Checked again inside the lock because another thread may have finished init while
            // this one waited.
            if (ready && apiService != null) return
            val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val bootstrap = fetchBootstrap()
            // Insertion order is the probe order and duplicates are dropped. The bootstrap ttm
            // value is already in apiBases whenever it is non-blank, so its later add has no
            // effect.
            val candidates = linkedSetOf<String>()
            bootstrap.apiBases.forEach { if (it.isNotBlank()) candidates.add(it.trimEnd('/')) }
            prefs.getString(KEY_BASE, null)?.trimEnd('/')?.takeIf { it.isNotBlank() }?.let { candidates.add(it) }
            candidates.add("https://app-backend.example/ttm".trimEnd('/'))
            bootstrap.ttm.takeIf { it.isNotBlank() }?.let { candidates.add(it.trimEnd('/')) }

            val proxies = linkedSetOf<String>()
            // A saved proxy is tried before the bootstrap ones.
            prefs.getString(KEY_PROXY, null)?.trim()?.takeIf { it.isNotBlank() }?.let { proxies.add(it) }
            bootstrap.proxies.forEach { if (it.isNotBlank()) proxies.add(it.trim()) }

            var pickedBase: String? = null
            var pickedProxy = ""
            // Stays the direct client unless a proxy probe succeeds.
            var client = buildClient(Proxy.NO_PROXY)

            for (base in candidates) {
                if (probeHealth(client, base)) {
                    pickedBase = base
                    break
                }
            }
            if (pickedBase == null) {
                // Runs only when no base answered directly. Each proxy is tried against every
                // candidate in order, and the first proxy and base that work are kept.
                for (px in proxies) {
                    val p = parseProxy(px) ?: continue
                    val pc = buildClient(p)
                    for (base in candidates) {
                        if (probeHealth(pc, base)) {
                            pickedBase = base
                            pickedProxy = px
                            client = pc
                            break
                        }
                    }
                    if (pickedBase != null) break
                }
            }
            // If nothing answered, the default base and the direct client are used, and an empty
            // proxy is saved, which means direct.
            val base = pickedBase ?: "https://app-backend.example/ttm".trimEnd('/')
            prefs.edit().putString(KEY_BASE, base).putString(KEY_PROXY, pickedProxy).apply()

            // Retrofit needs a base URL ending in '/'. The candidates were trimmed, so this adds
            // exactly one.
            apiService = Retrofit.Builder()
                .baseUrl("$base/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
            ready = true
        }
    }

    private data class Bootstrap(
        val apiBases: List<String> = emptyList(),
        val proxies: List<String> = emptyList(),
        val ttm: String = "",
    )

    /**
     * Returns the first source that gives a 2xx response with valid JSON. Non-2xx responses,
     * network errors and parse errors move on to the next URL, and an empty Bootstrap means none
     * worked.
     */
    private fun fetchBootstrap(): Bootstrap {
        val client = buildClient(Proxy.NO_PROXY)
        for (url in listOf(System.getProperty("ttm.bootstrap") ?: BOOTSTRAP_IP, BOOTSTRAP_IR)) {
            try {
                client.newCall(Request.Builder().url(url).get().build()).execute().use { r ->
                    if (!r.isSuccessful) return@use null
                    // A missing body becomes "", which JSONObject rejects, so the catch moves on
                    // to the next source.
                    val obj = JSONObject(r.body?.string().orEmpty())
                    val apiBases = mutableListOf<String>()
                    val proxies = mutableListOf<String>()
                    // "client_proxies" is only read when "proxies" is absent
                    (obj.optJSONArray("proxies") ?: obj.optJSONArray("client_proxies"))?.let { arr ->
                        for (j in 0 until arr.length()) {
                            arr.optString(j).trim().takeIf { it.isNotBlank() }?.let(proxies::add)
                        }
                    }
                    obj.optJSONArray("api_bases")?.let { arr ->
                        for (j in 0 until arr.length()) {
                            arr.optString(j).trim().trimEnd('/').takeIf { it.isNotBlank() }?.let(apiBases::add)
                        }
                    }
                    val base = obj.optString("").trim().trimEnd('/')
                    val bridge = obj.optString("bridge").trim().trimEnd('/')
                    // A non-blank base goes after the api_bases entries and is also returned as
                    // ttm. bridge is used only when base is blank.
                    if (base.isNotBlank()) {
                        apiBases.add(base)
                    } else if (bridge.isNotBlank()) {
                        apiBases.add(bridge + "")
                    }
                    return Bootstrap(
                        apiBases = apiBases,
                        proxies = proxies,
                        ttm = base,
                    )
                }
            } catch (_: Exception) {
            }
        }
        return Bootstrap()
    }

    private fun parseProxy(spec: String): Proxy? {
        val s = spec.trim()
        if (s.isEmpty()) return null
        return try {
            when {
                s.startsWith("socks5://", true) || s.startsWith("socks://", true) -> {
                    val uri = URI(s)
                    val host = uri.host ?: return null
                    val port = if (uri.port > 0) uri.port else 1080
                    Proxy(Proxy.Type.SOCKS, InetSocketAddress(host, port))
                }
                s.startsWith("http://", true) || s.startsWith("https://", true) -> {
                    val uri = URI(s)
                    val host = uri.host ?: return null
                    val port = if (uri.port > 0) uri.port else 80
                    Proxy(Proxy.Type.HTTP, InetSocketAddress(host, port))
                }
                else -> {
                    val parts = s.split(":")
                    if (parts.size < 2) return null
                    val port = parts.last().toIntOrNull() ?: return null
                    // Rejoins everything before the last colon, so "a:b:3128" gives host "a:b".
                    val host = parts.dropLast(1).joinToString(":")
                    if (host.isBlank()) return null
                    Proxy(Proxy.Type.HTTP, InetSocketAddress(host, port))
                }
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Counts only a 2xx response from base + /api/health as healthy. Timeouts and connection
     * errors count as unhealthy.
     */
    private fun probeHealth(client: OkHttpClient, base: String): Boolean {
        val url = base.trimEnd('/') + "/api/health"
        return try {
            client.newCall(Request.Builder().url(url).get().build()).execute().use { it.isSuccessful }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * The 12 s connect timeout limits how long each failed probe takes. The long read and write
     * limits leave room for uploads, and callTimeout caps the whole call at 6 minutes.
     */
    private fun buildClient(proxy: Proxy): OkHttpClient = OkHttpClient.Builder()
        .proxy(proxy)
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.MINUTES)
        .writeTimeout(5, TimeUnit.MINUTES)
        .callTimeout(6, TimeUnit.MINUTES)
        .retryOnConnectionFailure(true)
        .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
        .build()

    // --- JSON helpers ---
    fun numInt(v: Number?): Int = v?.toInt() ?: 0
    /**
     * Strings keep only their digits: "1,250" gives 1250, "-5" gives 5 and "12.5" gives 125. Too
     * many digits for an Int, or no digits at all, gives 0.
     */
    fun anyInt(v: Any?): Int = when (v) {
        is Number -> v.toInt()
        is String -> v.filter { it.isDigit() }.toIntOrNull() ?: 0
        else -> 0
    }
    /**
     * Returns the first key whose value, once trimmed, is neither blank nor the text "null". With
     * a=" " and b="x", the keys ("a","b") give "x".
     */
    fun mapStr(m: Map<String, Any?>?, vararg keys: String): String {
        if (m == null) return ""
        for (k in keys) {
            val v = m[k] ?: continue
            val s = v.toString().trim()
            if (s.isNotBlank() && s != "null") return s
        }
        return ""
    }
    /** First positive amount among the known deposit keys, else 0. */
    fun depositFromPayMap(m: Map<String, Any?>?): Int {
        if (m == null) return 0
        // With deposit_amount "0" and amount 50000, the first entry fails the > 0 check and 50000
        // is returned.
        return listOf(
            anyInt(m["deposit_amount"]),
            anyInt(m["unique_amount"]),
            anyInt(m["copy_deposit_amount"]),
            anyInt(m["amount"]),
        ).firstOrNull { it > 0 } ?: 0
    }
    fun textPart(value: String): RequestBody =
        value.toRequestBody("text/plain".toMediaTypeOrNull())
    fun filePart(field: String, file: File): MultipartBody.Part {
        // The extension is matched case-insensitively, and any unlisted extension is sent as
        // image/jpeg.
        val mime = when (file.extension.lowercase()) {
            "png" -> "image/png"
            "webp" -> ""
            "mp4" -> "video/mp4"
            "mkv" -> "video/x-matroska"
            "webm" -> ""
            "mov" -> "video/quicktime"
            "3gp" -> "video/3gpp"
            "pdf" -> "application/pdf"
            else -> "image/jpeg"
        }
        val body = file.asRequestBody(mime.toMediaTypeOrNull())
        // The file's own name is sent as the multipart filename under the given form field.
        return MultipartBody.Part.createFormData(field, file.name, body)
    }
}
