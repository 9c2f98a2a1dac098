/*
 * Sends blocking GET and JSON POST requests through one shared client that never uses a proxy. An
 * optional system property can redirect each URL's scheme, host and port before sending.
 */
package site.renvitor.trainticketmarket.util

import java.net.Proxy
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Blocking HTTP to the train sites over a direct connection (no proxy). Every status returns its
 * code and body; a transport failure throws. The system property ttm.rail.base (e.g.
 * http://127.0.0.1:8787) sends the request to that scheme, host and port, keeping path and query.
 */
object IranDirectHttp {
    class Resp(val code: Int, val body: String)

    /**
     * Proxy.NO_PROXY makes OkHttp ignore any system proxy settings.
     */
    private val client = OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build()

    fun postJson(url: String, body: String, headers: Map<String, String>): Resp =
        call(Request.Builder().url(target(url)).post(body.toRequestBody("application/json; charset=utf-8".toMediaType())), headers)

    fun get(url: String, headers: Map<String, String>): Resp = call(Request.Builder().url(target(url)).get(), headers)

    private fun call(b: Request.Builder, headers: Map<String, String>): Resp {
        /**
         * header() replaces any earlier value for the same name, so the last duplicate key wins.
         */
        headers.forEach { (k, v) -> b.header(k, v) }
        /**
         * execute blocks the calling thread, so it cannot run on Android's main thread. The
         * response is read in full and closed by use, and a missing body becomes an empty string.
         */
        client.newCall(b.build()).execute().use { r -> return Resp(r.code, r.body?.string().orEmpty()) }
    }

    private fun target(url: String): String {
        // A malformed base or URL makes toHttpUrl throw IllegalArgumentException.
        val base = System.getProperty("ttm.rail.base")?.takeIf { it.isNotBlank() }?.toHttpUrl() ?: return url
        return url.toHttpUrl().newBuilder().scheme(base.scheme).host(base.host).port(base.port).build().toString()
    }
}
