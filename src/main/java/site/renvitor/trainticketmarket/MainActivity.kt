/*
 * Runs the first screen: a launch with a stored token and no add_account extra checks that token
 * through SessionSync and goes to the home screen for the returned role, finishing this activity.
 * A failed check clears the session and falls back to the picker. The picker holds locale and role
 * in fields mirrored into SessionStore on each tap. A language change recreates the activity,
 * which reads the locale back from the session. Continue saves both and opens the auth screen.
 */
package site.renvitor.trainticketmarket

import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.data.SessionSync
import site.renvitor.trainticketmarket.util.LocaleHelper
import site.renvitor.trainticketmarket.util.SystemBars

/** Language + role onboarding; then auth. */
class MainActivity : AppCompatActivity() {
    private lateinit var session: SessionStore
    /**
     * Placeholder defaults; onCreate replaces both from the session before any button is painted.
     */
    private var locale = "fa"
    private var role = "passenger"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ApiClient.init(this)
        session = SessionStore(this)
        // The add_account extra forces the picker even while a token is stored.
        val addAccount = intent.getBooleanExtra("add_account", false)

        if (session.token.isNotBlank() && !addAccount) {
            // No content view is set until this check ends, so the screen stays blank while
            // fetchMe runs.
            lifecycleScope.launch {
                try {
                    val me = SessionSync.fetchMe(session)
                    SessionSync.upsertFromSession(this@MainActivity, session)
                    LocaleHelper.setAppLocale(this@MainActivity, session.locale)
                    startActivity(SessionSync.homeIntent(this@MainActivity, me.role))
                    finish()
                    return@launch
                } catch (e: Exception) {
                    // The screen closing before the check ends is no failure: the session stays.
                    if (e is CancellationException) throw e
                    // Any other failure drops the stored session, then falls through to build the
                    // picker.
                    SessionSync.clear(session)
                }
                locale = session.locale.ifBlank { "fa" }
                // The stored role is ignored here, unlike the token-less path below, so a failed
                // check always starts as passenger.
                role = "passenger"
                LocaleHelper.setAppLocale(this@MainActivity, locale)
                setContentView(R.layout.activity_main)
                SystemBars.apply(this@MainActivity)
                bindUi()
            }
            // Returning stops the synchronous branch from inflating and binding the layout a
            // second time.
            return
        }

        locale = session.locale.ifBlank { "fa" }
        role = session.role.ifBlank { "passenger" }
        LocaleHelper.setAppLocale(this, locale)
        setContentView(R.layout.activity_main)
        SystemBars.apply(this)
        bindUi()
    }

    private fun bindUi() {
        val btnFa = findViewById<Button>(R.id.btnFa)
        val btnEn = findViewById<Button>(R.id.btnEn)
        val btnAr = findViewById<Button>(R.id.btnAr)
        val btnPass = findViewById<Button>(R.id.btnPassenger)
        val btnSeller = findViewById<Button>(R.id.btnSeller)

        paintLang(btnFa, btnEn, btnAr)
        paintRole(btnPass, btnSeller)

        btnFa.setOnClickListener { pickLocale("fa") }
        btnEn.setOnClickListener { pickLocale("en") }
        btnAr.setOnClickListener { pickLocale("ar") }
        btnPass.setOnClickListener {
            role = "passenger"
            // Saving the role on each tap keeps it across the recreate() that a language change
            // triggers.
            session.role = role
            paintRole(btnPass, btnSeller)
        }
        btnSeller.setOnClickListener {
            role = "seller"
            session.role = role
            paintRole(btnPass, btnSeller)
        }
        findViewById<Button>(R.id.btnContinue).setOnClickListener {
            session.locale = locale
            session.role = role
            LocaleHelper.setAppLocale(this, locale)
            // This activity is not finished, so back from auth returns to the picker.
            startActivity(SessionSync.authIntent(this, role, locale))
        }
    }

    private fun paintLang(btnFa: Button, btnEn: Button, btnAr: Button) {
        styleChoice(btnFa, locale == "fa")
        styleChoice(btnEn, locale == "en")
        styleChoice(btnAr, locale == "ar")
    }

    private fun paintRole(btnPass: Button, btnSeller: Button) {
        styleChoice(btnPass, role == "passenger")
        styleChoice(btnSeller, role == "seller")
    }

    private fun pickLocale(tag: String) {
        val next = LocaleHelper.normalize(tag)
        // Tapping the current language only repaints the three buttons and skips an activity
        // restart.
        if (locale == next) {
            styleChoice(findViewById(R.id.btnFa), next == "fa")
            styleChoice(findViewById(R.id.btnEn), next == "en")
            styleChoice(findViewById(R.id.btnAr), next == "ar")
            return
        }
        locale = next
        // Must precede recreate(), since the new onCreate takes its locale from the session, not
        // from this field.
        session.locale = next
        LocaleHelper.setAppLocale(this, next)
        recreate()
    }

    /**
     * Selected buttons get the selected fill with no stroke; others get a 1.5 dp outline, for
     * example 3 px at density 2.0 and 2 px at density 1.5 after truncation.
     */
    private fun styleChoice(btn: Button, selected: Boolean) {
        val fill = ContextCompat.getColor(
            this,
            if (selected) R.color.selected else R.color.unselected,
        )
        val text = ContextCompat.getColor(
            this,
            if (selected) R.color.selected_text else R.color.unselected_text,
        )
        val stroke = ContextCompat.getColor(
            this,
            if (selected) R.color.selected else R.color.line,
        )
        if (btn is MaterialButton) {
            btn.backgroundTintList = ColorStateList.valueOf(fill)
            btn.setTextColor(text)
            btn.strokeColor = ColorStateList.valueOf(stroke)
            btn.strokeWidth = if (selected) 0 else (1.5f * resources.displayMetrics.density).toInt()
        } else {
            btn.setBackgroundColor(fill)
            btn.setTextColor(text)
        }
    }
}
