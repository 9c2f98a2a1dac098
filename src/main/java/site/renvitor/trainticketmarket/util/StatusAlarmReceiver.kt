package site.renvitor.trainticketmarket.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fires from the status alarm (see [StatusPollWorker.scheduleAlarm]).
 * Runs the status poll, then re-arms itself for the next tick.
 */
class StatusAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // goAsync keeps the broadcast alive after onReceive returns; the finally block calls
        // finish() on every path, after re-arming.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Uses the application context, which outlives this receiver.
                StatusPollWorker.runPoll(context.applicationContext)
            } catch (e: Exception) {
                // Swallow errors for one tick; the next alarm will try again.
            } finally {
                // Always re-arm first so a poll crash can't kill the loop.
                StatusPollWorker.scheduleAlarm(context.applicationContext)
                pending.finish()
            }
        }
    }
}
