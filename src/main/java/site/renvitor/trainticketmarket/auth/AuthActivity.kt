/*
 * Runs a phone sign-in screen that works by one-time code, with login and register modes. The
 * primary button asks the server for a code until one has been sent, then verifies the typed code.
 * The purpose and codeSent fields carry that state between clicks, and each tab switch resets
 * them. A successful request shows the code field and starts a resend cooldown kept in timer. A
 * successful verify saves the session and the account, then opens the role's home screen and
 * finishes.
 */
package site.renvitor.trainticketmarket.auth

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton

import kotlinx.coroutines.launch

import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.AccountStore
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.data.OtpRequestBody
import site.renvitor.trainticketmarket.data.OtpVerifyBody
import site.renvitor.trainticketmarket.data.SavedAccount
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.data.SessionSync
import site.renvitor.trainticketmarket.util.SystemBars

class AuthActivity : AppCompatActivity() {
    /**
     * Only one cooldown runs at a time, because startCooldown cancels the previous timer before it
     * makes a new one.
     */
    private var timer: CountDownTimer? = null
    /**
     * Is only ever "login" or "register", and is sent as purpose in both the request body and the
     * verify body.
     */
    private var purpose = "login"
    /**
     * Chooses what the primary button does, and becomes true only after otpRequest returns without
     * throwing.
     */
    private var codeSent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any click, because both launched coroutines below call ApiClient.api.
        ApiClient.init(this)
        setContentView(R.layout.activity_auth)
        SystemBars.apply(this)
        val store = SessionStore(this)
        // The intent extra takes precedence over the stored value.
        val role = intent.getStringExtra("role") ?: store.role
        val locale = intent.getStringExtra("locale") ?: store.locale

        val phone = findViewById<EditText>(R.id.inputPhone)
        val name = findViewById<EditText>(R.id.inputName)
        val email = findViewById<EditText>(R.id.inputEmail)
        val otp = findViewById<EditText>(R.id.inputOtp)
        val otpWrap = findViewById<View>(R.id.otpWrap)
        val otpHint = findViewById<TextView>(R.id.otpHint)
        val msg = findViewById<TextView>(R.id.authMsg)
        val btnPrimary = findViewById<Button>(R.id.btnPrimary)
        val btnResend = findViewById<Button>(R.id.btnResend)
        val tabLogin = findViewById<Button>(R.id.tabLogin)
        val tabRegister = findViewById<Button>(R.id.tabRegister)

        // Switching tabs drops any code already sent, so the user must request a new one for the
        // new purpose. The resend button is hidden, but a running cooldown is not canceled.
        fun setMode(login: Boolean) {
            purpose = if (login) "login" else "register"
            name.visibility = if (login) View.GONE else View.VISIBLE
            email.visibility = if (login) View.GONE else View.VISIBLE
            codeSent = false
            otpWrap.visibility = View.GONE
            btnResend.visibility = View.GONE
            btnPrimary.text = getString(R.string.send_otp)
            styleTab(tabLogin, login)
            styleTab(tabRegister, !login)
        }
        // The screen opens in login mode, with the name and email fields hidden.
        setMode(true)
        tabLogin.setOnClickListener { setMode(true) }
        tabRegister.setOnClickListener { setMode(false) }

        btnPrimary.setOnClickListener {
            // The branch is chosen from codeSent at the moment of the click, and lifecycleScope
            // cancels the work when the activity is destroyed.
            lifecycleScope.launch {
                if (!codeSent) requestCode(role, locale, phone, name, email, otpWrap, btnPrimary, otpHint, msg, btnResend)
                else verifyCode(role, locale, store, phone, otp, name, email, msg)
            }
        }
        btnResend.setOnClickListener {
            lifecycleScope.launch { requestCode(role, locale, phone, name, email, otpWrap, btnPrimary, otpHint, msg, btnResend) }
        }
    }

    private fun styleTab(button: Button, active: Boolean) {
        val fill = ContextCompat.getColor(this, if (active) R.color.selected else R.color.unselected)
        val ink = ContextCompat.getColor(this, if (active) R.color.selected_text else R.color.unselected_text)
        val stroke = ContextCompat.getColor(this, if (active) R.color.selected else R.color.line)
        if (button is MaterialButton) {
            button.backgroundTintList = ColorStateList.valueOf(fill)
            button.setTextColor(ink)
            button.strokeColor = ColorStateList.valueOf(stroke)
            // An inactive tab gets an outline 1.5 dp wide converted to pixels, so a density of 2.0
            // gives 3 px. The active tab has no outline.
            button.strokeWidth = if (active) 0 else (resources.displayMetrics.density * 1.5f).toInt()
        } else {
            // A button that is not a MaterialButton gets only its fill and text colours.
            button.setBackgroundColor(fill)
            button.setTextColor(ink)
        }
    }

    private suspend fun requestCode(
        role: String,
        locale: String,
        phone: EditText,
        name: EditText,
        email: EditText,
        otpWrap: View,
        btnPrimary: Button,
        otpHint: TextView,
        msg: TextView,
        btnResend: Button,
    ) {
        // Uses the ok colour for progress messages and the danger colour for errors.
        fun showMsg(text: String, isError: Boolean = false) {
            msg.visibility = View.VISIBLE
            msg.text = text
            msg.setTextColor(ContextCompat.getColor(this, if (isError) R.color.danger else R.color.ok))
        }

        // Register mode checks, in order, that the name is not empty, the email is not empty and
        // the email has a valid format. The first failure stops before any server call. Login mode
        // skips all of these checks and sends the phone number unchecked.
        if (purpose == "register" && name.text.toString().trim().isEmpty()) {
            showMsg(getString(R.string.name_required), true)
            return
        }
        val emailRaw = email.text.toString().trim()
        if (purpose == "register") {
            if (emailRaw.isEmpty()) {
                showMsg(getString(R.string.email_required), true)
                return
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(emailRaw).matches()) {
                showMsg(getString(R.string.email_invalid), true)
                return
            }
        }
        // In login mode the name field is hidden but its text is still sent as full_name. Email is
        // blanked unless the user is registering.
        val body = OtpRequestBody(
            phone = phone.text.toString().trim(),
            purpose = purpose,
            role = role,
            full_name = name.text.toString().trim(),
            email = if (purpose == "register") emailRaw else "",
            locale = locale,
        )
        try {
            val res = ApiClient.api.otpRequest(body)
            codeSent = true
            otpWrap.visibility = View.VISIBLE
            btnPrimary.text = getString(R.string.verify_otp)
            otpHint.text = getString(R.string.otp_sent_hint)
            showMsg(res.message ?: getString(R.string.otp_sent))
            // The cooldown is 60 seconds when the response gives no retry_after.
            startCooldown(btnResend, res.retry_after ?: 60)
        } catch (e: Exception) {
            // A failure leaves codeSent unchanged, so the next primary click requests a code
            // again.
            val err = ApiErrors.message(e)
            showMsg(err, true)
            Toast.makeText(this, err, Toast.LENGTH_LONG).show()
        }
    }

    private fun startCooldown(button: Button, seconds: Int) {
        timer?.cancel()
        button.visibility = View.VISIBLE
        button.isEnabled = false
        // The timer ticks once a second. ms / 1000 rounds down, so 59,400 ms left shows as 59.
        timer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(ms: Long) {
                button.text = getString(R.string.resend_in, (ms / 1000).toInt())
            }

            override fun onFinish() {
                button.isEnabled = true
                button.text = getString(R.string.resend_otp)
            }
        }.start()
    }

    private suspend fun verifyCode(
        role: String,
        locale: String,
        store: SessionStore,
        phone: EditText,
        otp: EditText,
        name: EditText,
        email: EditText,
        msg: TextView,
    ) {
        // Repeats the request's fields and adds the typed code. The email is read from the field
        // again and is not checked again.
        val body = OtpVerifyBody(
            phone = phone.text.toString().trim(),
            code = otp.text.toString().trim(),
            purpose = purpose,
            role = role,
            full_name = name.text.toString().trim(),
            email = if (purpose == "register") email.text.toString().trim() else "",
            locale = locale,
        )
        try {
            val res = ApiClient.api.otpVerify(body)
            // The role and locale from the response replace the ones used for the request.
            store.token = res.access_token
            store.role = res.role
            store.userId = res.user_id
            store.locale = res.locale
            // Phone and name come from the input fields, not from the response; a login (no name
            // field) keeps the name this account was saved with.
            store.phone = phone.text.toString().trim()
            // The existing saved account is looked up before the upsert below, so a blank name
            // falls back to the name stored earlier.
            store.fullName = name.text.toString().trim()
                .ifBlank { AccountStore(this).find(res.user_id, res.role)?.fullName.orEmpty() }
            // Saves the account with the new token, so the same entry in AccountStore reflects
            // this sign-in.
            AccountStore(this).upsert(
                SavedAccount(
                    userId = res.user_id,
                    role = res.role,
                    phone = store.phone,
                    fullName = store.fullName,
                    token = res.access_token,
                    locale = res.locale,
                )
            )
            goHome(store, res.role)
        } catch (e: Exception) {
            // A failed verify keeps codeSent true, so the user can retype the code without asking
            // for a new one. Unlike a failed request, it shows no toast.
            msg.visibility = View.VISIBLE
            msg.text = ApiErrors.message(e)
            msg.setTextColor(ContextCompat.getColor(this, R.color.danger))
        }
    }

    private fun goHome(store: SessionStore, role: String) {
        store.role = role
        startActivity(SessionSync.homeIntent(this, role))
        // Finishing removes this screen, so the back button does not return to sign-in.
        finish()
    }

    override fun onDestroy() {
        // Cancels the countdown so that its callbacks stop touching the button after the activity
        // is destroyed.
        timer?.cancel()
        super.onDestroy()
    }
}
