/*
 * Drives sign-in end to end: onboarding picks a role, the auth screen asks the backend for a code,
 * and the code the backend issued is typed back. One test checks that registering leaves a stored
 * session and a single stored account, and opens a role-specific home whose token the backend
 * accepts. The other checks that local validation, a backend refusal and a wrong code all keep the
 * user on the auth screen with nothing stored.
 */
package site.renvitor.trainticketmarket

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import site.renvitor.trainticketmarket.auth.AuthActivity
import site.renvitor.trainticketmarket.data.AccountStore
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.home.HomeActivity

class AuthTest : AppTest() {
    /** Onboarding with [role] picked, then Continue: the auth screen as onboarding starts it. */
    private fun authFor(role: Int): AuthActivity {
        // setup() runs the activity through create, start and resume, so its buttons respond to
        // clicks.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // role is a view id such as R.id.btnSeller, clicked directly as the role choice.
        main.findViewById<Button>(role).performClick()
        main.findViewById<Button>(R.id.btnContinue).performClick()
        // nextStartedActivity takes the intent that onboarding started, so AuthActivity is built
        // with exactly the extras onboarding set.
        val next = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(AuthActivity::class.java, next).setup().get()
    }

    private fun AuthActivity.text(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    /**
     * The same primary button first requests a code. The one-time-code field becoming visible
     * shows the backend has answered.
     */
    private fun AuthActivity.sendCode() {
        findViewById<Button>(R.id.btnPrimary).performClick()
        waitFor { findViewById<View>(R.id.otpWrap).visibility == View.VISIBLE }
    }

    @Test
    fun registerWithStandInCodeOpensHomeForRole() {
        val auth = authFor(R.id.btnSeller)
        auth.findViewById<Button>(R.id.tabRegister).performClick()
        auth.text(R.id.inputName, "Sara Seller")
        auth.text(R.id.inputEmail, "sara@example.com")
        auth.text(R.id.inputPhone, "09121112233")
        auth.sendCode()
        assertTrue(auth.findViewById<TextView>(R.id.authMsg).text.contains("09121112233"))
        // lastOtp returns the code the backend recorded for that phone, so the test does not
        // depend on how codes are made.
        auth.text(R.id.inputOtp, backend.lastOtp("09121112233"))
        auth.findViewById<Button>(R.id.btnPrimary).performClick()
        // Finishing is the sign that verification succeeded and the screen has handed off to home.
        waitFor { auth.isFinishing }

        val home = shadowOf(auth).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        assertEquals("seller", home.getStringExtra("role"))
        val session = SessionStore(auth)
        assertEquals("seller", session.role)
        assertEquals("Sara Seller", session.fullName)
        assertTrue(session.token.isNotBlank())
        // Exactly one stored account, and it is the user just signed in.
        assertEquals(listOf(session.userId), AccountStore(auth).list().map { it.userId })
        // The home is the seller's: no create page. The token is one the stand-in knows.
        val h = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
        // findItem returns null when the menu has no such item, so null shows the create page is
        // absent for a seller.
        assertNull(h.findViewById<BottomNavigationView>(R.id.bottomNav).menu.findItem(R.id.nav_create))
        // A raw connection outside the app shows the backend itself accepts the stored token.
        // getInputStream throws on an error status.
        val me = java.net.URL(backend.baseUrl() + "/api/auth/me").openConnection()
        me.setRequestProperty("Authorization", "Bearer ${session.token}")
        val body = me.getInputStream().bufferedReader().readText()
        // The body is the failure message, so a mismatch shows what the backend returned.
        assertTrue(body, body.contains("\"role\":\"seller\"") && body.contains("sara@example.com"))
    }

    @Test
    fun refusalsStayOnAuthScreen() {
        val auth = authFor(R.id.btnPassenger)
        val msg = auth.findViewById<TextView>(R.id.authMsg)
        auth.findViewById<Button>(R.id.tabRegister).performClick()
        auth.text(R.id.inputPhone, "09121112233")
        auth.findViewById<Button>(R.id.btnPrimary).performClick()
        // These refusals are checked without waitFor, so they are made on the device before any
        // request.
        assertEquals(auth.getString(R.string.name_required), msg.text.toString())
        auth.text(R.id.inputName, "Ali")
        auth.text(R.id.inputEmail, "not-an-email")
        auth.findViewById<Button>(R.id.btnPrimary).performClick()
        assertEquals(auth.getString(R.string.email_invalid), msg.text.toString())
        // No code was issued, which confirms that neither refused attempt reached the backend.
        assertNull(backend.lastOtp("09121112233"))

        // The stand-in refuses a bad phone: its message inline and as a toast.
        auth.findViewById<Button>(R.id.tabLogin).performClick()
        auth.text(R.id.inputPhone, "123")
        auth.findViewById<Button>(R.id.btnPrimary).performClick()
        // The bad phone is refused by the backend, so the message arrives later and must be waited
        // for.
        waitFor { msg.text.toString() == "شماره موبایل نامعتبر است" }
        assertEquals("شماره موبایل نامعتبر است", ShadowToast.getTextOfLatestToast())

        // A wrong code is refused with the stand-in's message; no session is stored.
        auth.text(R.id.inputPhone, "09121112233")
        auth.sendCode()
        val code = backend.lastOtp("09121112233")
        // Picks a code that cannot match the issued one: if the backend issued 11111 the test
        // types 22222, and otherwise it types 11111.
        auth.text(R.id.inputOtp, if (code == "11111") "22222" else "11111")
        auth.findViewById<Button>(R.id.btnPrimary).performClick()
        waitFor { msg.text.toString() == "کد تأیید نادرست است" }
        assertFalse(auth.isFinishing)
        // Null means the screen started nothing, so home was never opened.
        assertNull(shadowOf(auth).nextStartedActivity)
        // An empty token means no session was saved.
        assertEquals("", SessionStore(auth).token)
        assertTrue(AccountStore(auth).list().isEmpty())
    }
}
