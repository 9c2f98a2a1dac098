/*
 * Polls the backend in the background for the signed-in user and posts notifications through
 * NotifyHelper when something changes. doWork calls runPoll, which reads the session token and
 * role, checks for an app update, then passes the fetched rows to the passenger or seller diff
 * routine. Scheduling is layered: a unique 15-minute periodic job, a unique one-time job queued
 * again after every run, and an elapsed-time alarm armed alongside it. Diffing depends on state
 * kept by NotifyHelper: the last statuses or ids seen, a bootstrap flag, and per-item notified
 * markers.
 */
package site.renvitor.trainticketmarket.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import site.renvitor.trainticketmarket.BuildConfig
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.MarketItem
import site.renvitor.trainticketmarket.data.SessionStore

class StatusPollWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Any exception from polling, network failures included, queues the fast job again at 15
        // minutes and asks WorkManager to retry. On success, scheduleNext uses its default delay,
        // which is also 15.
        return try {
            runPoll(applicationContext)
            scheduleNext(applicationContext)
            Result.success()
        } catch (_: Exception) {
            scheduleNext(applicationContext, 15L)
            Result.retry()
        }
    }

    companion object {
        private const val UNIQUE = "ttm_status_poll"
        private const val UNIQUE_FAST = "ttm_status_poll_fast"
        private const val ALARM_INTERVAL_MS = 15 * 60 * 1000L
        private const val ALARM_REQ = 44021

        /** منطق پولیش در یک جای واحد */
        suspend fun runPoll(ctx: Context) {
            val store = SessionStore(ctx)
            val token = store.token
            // A blank token means no signed-in session, so nothing is fetched and no notification
            // is shown.
            if (token.isBlank()) return
            ApiClient.init(ctx)
            NotifyHelper.ensureChannel(ctx)
            checkAppUpdateInBackground(ctx)
            val bearer = "Bearer $token"
            val role = store.role
            // Roles other than "passenger" and "seller" fetch no rows.
            if (role == "passenger") {
                processPassengerRows(ctx, ApiClient.api.myRequests(bearer))
            } else if (role == "seller") {
                processSellerOpenRows(ctx, ApiClient.api.openRequests(bearer))
            }
        }

        /**
         * چک نسخهٔ جدید در پس‌زمینه (هر پولیش) + نوتیفیکیشن.
         * وقتی سرور notify را خاموش کند یا گوشی همین نسخه را دارد، کاربر مزاحم نمی‌شود.
         */
        private suspend fun checkAppUpdateInBackground(ctx: Context) {
            // The update check has its own catch, so a failure here never stops the status poll
            // that follows it.
            try {
                val cfg = ApiClient.api.appConfig()
                val latest = asInt(cfg["android_latest_version_code"], 1)
                // With a default of true, a missing android_notify_update flag still allows the
                // notice. A missing latest version defaults to 1.
                if (!asBool(cfg["android_notify_update"], true)) return
                val installed = try {
                    // longVersionCode is truncated to Int. If the lookup throws, the compiled
                    // VERSION_CODE is used instead.
                    ctx.packageManager.getPackageInfo(ctx.packageName, 0).longVersionCode.toInt()
                } catch (_: Exception) { BuildConfig.VERSION_CODE }
                // Example: installed 41 and latest 42 posts a notice, while installed 42 returns
                // quietly.
                if (installed >= latest) return
                val msg = cfg["android_update_message"] as? String ?: ""
                NotifyHelper.notifyAppUpdate(
                    ctx,
                    latest,
                    ctx.getString(R.string.update_available_notify_title),
                    msg.ifBlank { ctx.getString(R.string.update_required_title) },
                )
            } catch (_: Exception) {
                // اینترنت/سرور — در این پولیش رد؛ پولیش‌های بعدی دوباره
            }
        }

        private fun asInt(v: Any?, default: Int = 1): Int {
            // Strings are parsed through Double, so "42.0" gives 42. Unparsable text gives the
            // default.
            return when (v) {
                is Number -> v.toInt()
                is String -> v.toDoubleOrNull()?.toInt() ?: default
                else -> default
            }
        }

        private fun asBool(v: Any?, default: Boolean = false): Boolean {
            return when (v) {
                is Boolean -> v
                is Number -> v.toInt() != 0
                is String -> v.equals("true", true) || v == "1"
                else -> default
            }
        }

        fun schedule(ctx: Context) {
            // 15 minutes is WorkManager's minimum periodic interval. UPDATE keeps an existing
            // periodic job but applies this request's spec to it.
            val periodic = PeriodicWorkRequestBuilder<StatusPollWorker>(15, TimeUnit.MINUTES)
                .addTag(UNIQUE)
                .build()
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
                UNIQUE,
                ExistingPeriodicWorkPolicy.UPDATE,
                periodic,
            )
            scheduleNext(ctx, 15L)
            scheduleAlarm(ctx)
        }

        fun scheduleNext(ctx: Context, delayMin: Long = 15L) {
            // The delay is clamped to 10..30 minutes, so 5 becomes 10 and 60 becomes 30.
            val safeDelay = delayMin.coerceIn(10L, 30L)
            val next = OneTimeWorkRequestBuilder<StatusPollWorker>()
                .setInitialDelay(safeDelay, TimeUnit.MINUTES)
                .addTag(UNIQUE_FAST)
                .build()
            // REPLACE drops any pending fast job, so at most one fast run waits at a time. Each
            // call also arms the alarm again.
            WorkManager.getInstance(ctx).enqueueUniqueWork(
                UNIQUE_FAST,
                ExistingWorkPolicy.REPLACE,
                next,
            )
            scheduleAlarm(ctx)
        }

        /**
         * هشدار پشتیبان ۱۵ دقیقه بعد؛ بدون مجوز هشدار دقیق، به هشدار غیردقیق برمی‌گردد.
         */
        fun scheduleAlarm(ctx: Context) {
            val am = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pi = alarmPendingIntent(ctx)
            // The ELAPSED_REALTIME clock counts time since boot, sleep included, and the WAKEUP
            // type wakes the device when the alarm fires.
            val triggerAt = SystemClock.elapsedRealtime() + ALARM_INTERVAL_MS
            try {
                // Exact alarms can need a permission; a SecurityException falls back to an inexact
                // while-idle alarm. Any other failure falls back to plain set, whose own errors
                // are ignored.
                try {
                    am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
                } catch (_: SecurityException) {
                    am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
                }
            } catch (_: Exception) {
                try {
                    am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
                } catch (_: Exception) {}
            }
        }

        private fun alarmPendingIntent(ctx: Context): PendingIntent {
            val intent = Intent(ctx, StatusAlarmReceiver::class.java)
                .setAction("ttm.STATUS_POLL")
            // The fixed request code and action, with FLAG_UPDATE_CURRENT, match the same
            // PendingIntent on every call. Arming again therefore replaces the earlier alarm
            // instead of adding a second one.
            return PendingIntent.getBroadcast(
                ctx,
                ALARM_REQ,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }

        /** مقایسهٔ وضعیت‌ها با دور قبل و اعلان تغییرها */
        fun processPassengerRows(ctx: Context, rows: List<MarketItem>) {
            val prev = NotifyHelper.loadStatuses(ctx)
            // While bootstrap is false, the run only records statuses, so items that already exist
            // do not all notify at once on the first poll.
            val bootstrap = NotifyHelper.isBootstrapped(ctx)
            val fresh = mutableMapOf<Int, String>()
            for (item in rows) {
                val cur = item.status ?: continue
                fresh[item.id] = cur
                if (!bootstrap) continue
                // An item absent from the previous snapshot never notifies. A notice needs both an
                // old and a different new status, for example open changing to ticket_submitted.
                val old = prev[item.id] ?: continue
                if (old == cur) continue
                // Skips an id/status pair already marked by markNotified on an earlier run.
                if (NotifyHelper.alreadyNotified(ctx, item.id, cur)) continue
                val txt = StatusFa.label(cur)
                val body = when (cur) {
                    "open" -> ctx.getString(R.string.notify_awaiting_seller)
                    "ticket_submitted", "ticket_verified" -> ctx.getString(R.string.notify_awaiting_passenger)
                    else -> if (!item.tracking_code.isNullOrBlank() || item.has_ticket_photo)
                        // Any other status gets the ticket-ready text when a tracking code or a
                        // ticket photo is present.
                        ctx.getString(R.string.notify_ticket_ready, txt)
                    else
                        ctx.getString(R.string.notify_status_body, txt)
                }
                NotifyHelper.notifyStatus(
                    ctx,
                    item.id,
                    ctx.getString(R.string.notify_status_title, item.id),
                    body,
                )
                NotifyHelper.markNotified(ctx, item.id, cur)
            }
            // The snapshot is replaced with this run's rows, so items missing now drop out. Rows
            // with a null status are not stored.
            NotifyHelper.rememberStatuses(ctx, fresh)
            if (!bootstrap) NotifyHelper.setBootstrapped(ctx, true)
        }

        /** اعلان درخواست‌های باز تازه برای فروشنده */
        fun processSellerOpenRows(ctx: Context, rows: List<MarketItem>) {
            val seen = NotifyHelper.loadSellerSeen(ctx)
            val bootstrap = NotifyHelper.isSellerBootstrapped(ctx)
            val ids = rows.map { it.id }.toSet()
            // Only open requests whose id was not in the previous run's list notify. The first run
            // just records ids.
            if (bootstrap) {
                for (item in rows) {
                    if (item.id in seen || item.status != "open") continue
                    if (NotifyHelper.alreadyNotified(ctx, item.id, "open")) continue
                    // Adding 50000 keeps seller notification ids apart from passenger ones, which
                    // use the item id, as long as ids stay below 50000.
                    NotifyHelper.notifyStatus(
                        ctx,
                        50000 + item.id,
                        ctx.getString(R.string.notify_seller_new_title),
                        ctx.getString(
                            R.string.notify_seller_new_body,
                            "${item.origin} → ${item.destination}",
                        ),
                    )
                    NotifyHelper.markNotified(ctx, item.id, "open")
                }
            }
            // The seen set is replaced by the current ids, so a request that leaves the open list
            // and comes back can notify again unless it is already marked.
            NotifyHelper.rememberSellerSeen(ctx, ids)
            if (!bootstrap) NotifyHelper.setSellerBootstrapped(ctx, true)
        }
    }
}
