/*
 * Keeps the app language as one of three tags and applies it through AppCompatDelegate.
 * setAppLocale saves the normalized tag to SessionStore, and applyStored reapplies it later.
 */
package site.renvitor.trainticketmarket.util

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import site.renvitor.trainticketmarket.data.SessionStore

/**
 * مدیریت زبان اپ (Per-App Language).
 */
object LocaleHelper {
    /**
     * Null, blank or any unlisted tag, including other English or Arabic regions, maps to fa.
     */
    fun normalize(tag: String?): String = when (tag?.trim()?.lowercase().orEmpty()) {
        "en", "en-us", "en_us" -> "en"
        "ar", "ar-sa", "ar_sa" -> "ar"
        else -> "fa"
    }

    fun applyStored(ctx: Context) {
        val tag = normalize(SessionStore(ctx).locale)
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag))
    }

    fun setAppLocale(ctx: Context, tag: String) {
        val normalized = normalize(tag)
        SessionStore(ctx).locale = normalized
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(normalized))
    }

    fun currentTag(): String {
        val l = AppCompatDelegate.getApplicationLocales()
        // With no app locale set or a blank language, fa is returned.
        if (!l.isEmpty) l[0]?.language?.takeIf { it.isNotBlank() }?.let { return normalize(it) }
        return "fa"
    }
}
