package site.renvitor.trainticketmarket.home

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

internal class RejectClickListener(
    private val text: EditText,
    private val layout: LinearLayout,
    private val otherLayout: LinearLayout,
    private val button: Button,
    private val activity: RequestDetailActivity,
) : View.OnClickListener {
    /**
     * Forwards each click, with the clicked view (possibly null), to handleClick along with the
     * captured views.
     */
    override fun onClick(v: View?) = activity.handleClick(text, layout, otherLayout, button, activity, v)
}
