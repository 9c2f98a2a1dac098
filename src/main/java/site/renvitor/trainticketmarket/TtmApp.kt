package site.renvitor.trainticketmarket

import android.app.Application
import androidx.work.Configuration
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.util.LocaleHelper
import site.renvitor.trainticketmarket.util.NotifyHelper
import site.renvitor.trainticketmarket.util.StatusPollWorker

/** نقطهٔ آغاز برنامه — Application start for locale, channel, polling worker. */
class TtmApp : Application(), Configuration.Provider {
    /**
     * Runs once per process before any activity. The notification channel exists before the status
     * poll worker is scheduled.
     */
    override fun onCreate() {
        super.onCreate()
        LocaleHelper.applyStored(this)
        ApiClient.init(this)
        NotifyHelper.ensureChannel(this)
        StatusPollWorker.schedule(this)
    }

    /** WorkManager's on-demand initialization (no startup provider runs first under Robolectric). */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
