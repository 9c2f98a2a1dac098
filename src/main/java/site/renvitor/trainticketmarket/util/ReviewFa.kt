/*
 * Maps a passenger review status to a display label, choosing English, Arabic or default Persian
 * text from LocaleHelper.currentTag(), which is read again for each comparison.
 */
package site.renvitor.trainticketmarket.util

object ReviewFa {
    /**
     * Input is trimmed and lower-cased before matching, so null, "" and " Pending " all give the
     * awaiting-review label.
     */
    fun label(raw: String?): String = when (raw.orEmpty().trim().lowercase()) {
        "pending", "" -> when {
            LocaleHelper.currentTag() == "en" -> "Awaiting passenger review"
            LocaleHelper.currentTag() == "ar" -> "بانتظار مراجعة المسافر"
            else -> "در انتظار بررسی مسافر"
        }
        "approved" -> when {
            LocaleHelper.currentTag() == "en" -> "Approved by passenger"
            LocaleHelper.currentTag() == "ar" -> "موافق عليه من المسافر"
            else -> "تأیید شده توسط مسافر"
        }
        "rejected" -> when {
            LocaleHelper.currentTag() == "en" -> "Rejected by passenger"
            LocaleHelper.currentTag() == "ar" -> "مرفوض من المسافر"
            else -> "رد شده توسط مسافر"
        }
        "admin_rejected" -> when {
            LocaleHelper.currentTag() == "en" -> "Rejected by support"
            LocaleHelper.currentTag() == "ar" -> "مرفوض من الدعم"
            else -> "رد شده توسط کارشناس"
        }
        else -> when {
            // An unrecognised status is shown as the original raw string, untrimmed and in its
            // original case.
            LocaleHelper.currentTag() == "en" -> raw ?: "Awaiting passenger review"
            LocaleHelper.currentTag() == "ar" -> raw ?: "بانتظار مراجعة المسافر"
            else -> raw ?: "در انتظار بررسی مسافر"
        }
    }
}
