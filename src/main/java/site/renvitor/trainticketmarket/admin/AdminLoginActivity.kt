/*
 * Signs an administrator in and then opens AdminHomeActivity. On start, it skips the form when
 * SessionStore already holds a non-blank token with role "admin". Otherwise a button press checks
 * both fields, disables the button and calls the login endpoint in the activity's coroutine scope.
 * A non-admin role or an exception re-enables the button and shows a red message. Success saves
 * the session and the account, then opens the home screen.
 */
package site.renvitor.trainticketmarket.admin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.AccountStore
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.data.LoginBody
import site.renvitor.trainticketmarket.data.SavedAccount
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.util.SystemBars

class AdminLoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ApiClient.init runs before the session check, so it has run even when the activity
        // redirects straight away.
        ApiClient.init(this)
        val store = SessionStore(this)
        if (store.token.isNotBlank() && store.role == "admin") {
            startActivity(Intent(this, AdminHomeActivity::class.java))
            finish()
            // return stops onCreate here, so the login layout is never set up for a stored admin
            // session.
            return
        }
        setContentView(R.layout.activity_admin_login)
        SystemBars.apply(this)

        val phone = findViewById<EditText>(R.id.inputAdminPhone)
        val pass = findViewById<EditText>(R.id.inputAdminPass)
        val msg = findViewById<TextView>(R.id.adminLoginMsg)
        val login = findViewById<Button>(R.id.btnAdminLogin)

        login.setOnClickListener {
            // Only the phone is trimmed and the password is kept as typed, but a password made
            // only of spaces still counts as blank and is refused.
            val ph = phone.text.toString().trim()
            val pw = pass.text.toString()
            if (ph.isBlank() || pw.isBlank()) {
                Toast.makeText(this, getString(R.string.phone), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The button stays disabled while the request runs, which stops a second login from
            // being sent. Each failure branch re-enables it.
            login.isEnabled = false
            lifecycleScope.launch {
                try {
                    val resp = ApiClient.api.login(LoginBody(ph, pw))
                    // A valid login for a non-admin account is rejected here before anything is
                    // stored, so SessionStore keeps whatever it held.
                    if (resp.role != "admin") {
                        msg.visibility = View.VISIBLE
                        msg.setTextColor(ContextCompat.getColor(this@AdminLoginActivity, R.color.danger))
                        msg.text = getString(R.string.admin_not_admin)
                        login.isEnabled = true
                        return@launch
                    }
                    // All session fields are written before startActivity. The phone stored is the
                    // trimmed input.
                    store.token = resp.access_token
                    store.role = resp.role
                    store.userId = resp.user_id
                    store.locale = resp.locale
                    store.phone = ph
                    // The saved account carries the same id, role, token and locale as the
                    // session, with the fixed name "Admin".
                    AccountStore(this@AdminLoginActivity).upsert(
                        SavedAccount(resp.user_id, resp.role, ph, "Admin", resp.access_token, resp.locale),
                    )
                    startActivity(Intent(this@AdminLoginActivity, AdminHomeActivity::class.java))
                    // finish removes the login screen, so Back from the home screen does not
                    // return to it.
                    finish()
                } catch (e: Exception) {
                    msg.visibility = View.VISIBLE
                    msg.setTextColor(ContextCompat.getColor(this@AdminLoginActivity, R.color.danger))
                    msg.text = ApiErrors.message(e)
                    login.isEnabled = true
                }
            }
        }
    }
}
