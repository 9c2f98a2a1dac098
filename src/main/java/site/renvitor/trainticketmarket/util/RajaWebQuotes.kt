/*
 * Fetches train availability JSON by loading the train page into a 1×1 WebView attached to the
 * activity's content view, then injecting a script once the page has loaded; the script POSTs the
 * search and polls by request id. The script reports back through the Bridge registered as
 * TtmRaja, whose callbacks move to the main thread and call the local done function. done is the
 * single exit path: guarded by the finished flag, it detaches and destroys the WebView and resumes
 * the suspended caller once. A 55-second timeout or caller cancellation also ends in done(null).
 */
package site.renvitor.trainticketmarket.util

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * Runs the Alibaba train availability POST/poll from a hidden [WebView] loaded on
 * the Alibaba train page, and hands the resulting JSON back through a JS bridge.
 */
object RajaWebQuotes {

    /**
     * Main-looper handler that runs the delayed injection and moves bridge callbacks, which arrive
     * on a non-main thread, back to the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * @return the final availability JSON body as a String, or null on failure,
     * timeout or an empty result.
     */
    @SuppressLint("SetJavaScriptEnabled")
    suspend fun fetchAvailableJson(
        activity: Activity,
        originCode: Int,
        destCode: Int,
        gregorianDate: String,
    ): String? = withContext(Dispatchers.Main.immediate) {
        // Caps the whole load-and-poll cycle; on expiry the coroutine is cancelled, the
        // cancellation handler tears the WebView down, and the function returns null.
        withTimeoutOrNull(55_000L) {
            suspendCancellableCoroutine { cont ->
                val webView = WebView(activity)
                // Set by done; the page-load and delayed callbacks also check it so nothing is
                // injected after teardown.
                var finished = false

                fun done(result: String?) {
                    if (finished) return
                    finished = true
                    try {
                        (webView.parent as? ViewGroup)?.removeView(webView)
                        webView.stopLoading()
                        webView.destroy()
                    } catch (e: Exception) {
                    }
                    // Cancellation may already have completed the continuation, so resume only
                    // while it is still active.
                    if (cont.isActive) cont.resume(result)
                }

                // Blank text, the literal "null" (what JSON.stringify gives for a null value) or
                // "{}" counts as no result and resumes with null.
                val bridge = Bridge(
                    onOk = { json -> done(json?.takeIf { it.isNotBlank() && it != "null" && it != "{}" }) },
                    onFail = { done(null) },
                )

                webView.settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    cacheMode = WebSettings.LOAD_NO_CACHE
                    userAgentString =
                        "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 " +
                                "(KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
                }
                webView.addJavascriptInterface(bridge, "TtmRaja")
                // Attached so the page actually loads, yet kept at 1×1 pixels; done removes it
                // again.
                activity.findViewById<ViewGroup>(android.R.id.content)
                    .addView(webView, ViewGroup.LayoutParams(1, 1))

                // Interpolated into the script below as a JavaScript object literal.
                val bodyJson =
                    """{"origin":$originCode,"destination":$destCode,"departureDate":"$gregorianDate","passengerCount":1,"adult":1,"child":0,"infant":0}"""

                webView.webViewClient = object : WebViewClient() {
                    private var injected = false
                    override fun onPageFinished(view: WebView?, url: String?) {
                        // onPageFinished can fire more than once for one load, so injected limits
                        // injection to the first call.
                        if (injected || finished) return
                        injected = true
                        // Wait briefly after the page has loaded before calling the API.
                        mainHandler.postDelayed({
                            if (finished) return@postDelayed
                            // POSTs the search; if no departing trains came back but a requestId
                            // did, it GETs the result up to 20 times, 800 ms apart (about 16 s
                            // plus request time). It stops early when trains appear or the result
                            // is marked completed, then passes the last response to onResult, or
                            // any thrown error to onError.
                            val js = """
                            (async function(){
                              try {
                                const body = $bodyJson;
                                const headers = {
                                  'Content-Type': 'application/json',
                                  'Accept': 'application/json, text/plain, */*',
                                  'Origin': 'https://www.alibaba.ir',
                                  'Referer': 'https://www.alibaba.ir/train'
                                };
                                let res = await fetch('https://ws.alibaba.ir/api/v2/train/available', {
                                  method: 'POST', headers, body: JSON.stringify(body), credentials: 'omit'
                                });
                                let data = await res.json();
                                let rid = (data.result && data.result.requestId) || data.requestId || '';
                                let trains = (data.result && data.result.departing) || data.departing || [];
                                for (let i = 0; i < 20 && rid && (!trains || !trains.length); i++) {
                                  await new Promise(r => setTimeout(r, 800));
                                  res = await fetch('https://ws.alibaba.ir/api/v2/train/available/' + rid, {
                                    method: 'GET', headers, credentials: 'omit'
                                  });
                                  data = await res.json();
                                  const result = data.result || data;
                                  trains = result.departing || [];
                                  if (result.isCompleted && (!trains || !trains.length)) break;
                                  if (trains && trains.length) break;
                                }
                                TtmRaja.onResult(JSON.stringify(data));
                              } catch (e) {
                                TtmRaja.onError(String(e));
                              }
                            })();
                        """.trimIndent()
                            view?.evaluateJavascript(js, null)
                        }, 1200L)
                    }
                }

                // Cancellation handlers may run off the main thread, so teardown is posted to the
                // main handler.
                cont.invokeOnCancellation { mainHandler.post { done(null) } }
                webView.loadUrl("https://www.alibaba.ir/train")
            }
        }
    }

    /**
     * Exposed to the page as TtmRaja; each method only posts its callback to the main handler, so
     * done runs on the main thread.
     */
    class Bridge(
        private val onOk: (String?) -> Unit,
        private val onFail: () -> Unit,
    ) {
        @JavascriptInterface
        fun onResult(json: String?) {
            mainHandler.post { onOk(json) }
        }

        @JavascriptInterface
        fun onError(msg: String?) {
            // The error message is dropped, so any script failure ends as a null result.
            mainHandler.post { onFail() }
        }
    }
}
