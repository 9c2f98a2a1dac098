/*
 * Checks background status polling. App start enqueues two unique WorkManager works and one
 * 15-minute wakeup alarm. Each StatusPollWorker run compares backend data with what it recorded
 * before, and posts notices for a newer app version, a changed request status or a new open
 * request for a seller. Tests set the session and the backend config, run the worker through
 * runWorker, then inspect the shadow NotificationManager and AlarmManager. A first poll only
 * records state, so tests poll once before making the change they expect to hear about.
 * restoreConfig resets the version code to 1 and turns update notices back on after every test.
 */
package site.renvitor.trainticketmarket

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.SystemClock
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.time.Duration
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.util.StatusAlarmReceiver
import site.renvitor.trainticketmarket.util.StatusFa
import site.renvitor.trainticketmarket.util.StatusPollWorker

class PollTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val wm get() = WorkManager.getInstance(app)
    private val nm get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val am get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Before
    fun settleStart() = settle() // TtmApp's periodic work runs once at start (no session yet)

    @After
    fun restoreConfig() {
        backend.setConfig("android_latest_version_code", 1)
        backend.setConfig("android_notify_update", true)
    }

    /** Enqueues one StatusPollWorker run and lets WorkManager run it. */
    private fun runWorker(): WorkInfo {
        val req = OneTimeWorkRequestBuilder<StatusPollWorker>().build()
        wm.enqueue(req).result.get()
        // The wait also ends after a first attempt, not only on a finished state. A refused run
        // goes back to ENQUEUED with runAttemptCount 1 and never finishes, which the last test
        // relies on.
        waitFor { wm.getWorkInfoById(req.id).get().let { it.state.isFinished || it.runAttemptCount > 0 } }
        settle()
        // The work info is read again after settle, so the returned state reflects the end of the
        // run.
        return wm.getWorkInfoById(req.id).get()
    }

    private fun signInAs(phone: String, role: String): String {
        val token = backend.signIn(phone, role)
        SessionStore(app).apply { this.token = token; this.role = role; this.phone = phone }
        return token
    }

    private fun call(token: String, path: String, body: RequestBody = FormBody.Builder().build()): JSONObject {
        // Every call is a POST, with an empty form body by default. A non-2xx reply fails the
        // test, with the path as the message.
        val req = Request.Builder().url("${backend.baseUrl()}/$path").header("Authorization", "Bearer $token").post(body).build()
        OkHttpClient().newCall(req).execute().use {
            assertTrue(path, it.isSuccessful)
            return JSONObject(it.body!!.string())
        }
    }

    private fun createRequest(token: String, origin: String = "تهران", dest: String = "مشهد"): Int {
        val json = JSONObject(mapOf("origin" to origin, "destination" to dest, "go_date" to "1406/01/20",
            "adults" to 1, "ticket_amount" to 1_500_000))
            .put("passengers", JSONArray().put(JSONObject(mapOf("first_name" to "Ali", "last_name" to "Karimi",
                "national_id" to "0012345678"))))
        // The passenger request is built with org.json, and only the new request's id is returned.
        return call(token, "api/passenger/requests", json.toString().toRequestBody("application/json".toMediaType()))
            .getJSONObject("request").getInt("id")
    }

    /** A passenger's request paid card-to-card and approved by the admin: open in the market. */
    private fun openRequest(passenger: String, origin: String, dest: String): Int {
        val id = createRequest(passenger, origin, dest)
        // A card-to-card payment followed by the admin's approval of it puts the request in the
        // open market.
        call(passenger, "api/passenger/requests/$id/pay", FormBody.Builder().add("method", "card_to_card").build())
        call(backend.signIn(backend.adminPhone(), "admin"), "api/admin/payments/$id/approve")
        return id
    }

    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()
    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun appStartSchedulesPollWorkAndAlarm() {
        for (name in listOf("ttm_status_poll", "ttm_status_poll_fast")) {
            // single() also asserts that each unique work has exactly one entry, so start-up
            // enqueued it only once.
            assertEquals(WorkInfo.State.ENQUEUED, wm.getWorkInfosForUniqueWork(name).get().single().state)
        }
        val alarm = am.scheduledAlarms.single()
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)
        // The trigger is the current elapsed realtime plus 15 * 60_000 = 900000 ms. The alarm's
        // PendingIntent must target StatusAlarmReceiver.
        assertEquals(SystemClock.elapsedRealtime() + 15 * 60_000, alarm.triggerAtMs)
        assertEquals(StatusAlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)
    }

    @Test
    fun newerVersionNotifiedOncePerVersion() {
        signInAs("09121110001", "passenger")
        backend.setConfig("android_latest_version_code", 92)
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker().state)
        // The update notice id is the version code plus 9100: for version 92 it is 9192.
        val n = nm.getNotification(92 + 9100)
        assertEquals(app.getString(R.string.update_available_notify_title), n.title())
        assertEquals(app.getString(R.string.update_required_title), n.text())
        assertEquals(1, nm.allNotifications.size)
        // After all notifications are cancelled, a second run with the same version posts nothing,
        // so the notice comes once per version code, not once per run.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        runWorker()
        assertTrue(nm.allNotifications.isEmpty())
    }

    @Test
    fun passengerNotifiedWhenRequestStatusChanges() {
        val token = signInAs("09121110002", "passenger")
        val id = createRequest(token)
        runWorker() // the first poll only records the statuses
        assertTrue(nm.allNotifications.isEmpty())
        // Cancelling changes the status. The next run names the request id in the title and the
        // StatusFa label in the body.
        call(token, "api/passenger/requests/$id/cancel")
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker().state)
        val n = nm.allNotifications.single()
        assertEquals(app.getString(R.string.notify_status_title, id), n.title())
        assertEquals(app.getString(R.string.notify_status_body, StatusFa.label("cancelled")), n.text())
    }

    @Test
    fun sellerNotifiedOfEachNewOpenRequest() {
        val passenger = backend.signIn("09121110003", "passenger")
        // This open request exists before the seller signs in, so the seller's first poll records
        // it without a notice.
        openRequest(passenger, "تهران", "مشهد")
        signInAs("09121110004", "seller")
        runWorker() // the first poll records the open list silently
        assertTrue(nm.allNotifications.isEmpty())
        val second = openRequest(passenger, "اصفهان", "شیراز")
        runWorker()
        val n = nm.allNotifications.single()
        // A new-request notice id is 50000 + request id + 2000; for request 7 that is 52007. The
        // body shows the route as origin → destination.
        assertEquals(n, nm.getNotification(50000 + second + 2000))
        assertEquals(app.getString(R.string.notify_seller_new_title), n.title())
        assertEquals(app.getString(R.string.notify_seller_new_body, "اصفهان → شیراز"), n.text())
    }

    @Test
    fun alarmBroadcastPollsAndRearms() {
        signInAs("09121110005", "passenger")
        backend.setConfig("android_latest_version_code", 93)
        val alarm = am.scheduledAlarms.single()
        // Advancing the clock by 15 minutes makes the alarm due. Firing it must both poll, which
        // posts the version-93 notice, and arm the next alarm 900000 ms after the fired one.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15))
        am.fireAlarm(alarm)
        waitFor { nm.allNotifications.isNotEmpty() && am.scheduledAlarms.any { it.triggerAtMs == alarm.triggerAtMs + 15 * 60_000 } }
        assertEquals(app.getString(R.string.update_available_notify_title), nm.getNotification(93 + 9100).title())
    }

    @Test
    fun noNotificationWithoutTokenFlagOrPermission() {
        // Three refusals follow in turn: no session, android_notify_update set to false, and
        // POST_NOTIFICATIONS denied. None of them posts, although version 92 is newer.
        backend.setConfig("android_latest_version_code", 92)
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker().state) // no session
        signInAs("09121110006", "passenger")
        backend.setConfig("android_notify_update", false)
        runWorker()
        backend.setConfig("android_notify_update", true)
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        runWorker()
        assertTrue(nm.allNotifications.isEmpty())
        // A refused poll (a stale token) is retried by WorkManager.
        SessionStore(app).token = "stale"
        val retried = runWorker()
        // The refused run stays ENQUEUED after one attempt, which runWorker's wait accepts.
        assertEquals(WorkInfo.State.ENQUEUED to 1, retried.state to retried.runAttemptCount)
    }
}
