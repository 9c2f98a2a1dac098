/*
 * Forwards a reject-button click to RequestDetailActivity.onRejectClick, together with the reason
 * input, both confirmation rows, the reject button and the activity captured at construction.
 */
package site.renvitor.trainticketmarket.home

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

internal class RejectClickListener(
    private val reasonInput: EditText,
    private val rejectConfirmRow: LinearLayout,
    private val damageConfirmRow: LinearLayout,
    private val btnRejectTicket: Button,
    private val activity: RequestDetailActivity,
) : View.OnClickListener {
    /**
     * Forwards each click, with the clicked view (possibly null), to onRejectClick along with the
     * captured views.
     */
    override fun onClick(v: View?) = activity.onRejectClick(reasonInput, rejectConfirmRow, damageConfirmRow, btnRejectTicket, activity, v)
}
