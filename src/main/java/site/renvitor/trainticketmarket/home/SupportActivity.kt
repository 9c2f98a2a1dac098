/*
 * Lets the user send a support ticket, see their earlier tickets and dial a support number. One
 * loader runs at startup and again after each successful send: it fetches support info to set the
 * call button and the shared phone field, then rebuilds the ticket list. The call handler reads
 * that field, so it does nothing until a load has stored a non-blank number. Every network failure
 * is shown as a toast.
 */
package site.renvitor.trainticketmarket.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.data.ApiErrors
import site.renvitor.trainticketmarket.data.SessionStore
import site.renvitor.trainticketmarket.data.SupportTicketBody
import site.renvitor.trainticketmarket.util.SystemBars

class SupportActivity : AppCompatActivity() {

    private lateinit var session: SessionStore
    /**
     * Stays empty until loadTickets stores the number from support info, and is reset to empty on
     * each load that lacks it.
     */
    private var supportPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        SystemBars.apply(this)
        session = SessionStore(this)

        val ticketsBox = findViewById<LinearLayout>(R.id.ticketsBox)
        val etSubject = findViewById<EditText>(R.id.inputSubject)
        val etBody = findViewById<EditText>(R.id.inputBody)
        val btnCall = findViewById<Button>(R.id.btnCallSupport)

        findViewById<Button>(R.id.btnSendTicket).setOnClickListener {
            lifecycleScope.launch {
                try {
                    ApiClient.api.createSupportTicket(
                        auth(),
                        SupportTicketBody(
                            etSubject.text.toString().trim(),
                            etBody.text.toString().trim(),
                        ),
                    )
                    Toast.makeText(this@SupportActivity, getString(R.string.support_sent), Toast.LENGTH_SHORT).show()
                    // The inputs are cleared only after a successful send, so a failed send keeps
                    // the typed text for another try.
                    etSubject.setText("")
                    etBody.setText("")
                    loadTickets(btnCall, ticketsBox)
                } catch (e: Exception) {
                    Toast.makeText(this@SupportActivity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
                }
            }
        }

        btnCall.setOnClickListener {
            if (supportPhone.isBlank()) return@setOnClickListener
            // ACTION_DIAL opens the dialer with the number already filled in, and the user still
            // places the call.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$supportPhone")))
        }

        loadTickets(btnCall, ticketsBox)
    }

    private fun auth(): String = "Bearer ${session.token}"

    private fun loadTickets(btnCall: Button, box: LinearLayout) {
        lifecycleScope.launch {
            try {
                val info = ApiClient.api.supportInfo(auth())
                // The info response is a map; if support_phone is missing or not a string, it
                // becomes empty, which disables the button below.
                supportPhone = info["support_phone"] as? String ?: ""
                btnCall.isEnabled = supportPhone.isNotBlank()
                btnCall.text = if (supportPhone.isNotBlank()) {
                    "${getString(R.string.support_call)} ($supportPhone)"
                } else {
                    getString(R.string.support_call)
                }

                // The box is cleared before the list is fetched, so if that fetch fails the box
                // stays empty while the call button keeps its new state.
                box.removeAllViews()
                val rows = ApiClient.api.mySupportTickets(auth())
                // An empty list shows a single muted placeholder row and stops.
                if (rows.isEmpty()) {
                    box.addView(TextView(this@SupportActivity).apply {
                        text = "تیکتی ندارید"
                        setTextColor(getColor(R.color.muted))
                    })
                    return@launch
                }
                for (t in rows) {
                    val subj = t["subject"] as? String ?: ""
                    val status = t["status"] as? String ?: ""
                    val reply = t["admin_reply"] as? String ?: ""
                    box.addView(TextView(this@SupportActivity).apply {
                        // For example, subject Refund, status open and reply Done give two lines:
                        // "Refund · open", then the reply after its prefix. With no reply, only
                        // the first line is shown.
                        text = "$subj · $status" + if (reply.isNotBlank()) "\nپاسخ: $reply" else ""
                        setPadding(0, 12, 0, 12)
                        setTextColor(getColor(R.color.ink))
                    })
                }
            } catch (e: Exception) {
                Toast.makeText(this@SupportActivity, ApiErrors.message(e), Toast.LENGTH_LONG).show()
            }
        }
    }
}
