/*
 * Shows the user's profile and lets them change their name. On create it fills the name, email and
 * phone views from the locally stored session, then launches a coroutine that fetches fresh data
 * and overwrites those views. Saving sends the trimmed name with the session token as a Bearer
 * header, writes the returned name and email back to the session, and calls
 * SessionSync.upsertFromSession. Any exception from either request is shown as a long toast using
 * ApiErrors.message.
 */
package site.renvitor.trainticketmarket.home

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.data.SessionSync
import site.renvitor.trainticketmarket.util.SystemBars

class ProfileActivity : AppCompatActivity() {

    private lateinit var session: SessionStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        SystemBars.apply(this)

        // Must be assigned before the view setup below, because every later step reads the token
        // and cached fields from it.
        session = SessionStore(this)

        val inputName = findViewById<EditText>(R.id.inputProfileName)
        val txtEmail = findViewById<TextView>(R.id.txtProfileEmail)
        val txtPhone = findViewById<TextView>(R.id.txtProfilePhone)
        val btnSave = findViewById<Button>(R.id.btnSaveProfile)

        inputName.setText(session.fullName)
        // Cached values appear at once, and a blank email or phone shows a dash, so an empty phone
        // becomes "—".
        txtEmail.text = session.email.ifBlank { "—" }
        txtPhone.text = session.phone.ifBlank { "—" }

        lifecycleScope.launch {
            try {
                // If fetchMe throws, the views keep the cached values and only the toast appears.
                val me = SessionSync.fetchMe(session)
                SessionSync.upsertFromSession(this@ProfileActivity, session)
                inputName.setText(me.full_name)
                txtEmail.text = me.email.ifBlank { "—" }
                txtPhone.text = me.phone.ifBlank { "—" }
            } catch (e: Exception) {
                Toast.makeText(this@ProfileActivity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
            }
        }

        btnSave.setOnClickListener {
            val name = inputName.text.toString().trim()
            // The name is trimmed first, so one made only of spaces, like "   ", is rejected
            // without a network call.
            if (name.isBlank()) {
                Toast.makeText(this, getString(R.string.name_required), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The button stays disabled while the request runs, so repeated taps can't start
            // overlapping updates, and the finally block turns it back on after success or
            // failure.
            btnSave.isEnabled = false
            lifecycleScope.launch {
                try {
                    val me = ApiClient.api.updateMe(
                        "Bearer ${session.token}",
                        mapOf("full_name" to name),
                    )
                    // Only the name and email are taken from the response, and the stored phone is
                    // left unchanged.
                    session.fullName = me.full_name
                    session.email = me.email
                    SessionSync.upsertFromSession(this@ProfileActivity, session)
                    inputName.setText(me.full_name)
                    Toast.makeText(this@ProfileActivity, getString(R.string.profile_saved), Toast.LENGTH_SHORT)
                        .show()
                } catch (e: Exception) {
                    Toast.makeText(this@ProfileActivity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
                } finally {
                    btnSave.isEnabled = true
                }
            }
        }
    }
}
