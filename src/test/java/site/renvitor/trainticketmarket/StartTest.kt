package site.renvitor.trainticketmarket

import android.widget.Button
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import site.renvitor.trainticketmarket.auth.AuthActivity
import site.renvitor.trainticketmarket.data.SessionStore

class StartTest : AppTest() {
    @Test
    fun onboardingPicksRoleAndOpensAuth() {
        assertTrue(RuntimeEnvironment.getApplication() is TtmApp)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.btnSeller).performClick()
        activity.findViewById<Button>(R.id.btnContinue).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, next.component?.className)
        assertEquals("seller", next.getStringExtra("role"))
        assertEquals("fa", next.getStringExtra("locale"))
        assertEquals("seller", SessionStore(activity).role)
    }
}
