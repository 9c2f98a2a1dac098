package site.renvitor.trainticketmarket.home

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.MarketItem
import site.renvitor.trainticketmarket.util.JalaliDays
import site.renvitor.trainticketmarket.util.MoneyFormat
import site.renvitor.trainticketmarket.util.ReviewFa
import site.renvitor.trainticketmarket.util.StatusFa
import site.renvitor.trainticketmarket.util.UiText

class RequestDetailActivity : AppCompatActivity() {

    private lateinit var txtRouteOrigin: TextView
    private lateinit var txtRouteDest: TextView
    private lateinit var txtDetail: TextView
    private lateinit var btnAccept: Button
    private lateinit var btnCancelReservation: Button
    private lateinit var btnSellerCancel: Button
    private lateinit var sellerDeliverBox: LinearLayout
    private lateinit var txtPassengers: TextView
    private lateinit var inputTracking: EditText
    private lateinit var btnPickTicket: Button
    private lateinit var imgTicket: ImageView
    lateinit var btnDeliverDone: Button
    private lateinit var passengerTicketBox: LinearLayout
    private lateinit var imgTicketView: ImageView
    private lateinit var txtTrackingView: TextView
    private lateinit var btnSaveTicket: Button

    private lateinit var txtVerifyStatus: TextView

    /**
     * Set first thing in bindDetail. Reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lastItem: MarketItem
    private var detailCoreText: String = ""
    /**
     * -1 means no edit deadline is known yet. bindDetail sets it to zero or more.
     */
    private var editRemainSec: Long = -1L
    private var editReasonCached: String = ""
    private var lastTracking: String = ""

    /**
     * Rebuilds the whole screen from one item. Every section is set to visible or gone on each
     * call, so binding again with a changed status or role leaves no view from the last state
     * showing.
     */
    private fun bindDetail(item: MarketItem) {
        lastItem = item
        val status = item.status ?: ""
        val statusLabel = when {
            !isSeller() && item.needs_edit ->
                item.passenger_status_label?.takeIf { it.isNotBlank() }
                    ?: getString(R.string.status_awaiting_seller_fix)
            isSeller() -> {
                val mapped = StatusFa.sellerJobLabel(item.seller_job_status, status)
                val serverLabel = item.seller_job_status_label?.trim().orEmpty()
                val jobRaw = item.seller_job_status
                // Without a job status, a readable server label wins over a raw status key
                if (!jobRaw.isNullOrBlank()) mapped
                else if (serverLabel.isNotBlank() && !serverLabel.matches(Regex("^[a-z_]+$", RegexOption.IGNORE_CASE))) serverLabel
                else StatusFa.label(serverLabel.ifBlank { status })
            }
            else -> StatusFa.label(status)
        }
        val statusLine = getString(R.string.detail_status_fmt, statusLabel)
        // A null or non-positive pax falls back to the sum of the age groups. For example, 2
        // adults + 1 child + 0 infants gives 3.
        val pax = item.pax?.takeIf { it > 0 } ?: (item.adults + item.children + item.infants)
        txtRouteOrigin.text = UiText.stationDisplay(item.origin)
        txtRouteDest.text = UiText.stationDisplay(item.destination)
        // With no display code the id is shown with a leading "#". For example, id 57 gives "#57".
        val displayCode = item.display_code?.takeIf { it.isNotBlank() } ?: "#${item.id}"
        findViewById<TextView>(R.id.txtDisplayCode).text =
            getString(R.string.detail_code_fmt, displayCode)
        findViewById<TextView>(R.id.txtTrackingCode).apply {
            val tc = item.unique_code
            // The tracking line is hidden when it would only repeat the code above it. For
            // example, display "#57" and unique_code "57" gives no second line.
            if (!tc.isNullOrBlank() && item.unique_code != displayCode.removePrefix("#")) {
                text = getString(R.string.detail_tracking_code_fmt, item.unique_code)
                visibility = View.VISIBLE
            } else {
                text = ""
                visibility = View.GONE
            }
        }
        val goDate = item.go_date ?: ""
        val wd = JalaliDays.weekdayOf(goDate)
        findViewById<TextView>(R.id.txtRouteDate).text =
            if (wd.isNotBlank()) getString(R.string.detail_date_weekday_fmt, goDate, wd) else goDate
        val chip = findViewById<TextView>(R.id.txtStatusChip)
        chip.text = statusLine
        chip.visibility = if (statusLine.isNotBlank()) View.VISIBLE else View.GONE
        tintStatusChip(chip, status)
        // A flexible request, or the literal marker in either cabin field, swaps both cabin labels
        // for the single "all cabins" label and drops the gender suffix.
        val cabinAllHameh = item.is_flexible ||
            (item.cabin_type ?: "").contains("همه") ||
            (item.train_number_hint ?: "").contains("همه")
        val cabinLabel1 = if (cabinAllHameh) getString(R.string.cabin_all_list_label)
            else UiText.cabinDisplay(this, item.cabin_type)
        val cabinLabel2 = if (cabinAllHameh) getString(R.string.cabin_all_list_label)
            else UiText.cabinDisplay(this, item.train_number_hint?.takeIf { it.isNotBlank() } ?: "-")
        // distinct() collapses equal labels. Two identical labels show once, and different ones
        // show as "A / B".
        val cabinRowLabel = listOf(cabinLabel1, cabinLabel2).distinct().joinToString(" / ")
        val genderLabel = when ((item.gender_cabin ?: "").lowercase(Locale.ROOT)) {
            "family" -> getString(R.string.gc_family)
            "men" -> getString(R.string.gc_men)
            "women" -> getString(R.string.gc_women)
            else -> ""
        }
        val cabinWithGender = if (!cabinAllHameh && genderLabel.isNotBlank()) {
            "$cabinRowLabel · $genderLabel"
        } else cabinRowLabel
        findViewById<TextView>(R.id.txtFrameCabinTrain).text =
            getString(R.string.detail_cabin_train_fmt, cabinWithGender)
        findViewById<TextView>(R.id.txtFramePax).text = getString(R.string.detail_pax_fmt, pax)
        findViewById<TextView>(R.id.txtFrameTicketAmt).text =
            getString(R.string.detail_ticket_amt_fmt, MoneyFormat.tomanFa(item.ticket_amount))
        val feeText = StringBuilder()
        feeText.append(getString(R.string.detail_fee_fmt, MoneyFormat.tomanFa(item.fee_amount)))
        // The hurry fee is used when it is positive, otherwise the priority fee. The very-hurry
        // line takes precedence, so only one surcharge line is ever appended.
        val hFee = item.hurry_fee_amount?.takeIf { it > 0 } ?: item.priority_fee_amount
        if (item.is_very_hurry) {
            feeText.append(getString(R.string.detail_very_hurry_fmt, MoneyFormat.tomanFa(hFee)))
        } else if (item.is_hurry || item.is_priority) {
            feeText.append(getString(R.string.detail_hurry_fmt, MoneyFormat.tomanFa(hFee)))
        }
        findViewById<TextView>(R.id.txtFrameFees).text = feeText.toString()
        findViewById<TextView>(R.id.txtFrameTotal).text =
            getString(R.string.detail_total_fmt, MoneyFormat.tomanFa(item.total_amount))
        val notesText = item.notes?.trim().orEmpty()
        val frameNotes = findViewById<LinearLayout>(R.id.frameNotes)
        if (notesText.isNotBlank()) {
            frameNotes.visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtFrameNotes).text = notesText
        } else frameNotes.visibility = View.GONE
        val buyerExtra = StringBuilder()
        val dep = item.departure_time?.trim().orEmpty()
        if (dep.isNotBlank()) {
            buyerExtra.append(getString(R.string.detail_departure_fmt, dep)).append("\n")
            buyerExtra.append(getString(R.string.departure_time_24h_hint))
        }
        val expertMsg = item.expert_response
        if (!expertMsg.isNullOrBlank()) {
            if (buyerExtra.isNotEmpty()) buyerExtra.append("\n")
            buyerExtra.append(getString(R.string.detail_expert_response_fmt, item.expert_response))
        }
        if (!item.ticket_sent_at.isNullOrBlank()) {
            if (buyerExtra.isNotEmpty()) buyerExtra.append("\n")
            buyerExtra.append(getString(R.string.ticket_sent_at_fmt, item.ticket_sent_at))
        }
        // delivery_view_only always overrides can_edit_delivery. A seller who matches neither flag
        // falls through to the last branch below, where passengers are hidden.
        val canSellerDeliver = isSeller() && item.can_edit_delivery && !item.delivery_view_only
        // Read-only also applies when editing is closed but a photo or departure time was already
        // delivered.
        val deliveryViewOnly = isSeller() && (
            (item.delivery_view_only) ||
                (!item.can_edit_delivery && (item.has_ticket_photo || !item.departure_time.isNullOrBlank()))
            )

        // Reset before the branches. Each branch below only turns on what it needs.
        passengerTicketBox.visibility = View.GONE
        imgTicketView.visibility = View.GONE
        // Safe calls: these two lookups tolerate the view being absent from the layout.
        findViewById<LinearLayout>(R.id.passengerPaxCards)?.visibility = View.GONE
        findViewById<Button>(R.id.btnViewTicketFull)?.visibility = View.GONE
        btnSaveTicket.visibility = View.GONE
        btnCancelReservation.visibility = View.GONE
        btnSellerCancel.visibility = View.GONE
        val passengerPayBox = findViewById<LinearLayout>(R.id.passengerPayBox)
        // The pay box is shown only to the passenger, and only while payment is pending or under
        // review.
        val payRequired = !isSeller() && status in listOf("awaiting_payment", "payment_review")
        passengerPayBox.visibility = if (payRequired) View.VISIBLE else View.GONE
        val txtPayCountdown = findViewById<TextView>(R.id.txtPayCountdown)
        if (payRequired) {
            val rem = item.payment_remaining_seconds
            // The countdown is hidden when time is up and there is no deposit. With a deposit it
            // stays visible and shows the expired text instead.
            if (rem <= 0 && item.deposit_amount <= 0) {
                txtPayCountdown.visibility = View.GONE
            } else {
                txtPayCountdown.visibility = View.VISIBLE
                txtPayCountdown.text = if (rem > 0) {
                    getString(R.string.unpaid_pay_countdown_fmt, formatHms(rem.toLong()))
                } else {
                    getString(R.string.gateway_deadline_expired)
                }
            }
            // Runs on every bind while an expired, configured payment is still pending. Each
            // rebind in that state calls it again.
            if (rem <= 0 && (item.deposit_amount > 0 || item.payment_expire_minutes > 0)) {
                maybeCancelExpiredPayment()
            }
        } else txtPayCountdown.visibility = View.GONE

        val framePax = findViewById<LinearLayout>(R.id.framePassengers)
        val frameFlex = findViewById<LinearLayout>(R.id.frameFlex)
        val framePriceNotes = findViewById<LinearLayout>(R.id.framePriceNotes)
        framePax.visibility = View.GONE
        frameFlex.visibility = View.GONE
        framePriceNotes.visibility = View.GONE

        // On an open request the seller sees only the acceptance hint, not the passenger details.
        // 40 is passed as the deadline hint argument.
        if (isSeller() && status == "open") {
            findViewById<TextView>(R.id.txtFramePaxBody).text = getString(R.string.accept_then_details)
            findViewById<TextView>(R.id.txtFrameDeliverDeadline).text =
                getString(R.string.deliver_deadline_hint, 40)
            framePax.visibility = View.VISIBLE
            val showFlex = item.is_flexible || item.flexible_origin || cabinAllHameh || item.train_number_hint?.contains("همه") == true
            if (showFlex) {
                val flexParts = StringBuilder()
                flexParts.append(getString(R.string.accept_flexible_hint))
                val buyerMin = item.min_price_per_person ?: 0
                val buyerMax = item.max_price_per_person ?: 0
                // The ceiling is the flexible ceiling when it is positive, otherwise the ticket
                // amount.
                val ceiling = item.flexible_ceiling_amount?.takeIf { it > 0 } ?: item.ticket_amount
                if (buyerMin > 0 || buyerMax > 0) {
                    // A missing max falls back to the ceiling. For example, min 500, max 0,
                    // ceiling 900 shows 500–900.
                    val hi = if (buyerMax > 0) buyerMax else ceiling
                    flexParts.append("\n").append(
                        getString(
                            R.string.seller_price_range_fmt,
                            MoneyFormat.tomanFa(buyerMin),
                            MoneyFormat.tomanFa(hi),
                        ),
                    )
                } else {
                    flexParts.append("\n").append(
                        getString(R.string.seller_price_range_open_fmt, MoneyFormat.tomanFa(ceiling)),
                    )
                }
                flexParts.append("\n").append(
                    getString(R.string.ticket_ceiling_fmt, MoneyFormat.tomanFa(ceiling)),
                )
                findViewById<TextView>(R.id.txtFrameFlex).text = flexParts.toString()
                frameFlex.visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtFramePriceNotes).text =
                    getString(R.string.seller_price_per_person_note)
                framePriceNotes.visibility = View.VISIBLE
            }
            btnAccept.visibility = View.VISIBLE
            sellerDeliverBox.visibility = View.GONE
            // Editable is set back to true in every branch except view-only. A previous read-only
            // bind would otherwise leave the fields locked.
            setSellerDeliveryEditable(true)
        } else if (canSellerDeliver) {
            btnAccept.visibility = View.GONE
            sellerDeliverBox.visibility = View.VISIBLE
            btnSellerCancel.visibility = View.VISIBLE
            bindReadonlyPassengerForms(item.passengers ?: emptyList())
            txtPassengers.visibility = View.GONE
            inputTracking.visibility = View.GONE
            setSellerDeliveryEditable(true)
            btnDeliverDone.isEnabled = true
            btnDeliverDone.setText(R.string.deliver_done)
            fillSellerDepartureFields(item.departure_time)
            if (item.has_ticket_photo) {
                loadTicketPhotoInto(imgTicket)
                // The "optional" photo label appears only when a photo exists and a fix was
                // requested.
                if (item.needs_edit) {
                    btnPickTicket.text = getString(R.string.change_ticket_photo_optional)
                }
            }
            val lines = (item.passengers ?: emptyList()).mapIndexed { i, row ->
                val fn = row["first_name"] ?: ""
                val ln = row["last_name"] ?: ""
                val name = "$fn $ln".trim()
                // The national id is shown only when the row holds it as a String. Each line reads
                // like "1. Name — id".
                val nid = row["national_id"] as? String ?: ""
                "${i + 1}. $name" + if (nid.isNotBlank()) " — $nid" else ""
            }.joinToString("\n")
            // The passenger frame is shown only when at least one passenger line was built.
            if (lines.isNotBlank()) {
                findViewById<TextView>(R.id.txtFramePaxBody).text = lines
                findViewById<TextView>(R.id.txtFrameDeliverDeadline).text =
                    getString(R.string.deliver_deadline_hint, 40)
                framePax.visibility = View.VISIBLE
            }
        } else if (deliveryViewOnly) {
            btnAccept.visibility = View.GONE
            sellerDeliverBox.visibility = View.VISIBLE
            btnSellerCancel.visibility = View.GONE
            bindReadonlyPassengerForms(item.passengers ?: emptyList())
            txtPassengers.visibility = View.GONE
            inputTracking.visibility = View.GONE
            setSellerDeliveryEditable(false)
            fillSellerDepartureFields(item.departure_time)
            btnDeliverDone.isEnabled = false
            btnDeliverDone.text = getString(R.string.delivery_view_only)
            if (item.has_ticket_photo) loadTicketPhotoInto(imgTicket) else imgTicket.visibility = View.GONE
        } else {
            btnAccept.visibility = View.GONE
            sellerDeliverBox.visibility = View.GONE
            setSellerDeliveryEditable(true)
            if (isSeller()) {
                if (buyerExtra.isNotEmpty()) buyerExtra.append("\n\n")
                buyerExtra.append(getString(R.string.passenger_hidden))
            }
        }
        // Once a ticket photo or tracking code exists, or the status is final, cancel is hidden
        // even if can_cancel is true.
        val isFinalTicketState = status in listOf("ticket_submitted", "ticket_verified", "completed")
        val hasTicketEdu = item.has_ticket_photo || !item.tracking_code.isNullOrBlank()
        val showCancel = !isSeller() && !isFinalTicketState && !hasTicketEdu && (
            item.can_cancel == true || status in listOf("awaiting_payment", "payment_review", "open", "accepted")
        )
        btnCancelReservation.visibility = if (showCancel) View.VISIBLE else View.GONE

        // The review section needs ticket evidence as well as one of these statuses. "accepted"
        // with no photo or code shows nothing.
        val showReview = !isSeller() && hasTicketEdu && status in listOf(
            "ticket_submitted", "ticket_verified", "completed", "disputed", "expert_review", "accepted",
        )
        val reviewBox = findViewById<LinearLayout>(R.id.passengerReviewBox)
        val btnBoarded = findViewById<Button>(R.id.btnApproveTicket)
        val btnCorrection = findViewById<Button>(R.id.btnRejectTicket)
        val correctionReasonBox = findViewById<LinearLayout>(R.id.rejectConfirmRow)
        val damageConfirmRow = findViewById<LinearLayout>(R.id.damageConfirmRow)
        val btnTripCompleted = findViewById<Button>(R.id.btnBoarded)
        val btnDamageStep1 = findViewById<Button>(R.id.btnDamageReport)
        val inputReviewReason = findViewById<EditText>(R.id.inputReviewReason)
        if (showReview) {
            passengerTicketBox.visibility = View.VISIBLE
            findViewById<Button>(R.id.btnViewTicketFull)?.visibility = View.VISIBLE
            btnSaveTicket.visibility = View.VISIBLE
            bindPassengerDetailCards(item.passengers ?: emptyList())
            lastTracking = item.tracking_code ?: ""
            val dep = item.departure_time?.trim().orEmpty()
            if (dep.isNotBlank()) {
                txtTrackingView.visibility = View.VISIBLE
                txtTrackingView.text = getString(R.string.detail_departure_fmt, dep)
            } else txtTrackingView.visibility = View.GONE
            val verifyRaw = item.verify_status ?: ""
            // Known verify states map to labels. Any other non-blank raw value is shown verbatim,
            // unless match_ok reports a match.
            val verifyDisplay = when (verifyRaw) {
                "active" -> getString(R.string.verify_ok)
                "used" -> StatusFa.label("completed")
                "cancelled" -> StatusFa.label("cancelled")
                else -> when {
                    item.match_ok -> getString(R.string.verify_ok)
                    verifyRaw.isNotBlank() -> verifyRaw
                    else -> getString(R.string.verify_pending)
                }
            }
            txtVerifyStatus.text = getString(R.string.verify_status_fmt, verifyDisplay)
            val stamp = item.agency_stamp ?: ""
            findViewById<TextView>(R.id.txtAgencyStamp).text =
                if (stamp.isNotBlank()) "${getString(R.string.agency_name)}: $stamp" else ""
            val rv = item.passenger_review ?: ""
            if (rv.isNotBlank()) {
                if (buyerExtra.isNotEmpty()) buyerExtra.append("\n")
                buyerExtra.append(getString(R.string.review_status_fmt, ReviewFa.label(rv)))
            }
            val txtBoardedHint = findViewById<TextView>(R.id.txtBoardedHint)
            val txtFarewell = findViewById<TextView>(R.id.txtTripFarewell)
            // A boarded review or the server farewell flag ends the flow, and every review action
            // is hidden.
            val boardedDone = rv == "boarded" || item.show_trip_farewell
            // Pending admin release applies only when boarding is not done yet. It keeps the
            // approve and trip-completed buttons but hides correction and damage.
            val farewellPending = item.admin_release_pending && !boardedDone
            // An expert review, a held payout or an existing damage report freezes further review
            // actions.
            val damageLocked = status == "expert_review" || item.payout_held ||
                !item.damage_report.isNullOrBlank()
            when {
                boardedDone -> {
                    reviewBox.visibility = View.GONE
                    correctionReasonBox.visibility = View.GONE
                    damageConfirmRow.visibility = View.GONE
                    inputReviewReason.visibility = View.GONE
                    btnBoarded.visibility = View.GONE
                    btnCorrection.visibility = View.GONE
                    btnTripCompleted.visibility = View.GONE
                    btnDamageStep1.visibility = View.GONE
                    txtBoardedHint.visibility = View.GONE
                    txtFarewell.visibility = View.VISIBLE
                    txtFarewell.setText(R.string.trip_farewell)
                }
                farewellPending -> {
                    correctionReasonBox.visibility = View.GONE
                    damageConfirmRow.visibility = View.GONE
                    inputReviewReason.visibility = View.GONE
                    reviewBox.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtExpertReviewTitle).visibility = View.GONE
                    btnBoarded.visibility = View.VISIBLE
                    btnCorrection.visibility = View.GONE
                    btnTripCompleted.visibility = View.VISIBLE
                    btnDamageStep1.visibility = View.GONE
                    txtBoardedHint.visibility = View.GONE
                    txtFarewell.visibility = View.VISIBLE
                    txtFarewell.setText(R.string.awaiting_admin_release)
                }
                else -> {
                    txtFarewell.visibility = View.GONE
                    txtBoardedHint.visibility = View.VISIBLE
                    val noReviewYet = rv.isBlank() || rv == "rejected"
                    reviewBox.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtExpertReviewTitle).visibility = View.VISIBLE
                    correctionReasonBox.visibility = View.GONE
                    damageConfirmRow.visibility = View.GONE
                    inputReviewReason.visibility = View.GONE
                    // Taken together, the boarded and correction buttons show only when no review
                    // exists and damage is not locked. A rejected review shows neither.
                    val showBoarded = noReviewYet && rv != "rejected" && !damageLocked
                    val showCorrection = rv.isBlank() && !damageLocked
                    btnBoarded.visibility = if (showBoarded) View.VISIBLE else View.GONE
                    btnCorrection.visibility = if (showCorrection) View.VISIBLE else View.GONE
                    btnTripCompleted.visibility = View.VISIBLE
                    // The damage button stays visible in this branch. When locked it is disabled
                    // and relabelled rather than hidden.
                    if (damageLocked) {
                        btnDamageStep1.visibility = View.VISIBLE
                        btnDamageStep1.isEnabled = false
                        btnDamageStep1.text = getString(R.string.damage_under_review)
                    } else {
                        btnDamageStep1.visibility = View.VISIBLE
                        btnDamageStep1.isEnabled = true
                        btnDamageStep1.setText(R.string.damage_report)
                    }
                }
            }
            if (item.has_ticket_photo) loadTicketPhoto(asSeller = false)
        } else {
            reviewBox.visibility = View.GONE
            correctionReasonBox.visibility = View.GONE
            damageConfirmRow.visibility = View.GONE
            findViewById<TextView>(R.id.txtTripFarewell).visibility = View.GONE
        }
        // The seller's review line is added here. The passenger's was added inside the review
        // block, so it never appears twice.
        if (isSeller()) {
            val resView = item.passenger_review
            if (!resView.isNullOrBlank()) {
                if (buyerExtra.isNotEmpty()) buyerExtra.append("\n")
                buyerExtra.append(getString(R.string.review_status_fmt, ReviewFa.label(resView)))
            }
        }

        // Kept apart from the edit banner so the countdown can redraw the banner without
        // rebuilding this text.
        detailCoreText = buyerExtra.toString()
        if (isSeller() && item.needs_edit) {
            editReasonCached = item.needs_edit_reason ?: ""
            // A server countdown is clamped to zero or more. Without one, the remaining time comes
            // from the deadline string.
            editRemainSec = item.needs_edit_remaining_seconds?.coerceAtLeast(0L)
                ?: parseEditDeadlineRemaining(item.needs_edit_deadline)
            txtDetail.visibility = View.VISIBLE
            // Blank parts are dropped so the text never starts or ends with an empty paragraph.
            txtDetail.text = listOf(
                detailCoreText,
                formatNeedsEditBanner(editRemainSec, editReasonCached),
            ).filter { it.isNotBlank() }.joinToString("\n\n")
            startEditCountdown()
        } else {
            // Stopped in every other case so a running timer cannot overwrite txtDetail after the
            // item changes.
            stopEditCountdown()
            if (detailCoreText.isNotBlank()) {
                txtDetail.visibility = View.VISIBLE
                txtDetail.text = detailCoreText
            } else {
                txtDetail.visibility = View.GONE
                txtDetail.text = ""
            }
        }
    }

}
