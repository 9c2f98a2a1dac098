/*
 * Checks the app's start path. The onboarding screen hands the chosen role to the auth screen and
 * stores it, and a slow bootstrap does not hold up the first screen. The second test resets
 * ApiClient's static state by reflection so that the next MainActivity start asks a bootstrap that
 * answers after three seconds, then restores the usual bootstrap URL.
 */
package site.renvitor.trainticketmarket

import android.view.View
import android.widget.Button
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import site.renvitor.trainticketmarket.auth.AuthActivity
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.SessionStore

class StartTest : AppTest() {
    @Test
    fun onboardingPicksRoleAndOpensAuth() {
        assertTrue(RuntimeEnvironment.getApplication() is TtmApp)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Choosing seller before Continue sets the role that is both carried in the intent and
        // stored in SessionStore.
        activity.findViewById<Button>(R.id.btnSeller).performClick()
        activity.findViewById<Button>(R.id.btnContinue).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, next.component?.className)
        assertEquals("seller", next.getStringExtra("role"))
        assertEquals("fa", next.getStringExtra("locale"))
        assertEquals("seller", SessionStore(activity).role)
    }

    @Test
    fun firstStartShowsOnboardingWhileTheBootstrapIsStillAsked() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // A bootstrap that answers slowly, and a process whose ApiClient has not started yet.
        val slow = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                Thread.sleep(3000)
                val body = """{"api_bases":["${backend.baseUrl()}"],"proxies":[]}""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        // Clearing the private static fields ready and apiService makes ApiClient act as in a
        // fresh process. Renaming those fields breaks this test.
        for ((name, value) in listOf("ready" to false, "apiService" to null)) {
            ApiClient::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        System.setProperty("ttm.bootstrap", "http://127.0.0.1:${slow.address.port}/bootstrap.json")
        try {
            val began = System.currentTimeMillis()
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Under 2 seconds, against a 3-second bootstrap answer, shows the first screen does
            // not wait for the bootstrap.
            assertTrue(System.currentTimeMillis() - began < 2000)
            assertEquals(View.VISIBLE, main.findViewById<Button>(R.id.btnContinue).visibility)
            // The app's calls wait for the probe, then reach the server that the bootstrap named.
            assertEquals(30.0, runBlocking { ApiClient.api.appConfig() }["payment_expire_minutes"])
        } finally {
            // Restored in finally so later tests use the backend's bootstrap even after a failed
            // assertion; stop(0) closes the slow server at once.
            System.setProperty("ttm.bootstrap", backend.bootstrapUrl())
            slow.stop(0)
        }
    }
}
