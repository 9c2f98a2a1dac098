package site.renvitor.trainticketmarket.data

import org.json.JSONArray
import org.json.JSONObject
import retrofit2.HttpException
import site.renvitor.trainticketmarket.util.LocaleHelper

/**
 * استخراج پیام خطای قابل‌فهم از Response ای که Retrofit/OkHttp برمی‌گرداند.
 * سعی می‌کند متن داخل body بک‌اند (مثلاً {"detail": Forbidden ...})
 * را استخراج کند، نه فقط کد HTTP.
 */
object ApiErrors {

    fun message(e: Throwable): String {
        val lang = LocaleHelper.currentTag()
        // Any tag other than "en" or "ar" gets the Persian text.
        fun t(fa: String, en: String, ar: String) = when (lang) { "en" -> en; "ar" -> ar; else -> fa }

        if (e is HttpException) {
            val body = try {
                // OkHttp lets the error body be read only once, so it is read here a single time.
                // A read failure becomes an empty string, which falls through to the status-code
                // text.
                e.response()?.errorBody()?.string().orEmpty()
            } catch (_: Exception) { "" }

            if (body.isNotBlank()) {
                try {
                    val json = JSONObject(body)
                    val detail = json.opt("detail")
                    val raw = when (detail) {
                        is String -> if (detail.isBlank()) null else {
                            // اگر متن شامل «Forbidden» بود، متن واضح و چندزبانه
                            if (detail.contains("Forbidden", ignoreCase = true)) {
                                t("دسترسی این بخش برای نقش حساب شما نیست",
                                    "This section is not allowed for your account role",
                                    "هذا القسم غير مسموح لدور حسابك")
                            } else if (lang != "fa" && detail.any { it.code in 0x0600..0x06FF }) {
                                t("خطای سرور", "Server error", "خطأ في الخادم")
                            } else detail
                        }
                        is JSONArray -> detail.optJSONObject(0)?.optString("msg")?.takeIf { it.isNotBlank() }?.let { msg ->
                            if (lang != "fa" && msg.any { it.code in 0x0600..0x06FF })
                                t("درخواست نامعتبر بود", "Invalid request", "طلب غير صالح")
                            else msg
                        }
                        else -> null
                    }
                    if (!raw.isNullOrBlank()) return raw
                    // وقتی زبان برنامه فارسی نیست و متن message فارسی/عربی است، متن ثابت نشان داده می‌شود.
                    json.optString("message").takeIf { it.isNotBlank() }?.let { msg ->
                        if (lang != "fa" && msg.any { it.code in 0x0600..0x06FF })
                            return t("خطای سرور", "Server error", "خطأ في الخادم")
                        return msg
                    }
                } catch (_: Exception) {
                    // اگر body از نوع JSON نیست و کوتاه است، خود متن نمایش داده می‌شود
                    if (body.length < 180) {
                        if (lang != "fa" && body.any { it.code in 0x0600..0x06FF })
                            return t("خطای سرور", "Server error", "خطأ في الخادم")
                        return body
                    }
                }
            }
            return when (e.code()) {
                400 -> t("درخواست نامعتبر بود", "Invalid request", "طلب غير صالح")
                401 -> t("نشست منقضی شده", "Session expired", "انتهت الجلسة")
                403 -> t("دسترسی مجاز نیست", "Access denied", "الوصول مرفوض")
                404 -> t("سرویس پیدا نشد", "Service not found", "الخدمة غير موجودة")
                429 -> t("لطفاً کمی صبر کنید", "Please wait a moment", "يرجى الانتظار قليلاً")
                else -> when (lang) {
                    "en" -> "Server error (${e.code()})"; "ar" -> "خطأ في الخادم (${e.code()})"
                    else -> "خطای سرور (${e.code()})"
                }
            }
        }
        // Non-HTTP failures have no status code, so the exception message is shown instead; a
        // connection failure's text is the system's, so it gets the network-error text.
        val network = e is java.io.IOException && e !is java.io.FileNotFoundException
        return e.message?.takeIf { it.isNotBlank() && !network }
            ?: t("خطای شبکه", "Network error", "خطأ في الشبكة")
    }
}
