/*
 * Gives every app test one shared BackendStub and an app wired to it through two system
 * properties. Before each test the stub is reset and notification permission is granted. After
 * each test, WorkManager's pending work is run out, the rest is cancelled and its static instances
 * are cleared. settle and waitFor are the polling helpers subclasses use to wait for work done on
 * background threads while the main looper keeps running, so posted UI updates arrive.
 */
package site.renvitor.trainticketmarket

import android.Manifest
import android.os.Looper
import androidx.work.impl.WorkManagerImpl
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ttmstub.BackendStub

/**
 * Base of the app's tests: the backend stand-in runs on loopback and the app's bootstrap and
 * train-site settings point at it before Robolectric creates TtmApp from the manifest.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Companion fields are static, so one server and its URLs serve every subclass for the whole
     * JVM run.
     */
    companion object {
        lateinit var backend: BackendStub

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // @BeforeClass runs once per test class, but the companion is shared, so only the
            // first class starts the server and later classes reuse it.
            if (::backend.isInitialized) return
            // The URLs below are read back from the started stub, not built here, so the
            // properties carry whatever address it bound.
            backend = BackendStub.start(0)
            System.setProperty("ttm.bootstrap", backend.bootstrapUrl())
            System.setProperty("ttm.rail.base", backend.baseUrl())
        }
    }

    /**
     * The server outlives every test, so its state is reset before each one.
     */
    @Before
    fun resetBackend() = backend.reset()

    /** The user has allowed notifications, so the home screen asks nothing before the job. */
    @Before
    fun allowNotifications() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    /**
     * Robolectric gives each test a new Application but keeps static fields, so WorkManager would outlive its test:
     * the next test's TtmApp start would hand its work to this instance, whose polls run with this test's Application
     * and session. Once this test's work has run, what is left is cancelled and the instance dropped, as when a
     * process ends.
     */
    @After
    fun endWorkManager() {
        // No instance means this test never started WorkManager, so there is nothing to tear down.
        val wm = WorkManagerImpl.getInstance() ?: return
        // Running work is allowed to finish first, so cancelling does not cut a poll off partway
        // through.
        settle()
        // result.get() blocks until the cancellation is applied, before the instance is dropped.
        wm.cancelAllWork().result.get()
        // Nulling both private statics makes getInstance() return null, so the next test's app
        // starts a new instance. getDeclaredField throws if either name is missing.
        for (f in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        }
    }

    /** Waits until WorkManager's queue is drained and no worker is running. */
    fun settle() {
        val wm = WorkManagerImpl.getInstance() ?: return
        // The processor is read twice, each time behind a queue barrier, so work queued by a
        // worker that had just finished is still seen as pending.
        waitFor {
            // Each get() waits behind the work already queued on WorkManager's task executor.
            wm.getWorkInfosForUniqueWork("ttm_status_poll").get()
            // hasWork() is true while the Processor holds enqueued or running work.
            val idle = !wm.processor.hasWork()
            wm.getWorkInfosForUniqueWork("ttm_status_poll").get()
            idle && !wm.processor.hasWork()
        }
    }

    /** Runs the main looper until [cond] holds; the app's calls run on real IO threads. */
    fun waitFor(timeoutMs: Long = 15000, cond: () -> Boolean) {
        // The deadline is set once. With timeoutMs 0, cond gets exactly one try after an idle pass
        // and then the check throws.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idling runs callbacks that IO threads posted to the main thread, so views are up to
            // date before cond reads them.
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            // Checked after cond, so the last attempt still runs after the deadline before the
            // IllegalStateException names the timeout.
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }
}
