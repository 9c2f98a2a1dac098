/*
 * Recomputes the fee breakdown in txtFeePreview from the urgency checkboxes, passenger counts and
 * selected ticket amount, using the server's fee preview. Any failure leaves the previous text
 * unchanged.
 */
package site.renvitor.trainticketmarket.home

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.data.ApiClient
import site.renvitor.trainticketmarket.util.MoneyFormat

suspend fun HomeActivity.refreshFee(root: View) {
    try {
        val hurry = root.findViewById<CheckBox>(R.id.chkHurry).isChecked
        val veryHurry = root.findViewById<CheckBox>(R.id.chkVeryHurry).isChecked
        // The combined urgency flag is true when either box is checked.
        val preview = ApiClient.api.feePreview(
            auth(),
            adultCount,
            childCount,
            0,
            selectedTicketAmount,
            hurry || veryHurry,
            hurry,
            veryHurry
        )
        // A specific urgency fee of zero falls back to the priority fee
        val fee = when {
            // Very hurry wins when both boxes are checked. For example, very_hurry_fee 0 with
            // priority_fee 50000 shows 50000.
            veryHurry -> preview.very_hurry_fee.takeIf { it > 0 } ?: preview.priority_fee
            hurry -> preview.hurry_fee.takeIf { it > 0 } ?: preview.priority_fee
            else -> 0
        }
        // The format receives, in order, the ticket amount, platform fee, chosen urgency fee and
        // total.
        root.findViewById<TextView>(R.id.txtFeePreview).text = getString(
            R.string.fee_breakdown_fmt,
            MoneyFormat.tomanFa(selectedTicketAmount),
            MoneyFormat.tomanFa(preview.platform_fee),
            MoneyFormat.tomanFa(fee),
            MoneyFormat.tomanFa(preview.total_amount)
        )
    } catch (_: Exception) {}
}
