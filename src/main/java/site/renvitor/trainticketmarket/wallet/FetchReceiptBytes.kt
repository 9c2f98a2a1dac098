package site.renvitor.trainticketmarket.wallet

import okhttp3.OkHttpClient
import okhttp3.Request

/** دریافت بایت‌های تصویر رسید با OkHttp. [WalletActivity.auth] را از همان فعالیت فراخوانی می‌کند. */
internal fun fetchReceiptBytes(full: String, activity: WalletActivity): ByteArray {
    val req = Request.Builder().url(full).header("Authorization", activity.auth()).build()
    OkHttpClient().newCall(req).execute().use { resp ->
        if (!resp.isSuccessful) error("HTTP ${resp.code}")
        // A missing body gives an empty array, which the caller's bitmap decode then rejects.
        return resp.body?.bytes() ?: ByteArray(0)
    }
}
