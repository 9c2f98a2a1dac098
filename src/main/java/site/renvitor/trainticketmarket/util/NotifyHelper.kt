/*
 * Posts high-priority Android notifications for request status changes and new app versions, and
 * keeps small notification bookkeeping in one private SharedPreferences file. ensureChannel must
 * run before a notification is built on API 26+, so both notify methods call it first and then
 * check the posting permission. The prefs hold a request-status map, two bootstrapped flags, a set
 * of seller ids, a capped list of already-notified "id=status" signatures and one flag per
 * app-update code. Each posted notification is followed by a manual vibration and ringtone
 * playback using the shared ALERT_VIBRATE pattern and the default notification sound.
 */
package site.renvitor.trainticketmarket.util

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import site.renvitor.trainticketmarket.R

object NotifyHelper {
    /**
     * On API 26+ a channel's sound and vibration are fixed once it is created, so the settings
     * below only take effect under a channel id that does not yet exist on the device.
     */
    const val CHANNEL_ID = "bilitman_alerts_v5"
    private const val PREFS = "ttm_notify"
    private const val KEY_STATUSES = "req_statuses"
    private const val KEY_BOOT = "bootstrapped"
    private const val KEY_SELLER_SEEN = "seller_open_ids"
    private const val KEY_SELLER_BOOT = "seller_bootstrapped"
    /**
     * Holds "requestId=status" signatures joined by ";", trimmed to the newest 200 by
     * markNotified.
     */
    private const val KEY_NOTIFIED = "notified_sigs"

    // الگوی لرزش اعلان‌ها
    private val ALERT_VIBRATE = longArrayOf(0, 320, 140, 320, 140, 420)

    fun ensureChannel(ctx: Context) {
        // Channels exist only on API 26+; on older devices the sound, vibration and priority set
        // on each builder are used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = ctx.getSystemService(NotificationManager::class.java)
        listOf(
            "bilitman_status",
            "bilitman_status_v2",
            "bilitman_status_v3",
            "bilitman_status_v4",
        ).forEach { id ->
            try {
                // Each deletion is guarded on its own, so one failure does not stop the remaining
                // ids from being removed.
                nm?.deleteNotificationChannel(id)
            } catch (_: Exception) {
            }
        }

        // اگر کانال قبلی بدون صدا مونده — حذفش کن و همین شناسه را بساز تا سیستم دوباره اعمال کند.
        val existing = nm?.getNotificationChannel(CHANNEL_ID)
        // A channel that already has a sound is left in place, because recreating it with the same
        // id would not change its sound anyway.
        if (existing != null && existing.sound == null) {
            try {
                nm?.deleteNotificationChannel(CHANNEL_ID)
            } catch (_: Exception) {
            }
        }

        val soundUri = defaultNotifySound()
        val audioAttrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
            .build()
        val ch = NotificationChannel(
            CHANNEL_ID,
            ctx.getString(R.string.notify_channel_name),
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "وضعیت رزرو، پرداخت و بلیط"
            enableLights(true)
            enableVibration(true)
            vibrationPattern = ALERT_VIBRATE
            setSound(soundUri, audioAttrs)
            lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            setBypassDnd(false)
        }
        // When the channel was kept above, this call does not replace its existing sound or
        // vibration settings.
        nm?.createNotificationChannel(ch)
    }

    /** صدای پیام پیش‌فرض گوشی؛ در صورت نبود، صدای اعلان یا زنگ سیستم. */
    private fun defaultNotifySound(): Uri =
        Settings.System.DEFAULT_NOTIFICATION_URI
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)

    fun hasPermission(ctx: Context): Boolean {
        // Below API 33 notification posting needs no runtime grant, so it counts as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    }

    fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun rememberStatuses(ctx: Context, map: Map<Int, String>) {
        // Example: {12="PAID", 13="NEW"} is stored as "12=PAID;13=NEW".
        val encoded = map.entries.joinToString(";") { "${it.key}=${it.value}" }
        prefs(ctx).edit().putString(KEY_STATUSES, encoded).apply()
    }

    fun loadStatuses(ctx: Context): Map<Int, String> {
        val raw = prefs(ctx).getString(KEY_STATUSES, "") ?: ""
        val out = mutableMapOf<Int, String>()
        if (raw.isBlank()) return out
        // Parts without "=" or with a non-integer key are skipped, so "7=OK;x=1;9" loads as
        // {7="OK"}; limit 2 keeps any further "=" inside the value.
        raw.split(";").forEach { part ->
            val kv = part.split("=", limit = 2)
            if (kv.size == 2) kv[0].toIntOrNull()?.let { id -> out[id] = kv[1] }
        }
        return out
    }

    /**
     * Reads false until setBootstrapped(true) has been stored.
     */
    fun isBootstrapped(ctx: Context) = prefs(ctx).getBoolean(KEY_BOOT, false)

    fun setBootstrapped(ctx: Context, value: Boolean) {
        prefs(ctx).edit().putBoolean(KEY_BOOT, value).apply()
    }

    fun rememberSellerSeen(ctx: Context, ids: Set<Int>) {
        // An empty set is stored as "", which loadSellerSeen turns back into an empty set.
        prefs(ctx).edit().putString(KEY_SELLER_SEEN, ids.joinToString(",")).apply()
    }

    fun loadSellerSeen(ctx: Context): Set<Int> {
        val raw = prefs(ctx).getString(KEY_SELLER_SEEN, "") ?: ""
        if (raw.isBlank()) return emptySet()
        // Entries that are not integers are dropped rather than failing the whole load.
        return raw.split(",").mapNotNull { it.toIntOrNull() }.toSet()
    }

    fun isSellerBootstrapped(ctx: Context) = prefs(ctx).getBoolean(KEY_SELLER_BOOT, false)

    fun setSellerBootstrapped(ctx: Context, value: Boolean) {
        prefs(ctx).edit().putBoolean(KEY_SELLER_BOOT, value).apply()
    }

    fun alreadyNotified(ctx: Context, requestId: Int, status: String): Boolean {
        val sig = "$requestId=$status"
        val raw = prefs(ctx).getString(KEY_NOTIFIED, "") ?: ""
        // Matching is on the whole signature, so "112=PAID" does not match request 12; an empty
        // store splits to [""] and never matches.
        return raw.split(";").any { it == sig }
    }

    fun markNotified(ctx: Context, requestId: Int, status: String) {
        val sig = "$requestId=$status"
        val raw = prefs(ctx).getString(KEY_NOTIFIED, "") ?: ""
        // The mutable set keeps insertion order, so the newly added signature ends up last and
        // takeLast keeps the newest 200.
        val set = raw.split(";").filter { it.isNotBlank() }.toMutableSet()
        // A duplicate signature returns here without rewriting the prefs.
        if (!set.add(sig)) return
        prefs(ctx).edit()
            .putString(KEY_NOTIFIED, set.toList().takeLast(200).joinToString(";"))
            .apply()
    }

    /**
     * Neither alreadyNotified nor markNotified is consulted here, so every call posts again.
     */
    fun notifyStatus(ctx: Context, requestId: Int, title: String, body: String) {
        ensureChannel(ctx)
        // Without the permission it returns before the manual vibration and sound as well.
        if (!hasPermission(ctx)) return
        val soundUri = defaultNotifySound()
        val notification = NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSound(soundUri)
            .setVibrate(ALERT_VIBRATE)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setOnlyAlertOnce(false)
            .build()
        try {
            // The id is requestId + 2000 (request 5 gives 2005), so a later status for the same
            // request replaces the earlier notification.
            NotificationManagerCompat.from(ctx).notify(requestId + 2000, notification)
        } catch (_: SecurityException) {
        }
        // These run even if notify threw SecurityException, because they sit outside the try.
        vibrateStrong(ctx)
        playNotifySound(ctx, soundUri)
    }

    /** اعلان نسخهٔ جدید برنامه؛ برای هر کد نسخه فقط یک بار (همان الگوی [notifyStatus]). */
    fun notifyAppUpdate(ctx: Context, latestCode: Int, title: String, body: String) {
        ensureChannel(ctx)
        if (!hasPermission(ctx)) return
        val sig = "app_update_$latestCode"
        // The flag key is per version code, e.g. "app_update_42", so each code alerts at most
        // once.
        if (prefs(ctx).getBoolean(sig, false)) return
        val soundUri = defaultNotifySound()
        val notification = NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .setSound(soundUri)
            .setVibrate(ALERT_VIBRATE)
            .build()
        try {
            // Example: code 1234 gives 234 + 9100 = 9334, and code 2234 gets the same id and
            // replaces it.
            NotificationManagerCompat.from(ctx).notify((latestCode % 1000) + 9100, notification)
            // The flag, vibration and sound come after notify inside the try, so a
            // SecurityException skips all three and a later call tries again.
            prefs(ctx).edit().putBoolean(sig, true).apply()
            vibrateStrong(ctx)
            playNotifySound(ctx, soundUri)
        } catch (_: SecurityException) {
        }
    }

    private fun playNotifySound(ctx: Context, sound: Uri) {
        try {
            // A null ringtone ends playback quietly; any other failure is swallowed by the catch.
            val ringtone = RingtoneManager.getRingtone(ctx.applicationContext, sound) ?: return
            // Looping and volume can only be set on API 28+.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ringtone.isLooping = false
                ringtone.volume = 1f
            }
            ringtone.audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            ringtone.play()
        } catch (_: Exception) {
        }
    }

    private fun vibrateStrong(ctx: Context) {
        try {
            // API 31+ uses the VibratorManager's default vibrator, API 26–30 a waveform effect,
            // and older devices the raw pattern; a repeat index of -1 plays the pattern once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vm = ctx.getSystemService(VibratorManager::class.java)
                vm?.defaultVibrator?.vibrate(VibrationEffect.createWaveform(ALERT_VIBRATE, -1))
            } else {
                @Suppress("DEPRECATION")
                val v = ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v?.vibrate(VibrationEffect.createWaveform(ALERT_VIBRATE, -1))
                } else {
                    @Suppress("DEPRECATION")
                    v?.vibrate(ALERT_VIBRATE, -1)
                }
            }
        } catch (_: Exception) {
        }
    }
}
