package site.renvitor.trainticketmarket.home

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import site.renvitor.trainticketmarket.R

class RequestDetailActivity : AppCompatActivity() {

    private lateinit var txtDetail: TextView
    private var editCountdownJob: Job? = null
    /**
     * -1 means no countdown is running; the countdown loop exits as soon as it sees a negative
     * value, and 0 means the deadline has passed.
     */
    private var editRemainSec: Long = -1L
    private var editReasonCached: String = ""
    private var detailCoreText: String = ""

    private fun formatNeedsEditBanner(remainSec: Long, reason: String): String {
        val left = if (remainSec <= 0) {
            getString(R.string.needs_edit_countdown_ended)
        } else {
            formatHms(remainSec)
        }
        return getString(R.string.needs_edit_banner, left, reason)
    }

    /**
     * Hours are not wrapped at 24. For example, 3725 gives 01:02:05 and 90000 gives 25:00:00.
     */
    private fun formatHms(totalSec: Long): String {
        val s = totalSec.coerceAtLeast(0)
        val h = s / 3600
        val m = (s % 3600) / 60
        val sec = s % 60
        return "%02d:%02d:%02d".format(h, m, sec)
    }

    // Seconds left until the deadline (read as Tehran time); 0 if blank, unparsable or already past.
    private fun parseEditDeadlineRemaining(raw: String?): Long {
        if (raw.isNullOrBlank()) return 0L
        return try {
            // This accepts both "T" and space separators, and cutting to 19 characters drops
            // fractional seconds or a zone suffix the pattern cannot parse.
            val trimmed = raw.trim().replace('T', ' ').take(19)
            val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("Asia/Tehran")
            }
            val d = fmt.parse(trimmed) ?: return 0L
            ((d.time - System.currentTimeMillis()) / 1000L).coerceAtLeast(0L)
        } catch (_: Exception) {
            0L
        }
    }

    private fun startEditCountdown() {
        editCountdownJob?.cancel()
        // Only one countdown runs at a time, because any earlier job is cancelled before this one
        // starts.
        editCountdownJob = lifecycleScope.launch {
            while (isActive) {
                // The first tick waits a full second, so the banner already on screen shows the
                // starting value for that second.
                delay(1000)
                if (editRemainSec < 0) break
                if (editRemainSec > 0) editRemainSec--
                if (detailCoreText.isNotBlank()) {
                    txtDetail.text = detailCoreText + "\n\n" + formatNeedsEditBanner(editRemainSec, editReasonCached)
                }
                // The loop exits after drawing the banner at 0, so the "ended" text is shown once
                // and the loop stops.
                if (editRemainSec <= 0) break
            }
        }
    }

    private fun stopEditCountdown() {
        editCountdownJob?.cancel()
        editCountdownJob = null
        // This resets to the sentinel, so a countdown job that is still finishing breaks on its
        // next check instead of redrawing.
        editRemainSec = -1L
    }

    private fun bindPassengerDetailCards(passengers: List<Map<String, Any?>>) {
        val box = findViewById<LinearLayout>(R.id.passengerPaxCards) ?: return
        // Existing cards are cleared so that binding again does not duplicate them.
        box.removeAllViews()
        if (passengers.isEmpty()) {
            box.visibility = View.GONE
            return
        }
        box.visibility = View.VISIBLE
        val ctx = this
        val head = TextView(ctx).apply {
            text = getString(R.string.sec_passenger_details)
            setTextColor(ContextCompat.getColor(ctx, R.color.accent_dark))
            textSize = 13f
            setTypeface(typeface, Typeface.BOLD)
            setPadding(0, 0, 0, 16)
        }
        box.addView(head)
        passengers.forEachIndexed { idx, m ->
            val paxNo = idx + 1
            val card = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundResource(R.drawable.bg_detail_frame)
                setPadding(36, 36, 36, 36)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = 20 }
            }
            val fn = (m["first_name"] ?: "").toString()
            val ln = (m["last_name"] ?: "").toString()
            val fullName = "$fn $ln".trim().ifBlank { "—" }
            // Only String values count here. The national id is preferred, and the passport number
            // is used when the national id is blank.
            val ni = (m["national_id"] as? String ?: "").trim()
            val pp = (m["passport_no"] as? String ?: "").trim()
            val idStr = (ni.ifBlank { pp }).ifBlank { "—" }
            val bd = (m["birth_date"] as? String ?: "").trim().ifBlank { "—" }
            // A passenger is treated as foreign when the flag is set or when only a passport
            // number is present.
            val foreign = m["is_foreigner"] == true || (ni.isBlank() && pp.isNotBlank())
            val tRaw = (m["passenger_type"] ?: "").toString()
            // The child patterns are checked before the infant patterns, and any other value,
            // including empty, falls back to adult.
            val typeT = when {
                tRaw.contains("child", true) || tRaw == "خردسال" || tRaw.contains("طفل") ->
                    getString(R.string.type_child)
                tRaw.contains("infant", true) || tRaw == "نوزاد" ->
                    getString(R.string.type_infant)
                else -> getString(R.string.type_adult)
            }
            val title = TextView(ctx).apply {
                text = getString(R.string.pax_row_title, paxNo) + " · " + typeT
                setTextColor(ContextCompat.getColor(ctx, R.color.navy))
                textSize = 14f
                setTypeface(typeface, Typeface.BOLD)
                setPadding(0, 0, 0, 8)
            }
            card.addView(title)
            card.addView(passengerDetailRow(getString(R.string.ptype), typeT))
            card.addView(passengerDetailRow(getString(R.string.pax_full_name_label), fullName))
            card.addView(passengerDetailRow(getString(R.string.pax_id_label), idStr))
            card.addView(passengerDetailRow(getString(R.string.pax_birth_label), bd))
            if (foreign) {
                card.addView(TextView(ctx).apply {
                    text = "✓ " + getString(R.string.pax_foreigner_checked)
                    setTextColor(ContextCompat.getColor(ctx, R.color.gold))
                    textSize = 12.5f
                    setTypeface(typeface, Typeface.BOLD)
                    setPadding(0, 10, 0, 0)
                })
            }
            box.addView(card)
        }
    }

    private fun passengerDetailRow(label: String, value: String): TextView {
        return TextView(this).apply {
            text = "$label\n$value"
            setTextColor(ContextCompat.getColor(this@RequestDetailActivity, R.color.ink))
            textSize = 13.5f
            setPadding(0, 8, 0, 8)
            setLineSpacing(4f, 1f)
        }
    }

    private fun showFullTicketDialog(bmp: Bitmap) {
        val ctx = this
        val iv = ImageView(ctx).apply {
            setImageBitmap(bmp)
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(24, 24, 24, 24)
        }
        val scroll = ScrollView(ctx).apply {
            addView(iv)
            setBackgroundColor(0xF0142033.toInt())
        }
        val dialog = AlertDialog.Builder(ctx)
            .setView(scroll)
            .setPositiveButton(R.string.view_ticket_full, null)
            .setNegativeButton(android.R.string.ok, null)
            .show()
        // The size is set after show(), because the dialog window has its final layout only once
        // it is shown.
        dialog.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.96f).toInt(),
            (resources.displayMetrics.heightPixels * 0.88f).toInt()
        )
        // The positive button exists only after show(), and here it is hidden, so only the OK
        // button remains.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.visibility = View.GONE
    }
}
