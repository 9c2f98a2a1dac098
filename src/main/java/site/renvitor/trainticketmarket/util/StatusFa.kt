/*
 * Turns server status strings into display labels in the current language: English when the locale
 * tag is "en", Arabic when it is "ar", and the default text for any other tag. label maps an order
 * status. sellerJobLabel checks a seller job key first and hands the separate status to label when
 * the key is not one it knows.
 */
package site.renvitor.trainticketmarket.util

object StatusFa {
    fun label(raw: String?): String {
        // Null becomes empty and surrounding spaces and case are dropped, so " Completed " matches
        // "completed". An empty string matches no branch and falls through to else.
        val s = (raw ?: "").trim().lowercase()
        // Both checks read the tag, so any tag other than "en" or "ar" gets the default text.
        val en = LocaleHelper.currentTag() == "en"
        val ar = LocaleHelper.currentTag() == "ar"
        return when (s) {
            "awaiting_payment" -> if (en) "Awaiting payment" else if (ar) "بانتظار الدفع" else "در انتظار پرداخت"
            "ticket_submitted" -> if (en) "Awaiting passenger confirmation" else if (ar) "بانتظار تأكيد المسافر" else "در انتظار تایید مسافر"
            "ticket_verified" -> if (en) "Awaiting passenger confirmation" else if (ar) "بانتظار تأكيد المسافر" else "در انتظار تایید مسافر"
            "completed" -> if (en) "Completed" else if (ar) "مكتمل" else "تکمیل‌شده"
            "disputed" -> if (en) "Disputed" else if (ar) "نزاع" else "اختلاف"
            "cancelled" -> if (en) "Cancelled" else if (ar) "ملغى" else "لغو شده"
            "expert_review" -> if (en) "Under expert review" else if (ar) "قيد مراجعة الخبير" else "در حال بررسی کارشناس"
            "draft" -> if (en) "Draft" else if (ar) "مسودة" else "پیش‌نویس"
            "open" -> if (en) "Awaiting seller" else if (ar) "بانتظار البائع" else "در انتظار فروشنده"
            "payment_review" -> if (en) "Awaiting deposit / review" else if (ar) "بانتظار الإيداع / المراجعة" else "در انتظار واریز / بررسی"
            "accepted" -> if (en) "Accepted by seller" else if (ar) "مقبول من البائع" else "پذیرفته‌شده توسط فروشنده"
            "seller_failed" -> if (en) "Seller failed" else if (ar) "فشل البائع" else "ناموفق فروشنده"
            else -> when {
                // An unknown status returns the raw input unchanged, with its original case and
                // spacing, so "Refunded" stays "Refunded". Only a null or blank input gets the
                // localized unknown word.
                en -> "Unknown"
                ar -> "غير معروف"
                else -> "نامشخص"
            }.let { fallback -> raw?.takeIf { it.isNotBlank() } ?: fallback }
        }
    }

    fun sellerJobLabel(key: String?, status: String?): String {
        // Uses the same normalization as label. A null or unmatched key, for example null with
        // status "open", ends in label("open"), which gives "Awaiting seller" in English.
        val k = (key ?: "").trim().lowercase()
        val en = LocaleHelper.currentTag() == "en"
        val ar = LocaleHelper.currentTag() == "ar"
        return when (k) {
            "awaiting_admin" -> if (en) "Awaiting admin release approval" else if (ar) "بانتظار موافقة المشرف للتحرير" else "در انتظار تأیید ادمین برای آزادسازی"
            "awaiting_passenger" -> if (en) "Awaiting passenger confirmation" else if (ar) "بانتظار تأكيد المسافر" else "در انتظار تایید مسافر"
            "needs_edit" -> if (en) "Needs edit" else if (ar) "بحاجة للتعديل" else "نیازمند ویرایش"
            "funds_released" -> if (en) "Completed (balance released and withdrawable)" else if (ar) "مكتمل (الرصيد محرَّر وقابل للسحب)" else "تکمیل شد (موجودی آزاد و قابل برداشت شد)"
            "awaiting_ticket" -> if (en) "Awaiting ticket delivery" else if (ar) "بانتظار إرسال التذكرة" else "در انتظار ارسال بلیط"
            "awaiting_unlock" -> if (en) "Awaiting balance release" else if (ar) "بانتظار تحرير الرصيد" else "در انتظار آزادسازی موجودی"
            else -> label(status)
        }
    }
}
